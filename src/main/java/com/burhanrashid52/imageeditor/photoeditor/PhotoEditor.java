/*
 * Manages the texts, emojis and images laid over a PhotoEditorView page. Each item is a view added
 * centred in the layout, framed while it is the newest, and given a touch listener for dragging,
 * pinch scaling and tap-to-edit. addedViews and redoViews act as stacks: undo moves the last item
 * from the first to the second, redo moves it back, and adding a new item empties redoViews. Each
 * item takes the next value of the static counter PaintActivity.priority, so it can be ordered
 * against other uses of that counter through getMaxPriorityUndo and getMinPriorityRedo.
 */
package com.burhanrashid52.imageeditor.photoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.engine.activities.PaintActivity;
import com.photo.editors.games.abc.kids.tracing.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Adds texts, emojis and images over the PaintView of a PhotoEditorView, moves them, undoes and
 * redoes them in the order of the shared priority counter, and saves the whole page.
 */
public class PhotoEditor {
    private final Context context;
    private final PhotoEditorView parentView;
    private final boolean pinchTextScalable;
    /**
     * Items on the page, oldest first; the last one is the newest.
     */
    private final List<Item> addedViews = new ArrayList<>();
    /**
     * Undone items, with the most recently undone last, so redo restores them in the reverse order
     * of the undos.
     */
    private final List<Item> redoViews = new ArrayList<>();
    private OnPhotoEditorListener listener;

    /**
     * fontName and color are set for texts only, so that a tap can reopen the editor with the
     * text's current style.
     */
    private static class Item {
        View view;
        ViewType type;
        long priority;
        String fontName;
        int color;
    }

    public interface OnSaveListener {
        void onSuccess(@NonNull String imagePath);

        void onFailure(@NonNull Exception exception);
    }

    public static class Builder {
        private final Context context;
        private final PhotoEditorView parentView;
        private boolean pinchTextScalable;

        public Builder(Context context, PhotoEditorView parentView) {
            this.context = context;
            this.parentView = parentView;
        }

        public Builder setPinchTextScalable(boolean pinchTextScalable) {
            this.pinchTextScalable = pinchTextScalable;
            return this;
        }

        public PhotoEditor build() {
            return new PhotoEditor(this);
        }
    }

    private PhotoEditor(Builder builder) {
        context = builder.context;
        parentView = builder.parentView;
        pinchTextScalable = builder.pinchTextScalable;
    }

    public void setOnPhotoEditorListener(OnPhotoEditorListener listener) {
        this.listener = listener;
    }

    public static ArrayList<String> getEmojis(Context context) {
        // The emojis are the strings of the photo_editor_emoji array, copied into a new list that
        // can be changed.
        return new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.photo_editor_emoji)));
    }

    public void addText(String text, String fontName, int color) {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
        Item item = newItem(textView, ViewType.TEXT);
        setText(item, Typeface.createFromAsset(context.getAssets(), fontName), fontName, text, color);
        addItem(item);
    }

    public void editText(View view, Typeface typeface, String fontName, String text, int color) {
        // Matches by view identity, so a view that is not on the page, for example an undone one,
        // is left unchanged.
        for (Item item : addedViews) {
            if (item.view == view) {
                setText(item, typeface, fontName, text, color);
            }
        }
    }

    public void addEmoji(String emoji) {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 56);
        textView.setText(emoji);
        addItem(newItem(textView, ViewType.EMOJI));
    }

    public void addImage(Bitmap bitmap) {
        ImageView imageView = new ImageView(context);
        imageView.setImageBitmap(bitmap);
        imageView.setAdjustViewBounds(true);
        // Images are capped at a third of the page's longer side; a 1080 x 1920 page gives 640 px.
        // Before layout the size is 0, and no cap is set.
        int max = Math.max(parentView.getWidth(), parentView.getHeight()) / 3;
        if (max > 0) {
            imageView.setMaxWidth(max);
            imageView.setMaxHeight(max);
        }
        addItem(newItem(imageView, ViewType.IMAGE));
    }

    private void setText(Item item, Typeface typeface, String fontName, String text, int color) {
        TextView textView = (TextView) item.view;
        textView.setText(text);
        textView.setTypeface(typeface);
        textView.setTextColor(color);
        item.fontName = fontName;
        item.color = color;
    }

    private Item newItem(View view, ViewType type) {
        Item item = new Item();
        item.view = view;
        item.type = type;
        // Incremented before it is read, so each new item gets a value one above the counter's
        // previous value.
        PaintActivity.priority++;
        item.priority = PaintActivity.priority;
        view.setOnTouchListener(new ItemTouchListener(item));
        return item;
    }

    private void addItem(Item item) {
        // Only the newest item keeps the grey frame: the previous newest loses it before this one
        // gets it.
        clearSelectionLast();
        GradientDrawable frame = new GradientDrawable();
        frame.setStroke(2, Color.GRAY);
        item.view.setBackground(frame);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        parentView.addView(item.view, params);
        addedViews.add(item);
        // Any new item drops the whole redo history.
        redoViews.clear();
        if (listener != null) {
            listener.onAddViewListener(item.type, addedViews.size());
        }
    }

    private Item removeLastItem() {
        // Requires addedViews to be non-empty; both callers check this first.
        Item item = addedViews.remove(addedViews.size() - 1);
        parentView.removeView(item.view);
        if (listener != null) {
            listener.onRemoveViewListener(addedViews.size());
        }
        return item;
    }

    public void removeLast() {
        if (!addedViews.isEmpty()) {
            removeLastItem();
        }
    }

    public void clearSelectionLast() {
        if (!addedViews.isEmpty()) {
            addedViews.get(addedViews.size() - 1).view.setBackground(null);
        }
    }

    public boolean undo() {
        if (addedViews.isEmpty()) {
            return false;
        }
        redoViews.add(removeLastItem());
        return true;
    }

    public boolean redo() {
        if (redoViews.isEmpty()) {
            return false;
        }
        Item item = redoViews.remove(redoViews.size() - 1);
        parentView.addView(item.view);
        addedViews.add(item);
        if (listener != null) {
            listener.onAddViewListener(item.type, addedViews.size());
        }
        return true;
    }

    public boolean isUndoActive() {
        return !addedViews.isEmpty();
    }

    public boolean isRedoActive() {
        return !redoViews.isEmpty();
    }

    /**
     * Returns -1 when the page has no items, so any real priority compares greater.
     */
    public long getMaxPriorityUndo() {
        long max = -1;
        for (Item item : addedViews) {
            max = Math.max(max, item.priority);
        }
        return max;
    }

    /**
     * Returns Long.MAX_VALUE when there is nothing to redo.
     */
    public long getMinPriorityRedo() {
        long min = Long.MAX_VALUE;
        for (Item item : redoViews) {
            min = Math.min(min, item.priority);
        }
        return min;
    }

    public void clearRedoViews() {
        redoViews.clear();
    }

    /**
     * Removes only the item views, so the PaintView stays; the listener is not called.
     */
    public void clearAllViews() {
        for (Item item : addedViews) {
            parentView.removeView(item.view);
        }
        addedViews.clear();
        redoViews.clear();
    }

    public boolean isEmpty() {
        return addedViews.isEmpty();
    }

    public void saveToFile(File file, OnSaveListener onSaveListener) {
        try {
            // Renders the whole layout as it is now, the PaintView and the items together. At size
            // 0, before layout, createBitmap throws IllegalArgumentException, which is passed to
            // onFailure.
            Bitmap bitmap = Bitmap.createBitmap(parentView.getWidth(), parentView.getHeight(),
                    Bitmap.Config.ARGB_8888);
            parentView.draw(new Canvas(bitmap));
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                // The stream is closed even when compress throws.
                out.close();
            }
            bitmap.recycle();
            onSaveListener.onSuccess(file.getAbsolutePath());
        } catch (IOException | IllegalArgumentException e) {
            onSaveListener.onFailure(e);
        }
    }

    /** Drags an item with one finger, scales it with two, and reports a tap on a text. */
    private class ItemTouchListener implements View.OnTouchListener {
        private final Item item;
        /**
         * The distance in pixels a finger can move before the gesture counts as a drag, so small
         * jitter still counts as a tap.
         */
        private final int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        /**
         * Dragging uses raw screen coordinates, because the view's own coordinates shift as the
         * view is translated.
         */
        private float downX, downY, lastX, lastY;
        private float startDistance, startScale;
        /**
         * moved means the gesture is no longer a tap. scaled means a second finger came down, and
         * dragging stays off until the next ACTION_DOWN.
         */
        private boolean moved, scaled;

        ItemTouchListener(Item item) {
            this.item = item;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = lastX = event.getRawX();
                    downY = lastY = event.getRawY();
                    moved = false;
                    scaled = false;
                    if (listener != null) {
                        listener.onStartViewChangeListener(item.type);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    moved = true;
                    scaled = true;
                    // getX is in view coordinates, which shrink as the view grows, so multiplying
                    // by the scale gives the on-screen finger distance. At scale 1 with fingers
                    // 200 px apart that spread to 300 px, the new scale is 1 * 300 / 200 = 1.5.
                    startDistance = distance(event) * view.getScaleX();
                    startScale = view.getScaleX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (event.getPointerCount() > 1) {
                        // Texts scale only when the builder enabled pinchTextScalable. A
                        // startDistance of 0 is skipped, because it would be the divisor.
                        if ((item.type != ViewType.TEXT || pinchTextScalable) && startDistance > 0) {
                            float scale = startScale * distance(event) * view.getScaleX() / startDistance;
                            view.setScaleX(scale);
                            view.setScaleY(scale);
                        }
                    } else if (!scaled) {
                        view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                        view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        // The slop is measured from the down point, not from the previous move.
                        if (Math.abs(lastX - downX) > touchSlop || Math.abs(lastY - downY) > touchSlop) {
                            moved = true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (listener != null) {
                        listener.onStopViewChangeListener(item.type);
                        // A tap on a text, with no drag past the slop and no second finger, asks
                        // the listener to edit it with its text, font name and colour.
                        if (!moved && item.type == ViewType.TEXT) {
                            listener.onEditTextChangeListener(view, ((TextView) view).getText().toString(),
                                    item.fontName, item.color);
                        }
                    }
                    break;
                default:
                    break;
            }
            // Every event is consumed, so the view keeps receiving the rest of the gesture.
            return true;
        }

        private float distance(MotionEvent event) {
            return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
        }
    }
}
