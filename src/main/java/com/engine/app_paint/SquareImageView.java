/*
 * Image view that lays itself out as a square whose side is the width it is offered, drawn over a
 * shadow background set by every constructor.
 */
package com.engine.app_paint;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.photo.editors.games.abc.kids.tracing.R;

@SuppressLint("AppCompatCustomView")
public class SquareImageView extends AppCompatImageView {
    public SquareImageView(Context context) {
        super(context);
        setBackgroundResource(R.drawable.shadow_pictures_on);
    }
    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.shadow_pictures_on);
    }
    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setBackgroundResource(R.drawable.shadow_pictures_on);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is ignored and the offered width becomes both sides in EXACTLY mode. For
        // example, a width of 300 gives a 300x300 view even if the parent allows a height of 500.
        int size = MeasureSpec.getSize(widthMeasureSpec);
        int squareSpec = MeasureSpec.makeMeasureSpec(size,MeasureSpec.EXACTLY);
        super.onMeasure(squareSpec, squareSpec);
    }
}
