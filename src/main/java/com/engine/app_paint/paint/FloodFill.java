/*
 * Scanline flood fill from a seed point. fill works through callbacks: PixelMatcher decides which
 * cells belong to the region, and PixelSetter paints one horizontal run. fillRaw does the same
 * work over a byte mask and an int pixel array laid out row by row, width values per row. Both
 * keep a FIFO queue of seeds. Each seed is widened west and east to the ends of its run, the run
 * is painted, and one seed is queued for each separate matching stretch in the rows directly above
 * and below.
 */
package com.engine.app_paint.paint;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

public class FloodFill {
    private static class Pixel
    {
        public int _x;
        public int _y;
        public Pixel(int x, int y)
        {
            _x = x;
            _y = y;
        }
    }

    public static void fill(int x, int y, PixelMatcher matcher, PixelSetter setter)
    {
        Queue<Pixel> queue = new LinkedList<Pixel>();
        queue.add(new Pixel(x, y));

        while(!queue.isEmpty())
        {
            Pixel pixel = queue.remove();
            int west = pixel._x;
            int east = pixel._x;
            int northSouth = pixel._y;
            // A queued seed may already have been painted by another run. The matcher must return
            // false for painted cells, or the same runs are queued again without end.
            if (!matcher.match(west, northSouth))
                continue;
            // The matcher is probed one step past each end of the run, so it must return false for
            // coordinates outside the image.
            while (matcher.match(west, northSouth)) {
                west--;
            }
            west++;

            while (matcher.match(east, northSouth)) {
                east++;
            }

            // east is the first non-matching x, so the run covers west up to east minus one.
            setter.set(west, east, northSouth);

            boolean northMatched = false;
            boolean southMatched = false;
            while (west < east)
            {
                boolean northBuffer = matcher.match(west, northSouth - 1);
                // Only the first cell of each matching stretch is queued. For example, matches at
                // x 3, 4, 5 and 8 in the row above give seeds at 3 and 8.
                if (northBuffer && !northMatched)
                {
                    queue.add(new Pixel(west, northSouth - 1));

                }
                northMatched = northBuffer;

                boolean southBuffer = matcher.match(west, northSouth + 1);
                if (southBuffer && !southMatched)
                {
                    queue.add(new Pixel(west, northSouth + 1));
                }

                southMatched = southBuffer;
                west++;
            }
        }
    }

    public static void fillRaw(int x, int y, int width,int height, byte []data, int []pixels, int newColorFill)
    {
        Queue<Pixel> queue = new LinkedList<Pixel>();
        queue.add(new Pixel(x, y));

        int bufPixel,i;
        int northSouth;
        int east,west;
        int indN,indS;
        boolean northMatch,northBufferMatch;
        boolean southMatch,southBufferMatch;
        while(!queue.isEmpty())
        {
            Pixel pixel = queue.remove();
            west = pixel._x;
            east = pixel._x;
            northSouth = pixel._y;
            // Index of the first cell of this row in both arrays.
            bufPixel = northSouth * width;
            // A zero mask byte means the cell is outside the region or has already been filled.
            if(data[bufPixel + west] == 0)//среда матчинга отличается
                continue;
            while(west >= 0)
            {
                if(data[bufPixel + west] != 0)
                    west--;
                else
                    break;
            }
            west++;

            while(east < width)
            {
                if(data[bufPixel + east] != 0)
                    east++;
                else
                    break;
            }

            Arrays.fill(pixels, bufPixel + west, bufPixel + east, newColorFill);
            // Clearing the mask marks these cells as done, which is what stops them being queued
            // again.
            Arrays.fill(data, bufPixel + west, bufPixel + east,(byte) 0);//убираем обработанные пользовательские данные

            // For row 0, indN is below zero, but it is only read when northSouth is greater than
            // 0.
            indN = bufPixel - width + west;
            indS = bufPixel + width + west;
            northMatch = false;
            southMatch = false;
            for(i = west;i < east;i++,indN++,indS++) {
                // The row checks keep each neighbour read inside the first and last rows.
                if(northSouth > 0)
                {
                    northBufferMatch = false;
                    if(data[indN] != 0)
                        northBufferMatch = true;

                    if (northBufferMatch && !northMatch)
                        queue.add(new Pixel(i, northSouth - 1));

                    northMatch = northBufferMatch;
                }

                if(northSouth + 1 < height)
                {
                    southBufferMatch = false;
                    if(data[indS] != 0)
                        southBufferMatch = true;
                    if (southBufferMatch && !southMatch) {
                        queue.add(new Pixel(i, northSouth + 1));
                    }
                    southMatch = southBufferMatch;

                }
            }
        }


    }

    public interface PixelMatcher
    {
        boolean match(int x, int y);
    }

    public interface PixelSetter
    {
        void set(int x1, int x2, int y);
    }
}
