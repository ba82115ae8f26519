/*
 * Builds a closed polygon from 74 fixed points, scaled into a size-by-size square.
 */
package com.engine.app_paint.paint;

import android.graphics.Path;

public class CalcBrushLine implements  ICalcShape {
    @Override
    public Path calcShape(float size)
    {
        Path path = new Path();
        float []buf =  {0, 3, 3, 3, 3, 6, 4, 6, 4, 13, 6, 13, 6, 3, 8, 3, 8, 2, 15, 2, 15, 16, 17, 16, 17, 2, 28, 2, 28, 5,
                        27, 5, 27, 17, 29, 17, 29, 10, 30, 10, 30, 3, 39, 3, 39, 4, 42, 4, 42, 3, 47, 3, 47, 2, 52, 2,
                        52, 3, 53, 3, 53, 8, 54, 8, 54, 13, 55, 13, 55, 16, 57, 16, 57, 5, 58, 5, 58, 1, 59, 1, 59, 3,
                        61, 3, 61, 50, 60, 50, 60, 48, 59, 48, 59, 43, 58, 43, 58, 38, 57, 38, 57, 37, 55, 37, 55, 44,
                        54, 44, 54, 51, 53, 51, 53, 50, 45, 50, 45, 49, 23, 49, 23, 50, 16, 50, 16, 51, 11, 51, 11, 45,
                        10, 45, 10, 39, 8, 39, 8, 51, 9, 51, 9, 52, 4, 52, 4, 50, 0, 50};
        int i;
        // X values are divided by 64 and y values by 52, so each axis spans size; for example,
        // point (32, 26) at size 128 maps to (64, 64).
        path.moveTo(buf[0]/64f*size,buf[1]/52f*size);
        for (i=2;i<74*2;i+=2)
            path.lineTo((int)(buf[i]/64f*size),(int)(buf[i+1]/52f*size));
        path.close();

        return path;
    }
}
