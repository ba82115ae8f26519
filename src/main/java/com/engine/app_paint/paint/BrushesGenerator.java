/*
 * Turns the current brush number, colour and stroke width into the list of Paint objects a stroke
 * is drawn with. The setters only store values. Each getMagicPaint call builds fresh paints from
 * them, so a change affects later calls and not paints already handed out. Every paint starts as
 * the same round-capped, anti-aliased stroke, and the brush number adds one effect: a blur or
 * emboss mask, a dash or jitter path effect, a stamped shape, a shadow, or clearing for the
 * eraser. Brush 0 gives two paints, the glow and then a white core; every other brush gives one.
 */
package com.engine.app_paint.paint;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.ComposePathEffect;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.DiscretePathEffect;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the paints of a brush. 0..16 are the brush buttons, -1 is the eraser,
 * 18 and up are the pattern brushes (PaintView stamps drawable pattern(n - 17) in the paint's colour).
 */
public class BrushesGenerator {
    private static final int ERASER = -1;

    private int brush = 0;
    private int color = Color.BLACK;
    private int strokeWidth = 20;

    public BrushesGenerator(Context context) {
    }

    public void init() {
        // Resets only the brush; colour and width keep their last values.
        brush = 0;
    }

    public void setBrush(int brush) {
        this.brush = brush;
    }

    public int getBrush() {
        return brush;
    }

    public void setBrushColor(int color) {
        this.color = color;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public List<Paint> getMagicPaint() {
        List<Paint> paints = new ArrayList<>();
        // Every effect is sized from w; with a width of 20 the glow is a 40 px line blurred by 20
        // under a 10 px white core.
        float w = strokeWidth;
        Paint p = basePaint();
        paints.add(p);
        switch (brush) {
            case ERASER:
                // CLEAR turns the pixels under the stroke transparent instead of painting colour
                // over them.
                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                break;
            case 0:
                // glow: a wide blurred coloured line under a thin white core
                p.setStrokeWidth(w * 2);
                p.setMaskFilter(new BlurMaskFilter(w, BlurMaskFilter.Blur.NORMAL));
                Paint core = basePaint();
                core.setColor(Color.WHITE);
                core.setStrokeWidth(w / 2);
                paints.add(core);
                break;
            case 2:
                // Dashes of 2w with gaps of 1.5w; with w = 20 that is 40 px on and 30 px off.
                p.setPathEffect(new DashPathEffect(new float[]{w * 2, w * 1.5f}, 0));
                break;
            case 3:
                // Zero-length dashes drawn with round caps show up as dots, one every 1.8w.
                p.setPathEffect(new DashPathEffect(new float[]{0, w * 1.8f}, 0));
                break;
            case 4:
                // Segments of w/2+1 with a deviation of w/4+1; the +1 keeps both above zero even
                // at width 0.
                p.setPathEffect(new DiscretePathEffect(w / 2 + 1, w / 4 + 1));
                break;
            case 5:
                p.setMaskFilter(new BlurMaskFilter(w / 2 + 1, BlurMaskFilter.Blur.NORMAL));
                break;
            case 6:
                // Light from direction (1,1,1), ambient 0.4, specular 8, blur radius w/4+1.
                p.setMaskFilter(new EmbossMaskFilter(new float[]{1, 1, 1}, 0.4f, 8, w / 4 + 1));
                break;
            case 7:
                // Stamps a shape along the path, with size and spacing growing with the width.
                // TRANSLATE keeps each stamp upright, while ROTATE (brush 11) turns it with the
                // path.
                p.setPathEffect(stamp(new CalcCircle(), w * 2, w * 1.2f, PathDashPathEffect.Style.TRANSLATE));
                break;
            case 8:
                p.setPathEffect(stamp(new CalcStar(), w * 1.5f, w * 2, PathDashPathEffect.Style.TRANSLATE));
                break;
            case 9:
                p.setPathEffect(stamp(new CalcHeart(), w * 3, w * 2, PathDashPathEffect.Style.TRANSLATE));
                break;
            case 11:
                p.setPathEffect(stamp(new CalcBrushLine(), w * 1.5f, w, PathDashPathEffect.Style.ROTATE));
                break;
            case 12:
                p.setMaskFilter(new BlurMaskFilter(w / 2 + 1, BlurMaskFilter.Blur.OUTER));
                break;
            case 13:
                // A shadow in the brush colour, offset 5 px right and 5 px down, with a 15 px
                // blur.
                p.setShadowLayer(15.0f, 5.0f, 5.0f, color);
                break;
            case 14:
                // Repeats a 3w dash, a 1.5w gap, a zero-length dot and another 1.5w gap.
                p.setPathEffect(new DashPathEffect(new float[]{w * 3, w * 1.5f, 0, w * 1.5f}, 0));
                break;
            case 15:
                // wavy: a jagged line with its corners rounded off
                p.setPathEffect(new ComposePathEffect(new CornerPathEffect(w * 2),
                        new DiscretePathEffect(w * 2, w)));
                break;
            case 16:
                p.setMaskFilter(new BlurMaskFilter(w / 2 + 1, BlurMaskFilter.Blur.SOLID));
                break;
            default:
                // 1: plain pen, 10: the multi-colour snake line, 18+: pattern brushes
                break;
        }
        return paints;
    }

    private Paint basePaint() {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setStrokeWidth(strokeWidth);
        p.setColor(color);
        return p;
    }

    private static PathDashPathEffect stamp(ICalcShape shape, float size, float advance,
                                            PathDashPathEffect.Style style) {
        Path path = shape.calcShape(size);
        // Shifts the shape up and left by half its size, so a shape drawn in the size x size box
        // at the origin is centred on the path.
        path.offset(-size / 2, -size / 2);
        // Phase 0 puts the first stamp at the start of the path; advance is the distance between
        // stamps.
        return new PathDashPathEffect(path, advance, 0, style);
    }
}
