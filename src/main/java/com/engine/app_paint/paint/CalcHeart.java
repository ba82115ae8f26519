/*
 * Two mirrored cubic curves run from (scale/2, scale/8) down to (scale/2, scale/2) and back,
 * closing a symmetric shape within the square's upper half.
 */
package com.engine.app_paint.paint;

import android.graphics.Path;

public class CalcHeart implements ICalcShape {
    @Override
    public Path calcShape(float scale) {
        Path path = new Path();
        path.moveTo(scale/2, scale /8);
        path.cubicTo(scale/5, 0,scale/4,scale/2*4/5,scale/2,scale/2);
        path.cubicTo(scale*3/4, scale/2*4/5,scale*4/5, 0,scale/2,scale /8);
        path.close();

        return path;
    }
}
