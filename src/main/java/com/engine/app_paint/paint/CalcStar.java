/*
 * Builds a closed five-pointed star outline inside a square of the given size, with its apex at
 * the top centre.
 */
package com.engine.app_paint.paint;

import android.graphics.Path;

public class CalcStar implements ICalcShape {
    @Override
    public Path calcShape(float size) {
        //正5角型
        double L1 = size / Math.cos(Math.toRadians(18));
        // l2 is half the spread of the two lower points, size times tan 18 degrees. With size 100
        // it is about 32, so those points sit near x 18 and x 82 at y 100.
        double l2 = size * Math.tan(Math.toRadians(18));
        double a = L1 / (2 + Math.cos(Math.toRadians(72)) * 2);
        double c = Math.cos(Math.toRadians(72)) * a;
        double b = Math.sin(Math.toRadians(72)) * a;
        // All coordinates are truncated to whole pixels.
        int x = (int)(size / 2);
        Path p = new Path();
        p.moveTo(x, 0);
        p.lineTo((int)(x + l2), (int)(0 + size));
        p.lineTo((int) (x - c - b), (int)(0 + b));
        p.lineTo((int)(x + c + b), (int)(0 + b));
        p.lineTo((int)(x - l2), (int)(0 + size));
        p.lineTo(x, 0);
        p.close();
        return p;

    }
}
