/*
 * Turns RecyclerView scroll callbacks into page events for a snapping list. Every scroll delta and
 * state change is forwarded to one listener. On each state change, the adapter position of the
 * snapped item is looked up through the SnapHelper. A page-selected event fires only when
 * scrolling is idle and that position differs from the last one reported, which the helper keeps
 * between calls.
 */
package com.engine.app_paint;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

public class RecyclerViewPageChangeListenerHelper extends RecyclerView.OnScrollListener {
    //记录上一次的位置
    private int oldPosition = -1;
    /**
     * Dereferenced on every state change, so it must not be null.
     */
    private SnapHelper snapHelper;
    private OnPageChangeListener onPageChangeListener;

    public RecyclerViewPageChangeListenerHelper(SnapHelper helper, OnPageChangeListener listener) {
        snapHelper = helper;
        onPageChangeListener = listener;
    }
    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (onPageChangeListener != null) {
            onPageChangeListener.onScrolled(recyclerView, dx, dy);
        }
    }
    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        //获取当前SnapView的位置，注意由于在RecyclerView中Item可能会被复用，必须要动态调用来获取
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Falls back to 0 when no snap view is found, so an idle state without a snap view is
        // treated as page 0.
        int position = 0;
        View view = snapHelper.findSnapView(layoutManager);
        //快速滚动时snapView有可能为空
        if (view != null) {
            position = layoutManager.getPosition(view);
        }
        if (onPageChangeListener != null) {
            onPageChangeListener.onScrollStateChanged(recyclerView, newState );
            //当状态为静止并且和上次的位置不一样时，分发滑动事件
            if (newState == RecyclerView.SCROLL_STATE_IDLE && oldPosition != position) {
                // Stored before dispatch so the same page is not reported twice in a row.
                oldPosition = position;
                onPageChangeListener.onPageSelected(position);
            }
        }
    }
    public interface OnPageChangeListener {
        /**
         * 滑动时会调用，并返回相应的状态和对应的position
         *
         * @param recyclerView
         * @param newState 滑动状态
         */
        void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState );
        /**
         * 滚动的时候会回调该方法
         *
         * @param recyclerView
         * @param dx           水平方向的位移，dx>0向右滚动，dx<0向左滚动
         * @param dy           垂直方向的位移，dy>0向下滚动，dy<0向上滚动
         */
        void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy);
        /**
         * 位置改变的时候回调,只返回新的位置
         * @param position 新的位置
         */
        void onPageSelected( int position);
    }
}
