/*
 * Contract for building a shape's Path from a single size value.
 */
package com.engine.app_paint.paint;

import android.graphics.Path;

public interface ICalcShape {
    public Path calcShape(float scale);
}
