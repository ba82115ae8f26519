/*
 * Callbacks from PhotoEditor: a tap on a text with its style, item counts after an add or a
 * remove, and the start and end of a touch.
 */
package com.burhanrashid52.imageeditor.photoeditor;

import android.view.View;

public interface OnPhotoEditorListener {
    void onEditTextChangeListener(View rootView, String text, String fontName, int colorCode);

    void onAddViewListener(ViewType viewType, int numberOfAddedViews);

    void onRemoveViewListener(int numberOfAddedViews);

    void onStartViewChangeListener(ViewType viewType);

    void onStopViewChangeListener(ViewType viewType);
}
