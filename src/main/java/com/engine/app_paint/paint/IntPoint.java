/*
 * A point of a stroke in whole pixels, with a size-type code and the Drawable to draw there. The
 * coordinates and size type are fixed, but shape is a public field that can be replaced.
 */
package com.engine.app_paint.paint;

import android.graphics.drawable.Drawable;

public class IntPoint {
    private final int x;
    private final int y;
    private final int randomSizeType;
    public Drawable shape;

    public IntPoint(int x, int y, int randomSizeType, Drawable shape) {
        this.x = x;
        this.y = y;
        this.randomSizeType = randomSizeType;
        this.shape = shape;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getRandomSizeType() {
        return randomSizeType;
    }
}
