/*
 * Holds a group of paths with their paints and a brush number, stamped with a priority drawn from
 * the shared counter PaintActivity.priority. The constructor, updatePriority and createPaintCopy
 * each increment that counter, so objects stamped later get higher values.
 */
package com.engine.app_paint.paint;

import android.graphics.Paint;
import android.graphics.Path;

import com.engine.activities.PaintActivity;

import java.util.ArrayList;
import java.util.List;

public class MagicPathes {
        public List<Path> pathes;
        public List<Paint> paint;
        public int brushNumber;
        public long priority;
        public MagicPathes()
        {
            pathes = new ArrayList<>();
            paint = new ArrayList<>();
            brushNumber = 0;
            priority = 0;
            // The counter is increased before it is read, so no two stamps share a value.
            PaintActivity.priority++;
            priority = PaintActivity.priority;
        }
        public void updatePriority()
        {
            PaintActivity.priority++;
            priority = PaintActivity.priority;
        }
        /**
         * Only the paints are copied; the copy's path list starts empty.
         */
        public MagicPathes createPaintCopy()
        {
            MagicPathes magicPathes = new MagicPathes();
            // For brush 0 each paint keeps its own colour, since paint 0 is reset to its own
            // colour. For any other brush every paint takes paint 0's colour.
            if(brushNumber == 0)
            {
                for (int i = 0; i < paint.size(); i++) {
                    Paint paintCopy = new Paint(paint.get(i));
                    if (i == 0)
                        paintCopy.setColor(paint.get(0).getColor());
                    magicPathes.paint.add(paintCopy);
                }
            }else
                {
                    for (int i = 0; i < paint.size(); i++) {
                        Paint paintCopy = new Paint(paint.get(i));
                        paintCopy.setColor(paint.get(0).getColor());
                        magicPathes.paint.add(paintCopy);
                    }
                }
            magicPathes.brushNumber = brushNumber;
            // The constructor has already advanced the counter, so a copy uses up two values. For
            // example, a counter of 10 leaves the copy with priority 12.
            PaintActivity.priority++;
            magicPathes.priority  =PaintActivity.priority;

            return magicPathes;
        }
    }
