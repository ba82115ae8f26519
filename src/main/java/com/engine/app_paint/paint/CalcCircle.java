/*
 * Circle centered in a scale-sized square with radius scale/4: at scale 100, center (50,50),
 * radius 25.
 */
package com.engine.app_paint.paint;

import android.graphics.Path;

public class CalcCircle implements ICalcShape {
    @Override
    public Path calcShape(float scale) {
        Path path = new Path();
        path.addCircle(scale/2, scale/2, scale /4, Path.Direction.CCW);
        path.close();
        return path;
    }
}
