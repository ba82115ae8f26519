package com.burhanrashid52.imageeditor.photoeditor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.engine.app_paint.paint.PaintView;

/**
 * The page: the PaintView filling the layout, with the added items (texts, emojis, images) over it.
 */
public class PhotoEditorView extends RelativeLayout {
    private PaintView paintView;

    public PhotoEditorView(Context context) {
        this(context, null);
    }

    public PhotoEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paintView = new PaintView(context);
        addView(paintView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public PaintView getPaintView() {
        return paintView;
    }
}
