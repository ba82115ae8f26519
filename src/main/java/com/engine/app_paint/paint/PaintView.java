/*
 * Implements a finger-painting view that records strokes in ordered groups, each holding its own
 * paints, brush number and priority, and renders them over a background color and an optional
 * loaded image. Finished strokes are baked into a cached layer bitmap; undo, redo, background and
 * image changes discard that layer, and the next draw rebuilds it by replaying every group.
 * touch_start, touch_move and touch_up build the live path, which is drawn on top until the finger
 * lifts. ACTION_UP then appends a fresh copy of the last group, so each stroke becomes its own
 * undo unit. Brush 10 draws segments in alternating or random colors, brushes above 17 stamp
 * drawable patterns along the path, and fill mode hands taps to FloodFill.
 */
package com.engine.app_paint.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.engine.core.Utils;
import com.photo.editors.games.abc.kids.tracing.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class PaintView extends View {
    private static final int ALPHA_TRESHOLD = 224;
    /**
     * Holds every finished stroke. Setting it to null makes drawArt recreate it at view size and
     * replay all groups on the next draw.
     */
    private Bitmap bmpLayer;
    public static final int MODE_FILL = 0, MODE_STROKE = 1;
    private Canvas canvasLayer;
    private Context context;
    private Path currentPath;
    private int mode = MODE_STROKE;
    /**
     * Template group: setPaintColor and setStrokeWidth edit it as well as the last group, and undo
     * and redo append a createPaintCopy of it as the new drawing target.
     */
    private MagicPathes current = new MagicPathes();
    /**
     * Stroke groups in drawing order; new paths always go into the last one, and trailing groups
     * may be empty.
     */
    private List<MagicPathes> magicPathes = new ArrayList<>();
    /**
     * Groups removed by undo; any new stroke, move or paint change clears it.
     */
    private List<MagicPathes> redoMagicPathes = new ArrayList<>();
    private Paint paint = new Paint();
    private int bgColor = 0x00000000;
    private int neonColor = 0xFFFFFFFF;
    /**
     * When true, the next drawArt replays every group onto the layer before compositing it.
     */
    private boolean needRedraw = false;
    private boolean enableDraw = true;

    private int neonColors[], bgColors[], brushColors[];

    /**
     * Maps a brush color to its partner color for brush 10; filled from a string-array resource in
     * initMagicPaint.
     */
    private Map<Integer, Integer> transitionMap = new HashMap<>();

    private boolean isPreview = false;

    /**
     * When true, onDraw uses drawBitmapOnlyArt instead of drawArt.
     */
    public boolean isPreview() {
        return isPreview;
    }

    public void setPreview(boolean preview) {
        isPreview = preview;
    }

    /**
     * onRedoClear fires each time the redo list is emptied; onNeedCheckUndoRedo fires at the end
     * of every stroke in touch_up.
     */
    public static interface OnPaintViewListener {
        void onRedoClear();

        void onNeedCheckUndoRedo();
    }

    /**
     * Receives the coordinates of the ACTION_UP event that ended a stroke.
     */
    public static interface OnFrameworkListener {
        void onNeedFramework(float x, float y);
    }

    private OnPaintViewListener onPaintViewListener;

    public void setOnPaintViewListener(OnPaintViewListener onPaintViewListener) {
        this.onPaintViewListener = onPaintViewListener;
    }

    private OnFrameworkListener onFrameworkListener;

    public void setOnFrameworkListener(OnFrameworkListener onFrameworkListener) {
        this.onFrameworkListener = onFrameworkListener;
    }

    public void setEnableDraw(boolean enableDraw) {
        this.enableDraw = enableDraw;
    }

    private String imagePath;

    /**
     * Drops the layer so the next draw rebuilds it, and sets needLoadBitmap so the image is
     * decoded once during that rebuild.
     */
    public void setImagePath(String path) {
        this.imagePath = path;
        if (bmpLayer != null) {
            if (!bmpLayer.isRecycled()) {
                bmpLayer.recycle();
            }
            bmpLayer = null;
        }
        needLoadBitmap = true;
        invalidate();
    }

    public List<Path> getLastPathes() {
        return getLastMagicPathes().pathes;
    }

    /**
     * Discarding the layer forces drawArt to replay all strokes on the next frame, not just
     * repaint the background.
     */
    public void setBGColor(int color) {
        if (bmpLayer != null) {
            if (!bmpLayer.isRecycled()) {
                bmpLayer.recycle();
            }
            bmpLayer = null;
        }
        this.bgColor = color;
        invalidate();
    }

    public int getBGColor() {
        return this.bgColor;
    }

    private Matrix loadMatrix = new Matrix();

    private float loadScale = 1;
    private boolean needLoadBitmap = false;

    /**
     * On an empty list initDefaultPaint first creates a group with the default stroke paint, so
     * the get below always has an element.
     */
    public MagicPathes getLastMagicPathes() {
        if (magicPathes.size() == 0) {
            initDefaultPaint();
        }
        return magicPathes.get(magicPathes.size() - 1);
    }


    /**
     * True when there are no groups, or when no group up to the last non-empty one has a priority
     * above -1.
     */
    public boolean isClear() {
        if (magicPathes == null) return true;
        if (magicPathes.size() == 0) return true;
        if (getMaxPriorityUndo() == -1) return true;
        return false;
    }

    public void clearMagicPathes() {
        magicPathes.clear();
        redoMagicPathes.clear();
        bmpLayer = null;
        if (onPaintViewListener != null) {
            onPaintViewListener.onRedoClear();
        }
        invalidate();
    }

    /**
     * Skips trailing groups with no paths, then takes the highest priority among groups up to that
     * index. Example: priorities 3, 5, 2 where the last group is empty gives index 1 and result 5;
     * if every group is empty the index reaches -1 and the result is -1.
     */
    public long getMaxPriorityUndo() {
        if (magicPathes.size() == 0) {
            return -1;
        }
        int realPathesIndex = magicPathes.size() - 1;

        while (true) {
            if (realPathesIndex == -1) break;
            if (magicPathes.get(realPathesIndex).pathes.size() != 0) {
                break;
            }
            realPathesIndex--;
        }

        long maxPriority = -1;
        for (int q = 0; q <= realPathesIndex; q++) {
            if (maxPriority < magicPathes.get(q).priority) {
                maxPriority = magicPathes.get(q).priority;
            }
        }
        return maxPriority;
    }

    /**
     * Smallest priority on the redo list, or Long.MAX_VALUE when it is empty.
     */
    public long getMinPriorityRedo() {
        if (redoMagicPathes.size() == 0) {
            return Long.MAX_VALUE;
        }
        long minPriority = Long.MAX_VALUE;
        for (int q = 0; q < redoMagicPathes.size(); q++) {
            if (minPriority > redoMagicPathes.get(q).priority) {
                minPriority = redoMagicPathes.get(q).priority;
            }
        }
        return minPriority;
    }

    /**
     * Trailing empty groups are dropped first (ACTION_UP always leaves one behind), so the group
     * moved to the redo list is one that actually holds strokes. A copy of current is then
     * appended so the next stroke lands in a new group, and the layer is discarded so the
     * remaining strokes are replayed.
     */
    public void undoMagicPath() {
        if (magicPathes.size() == 0) {
            return;
        }
        while (true) {
            if (magicPathes.size() == 0) break;
            if (magicPathes.get(magicPathes.size() - 1).pathes.size() != 0) {
                break;
            }
            magicPathes.remove(magicPathes.size() - 1);
        }
        if (magicPathes.size() != 0) {
            redoMagicPathes.add(magicPathes.remove(magicPathes.size() - 1));
        }
        magicPathes.add(current.createPaintCopy());
        if (bmpLayer != null) {
            if (!bmpLayer.isRecycled()) {
                bmpLayer.recycle();
            }
            bmpLayer = null;
        }
        needRedraw = true;
        invalidate();
    }

    /**
     * Mirrors undo: trailing empty groups are removed, the most recently undone group is restored,
     * and a copy of current follows it as the drawing target. The layer is then discarded for a
     * full replay.
     */
    public void redoMagicPath() {
        if (redoMagicPathes.size() == 0) {
            return;
        }
        while (true) {
            if (magicPathes.size() == 0) break;
            if (magicPathes.get(magicPathes.size() - 1).pathes.size() != 0) {
                break;
            }
            magicPathes.remove(magicPathes.size() - 1);
        }
        magicPathes.add(redoMagicPathes.remove(redoMagicPathes.size() - 1));
        magicPathes.add(current.createPaintCopy());
        if (bmpLayer != null) {
            if (!bmpLayer.isRecycled()) {
                bmpLayer.recycle();
            }
            bmpLayer = null;
        }
        needRedraw = true;
        invalidate();
    }


    /**
     * Counts empty groups too, so this stays true after strokes have been undone while the
     * appended template group remains.
     */
    public boolean isUndoActive() {
        return magicPathes.size() > 0;
    }

    public boolean isRedoActive() {
        return redoMagicPathes.size() > 0;
    }

    public PaintView(Context context) {
        this(context, null);
        initMagicPaint();
    }

    /**
     * Starts a new group that uses the given paint list and makes it current, so current and the
     * last group are the same object until the next ACTION_UP appends a copy.
     */
    public void setMagicPaint(List<Paint> paint) {
        current = new MagicPathes();
        magicPathes.add(current);
        magicPathes.get(magicPathes.size() - 1).paint = paint;
        redoMagicPathes.clear();
        if (onPaintViewListener != null) {
            onPaintViewListener.onRedoClear();
        }
    }

    private int brushNumber = 0;

    /**
     * Also stored in the view field, which drawArt checks: a value of -1 routes the live path onto
     * the layer instead of the screen canvas.
     */
    public void setBrushNumber(int brushNumber) {
        this.brushNumber = brushNumber;
        current.brushNumber = brushNumber;
        getLastMagicPathes().brushNumber = brushNumber;
        redoMagicPathes.clear();
        if (onPaintViewListener != null) {
            onPaintViewListener.onRedoClear();
        }
    }

    public int getBrushNumber() {
        return brushNumber;
    }

    private boolean randomColorMode = false;

    /**
     * Only enabling the mode changes anything: a random neon color different from the previous one
     * is applied to the last group. Brush 0 recolors only its first paint; other brushes recolor
     * every paint.
     */
    public void setRandomColorMode(boolean randomColorMode) {
        this.randomColorMode = randomColorMode;
        if (randomColorMode) {
            neonColor = generatePencilColor(this.neonColor);
            if (current.brushNumber == 0) {
                getLastMagicPathes().paint.get(0).setColor(neonColor);
            } else {
                for (int q = 0; q < getLastMagicPathes().paint.size(); q++) {
                    getLastMagicPathes().paint.get(q).setColor(neonColor);
                }
            }
        }
    }

    /**
     * Both current and the last group are updated because after ACTION_UP the last group is a
     * separate copy. Brush 13 also gets a shadow layer offset by 5 px with a 15 px radius in the
     * new color, and brush 0 recolors only its first paint.
     */
    public synchronized void setPaintColor(int color) {
        if (current.brushNumber == 13) {
            current.paint.get(0).setShadowLayer(15.0f,5.0f,5.0f,color);
        }
        if (getLastMagicPathes().brushNumber == 13) {
            for (int q = 0; q < getLastMagicPathes().paint.size(); q++) {
                getLastMagicPathes().paint.get(q).setShadowLayer(15.0f,5.0f,5.0f,color);
            }
        }
        if (current.brushNumber == 0) {
            current.paint.get(0).setColor(color);
        } else {
            for (int q = 0; q < current.paint.size(); q++) {
                current.paint.get(q).setColor(color);
            }
        }
        if (getLastMagicPathes().brushNumber == 0) {
            getLastMagicPathes().paint.get(0).setColor(color);
        } else {
            for (int q = 0; q < getLastMagicPathes().paint.size(); q++) {
                getLastMagicPathes().paint.get(q).setColor(color);
            }
        }
        redoMagicPathes.clear();
        if (onPaintViewListener != null) {
            onPaintViewListener.onRedoClear();
        }
    }

    /**
     * For brush 0 the first paint gets double width and the others half, using integer division: a
     * width of 5 gives 10 and 2. Every other brush gives all its paints the same width.
     */
    public synchronized void setStrokeWidth(int strokeWidth) {
        if (current.brushNumber == 0) {
            for (int q = 0; q < current.paint.size(); q++) {
                if (q == 0) {
                    current.paint.get(q).setStrokeWidth(strokeWidth * 2);
                } else {
                    current.paint.get(q).setStrokeWidth(strokeWidth / 2);
                }
            }
        } else {
            for (int q = 0; q < current.paint.size(); q++) {
                current.paint.get(q).setStrokeWidth(strokeWidth);
            }
        }
        if (getLastMagicPathes().brushNumber == 0) {
            for (int q = 0; q < getLastMagicPathes().paint.size(); q++) {
                if (q == 0) {
                    getLastMagicPathes().paint.get(q).setStrokeWidth(strokeWidth * 2);
                } else {
                    getLastMagicPathes().paint.get(q).setStrokeWidth(strokeWidth / 2);
                }
            }
        } else {
            for (int q = 0; q < getLastMagicPathes().paint.size(); q++) {
                getLastMagicPathes().paint.get(q).setStrokeWidth(strokeWidth);
            }
        }
        redoMagicPathes.clear();
        if (onPaintViewListener != null) {
            onPaintViewListener.onRedoClear();
        }
    }

    public void clearRedoViews() {
        redoMagicPathes.clear();
        if (onPaintViewListener != null) {
            onPaintViewListener.onRedoClear();
        }
    }

    /**
     * Appends an 8 px light-blue stroke paint to the last group, creating that group first when
     * the list is empty.
     */
    private void initDefaultPaint() {
        if (magicPathes.size() == 0) {
            magicPathes.add(new MagicPathes());
        }
        Paint p = new Paint();
        p.setStrokeWidth(8f);
        p.setColor(Color.parseColor("#68B7FF"));
        p.setStyle(Paint.Style.STROKE);
        magicPathes.get(magicPathes.size() - 1).paint.add(p);
        redoMagicPathes.clear();
        if (onPaintViewListener != null) {
            onPaintViewListener.onRedoClear();
        }
    }

    /**
     * Forces a software layer on API 11 and above. Each transition entry has its spaces removed
     * and is split on "->", so "#FF0000 -> #00FF00" maps the first parsed color to the second.
     */
    private void initMagicPaint() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        brushColors = getResources().getIntArray(R.array.brush_colors);
        bgColors = getResources().getIntArray(R.array.bg_colors);
        neonColors = getResources().getIntArray(R.array.neon_colors);
        String multilineTransitions[] = getResources().getStringArray(R.array.multiline_transitions);
        for (int q = 0; q < multilineTransitions.length; q++) {
            String tran[] = multilineTransitions[q].replaceAll(" ", "").split("->");
            transitionMap.put(Color.parseColor(tran[0]), Color.parseColor(tran[1]));
        }
    }


    /**
     * Renders through drawArt into a bitmap of the current view size and writes it as PNG. drawArt
     * may create the layer and replay strokes here if none exists yet.
     */
    public synchronized void saveToFile(File file) {
        Bitmap temp = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        file.getParentFile().mkdirs();

        if (temp != null) {
            Canvas c = new Canvas(temp);
            drawArt(c);
            saveFile(file, temp);
            temp.recycle();
        }
    }

    /**
     * PNG is lossless, so the quality argument of 90 is ignored by the encoder. An IOException is
     * printed and not rethrown.
     */
    public void saveFile(File outputFile, Bitmap bitmap) {
        FileOutputStream os;
        try {
            outputFile.getParentFile().mkdirs();
            os = new FileOutputStream(outputFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, os);
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initMagicPaint();
    }

    public PaintView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initMagicPaint();
    }

    private State state = new State();

    public interface LifecycleListener {
        void onPreparedToLoad();
    }

    private LifecycleListener lifecycleListener;

    /**
     * Buffers for fill mode; width and height are set from the first non-zero size, and paint()
     * reads the rest.
     */
    private static class State {
        private int width;
        private int height;
        private byte[] workingMask;
        private int[] pixels;
        private int color;
        private byte[] paintMask;
        private Bitmap outlineBitmap;
        private Bitmap paintedBitmap;
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        synchronized (this) {
            if (state.width == 0 || state.height == 0) {
                state.width = w;
                state.height = h;
                Log.d("ColoringBook", "state.width = " + state.width + " state.height = " + state.height);
                if (lifecycleListener != null) {
                    lifecycleListener.onPreparedToLoad();
                }
            }
        }
    }


    private Matrix matrix;

    private Bitmap bmp;

    /**
     * Recycles any previous image, then asks Utils for a thumbnail sized to the view. If that
     * returns null, imagePath is opened as an asset and decoded at full size.
     */
    private void loadBitmap() {
        if (imagePath != null) {
            if (bmp != null) {
                if (!bmp.isRecycled()) {
                    bmp.recycle();
                }
                bmp = null;
            }
            bmp = Utils.getThumbnailFromPath(imagePath, getWidth(), getHeight());
            if (bmp == null) {
                InputStream is;
                try {
                    is = context.getAssets().open(imagePath);
                    bmp = BitmapFactory.decodeStream(is);
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Paints the background, the image, the cached layer and the live path, in that order, so each
     * one covers the one before. The layer and the image matrix are rebuilt only when the layer
     * was discarded.
     */
    public void drawArt(Canvas canvas) {
        canvas.drawColor(bgColor);
        if (bmpLayer == null) {
            bmpLayer = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            canvasLayer = new Canvas(bmpLayer);
            needRedraw = true;
            if (imagePath != null) {
                if (needLoadBitmap) {
                    loadBitmap();
                    needLoadBitmap = false;
                }
                if (bmp != null) {
                    matrix = new Matrix();
                    float sx = getWidth() * 1.0f / bmp.getWidth();
                    float sy = getHeight() * 1.0f / bmp.getHeight();
                    // The image fits inside the view, is never scaled down when it is narrower and
                    // never scaled up when it is wider. Example: a 1000x800 view and a 500x500
                    // image give sx 2 and sy 1.6, so the scale is 1.6 and the offsets are dx 100
                    // and dy 0. A 2000x1000 image gives scale 0.5, dx 0 and dy 150.
                    float scale = Math.min(sx, sy);
                    if (bmp.getWidth() > getWidth()) {
                        scale = Math.min(scale, 1);
                    } else {
                        scale = Math.max(scale, 1);
                    }
                    int dx = (int) ((getWidth() - (bmp.getWidth() * scale)) / 2);
                    int dy = (int) ((getHeight() - (bmp.getHeight() * scale)) / 2);
                    matrix.preScale(scale, scale);
                    matrix.postTranslate(dx, dy);
                }
            }
        }
        // The image is drawn every frame under the layer, which is transparent wherever no stroke
        // has been baked.
        if (bmp != null) {
            canvas.drawBitmap(bmp, matrix, null);
        }
        // Replays every path of every group with each of its paints, using the same three brush
        // branches as touch_up so the rebuilt layer matches what was baked live.
        if (needRedraw) {
            for (int q = 0; q < magicPathes.size(); q++) {
                MagicPathes mp = magicPathes.get(q);
                if (mp.brushNumber == 10) {
                    for (int q2 = 0; q2 < mp.pathes.size(); q2++) {
                        for (int q3 = 0; q3 < mp.paint.size(); q3++) {
                            drawMultiLine(canvasLayer, mp.pathes.get(q2), mp.paint.get(q3));
                        }
                    }
                } else if (mp.brushNumber > 17) {
                    for (int q2 = 0; q2 < mp.pathes.size(); q2++) {
                        for (int q3 = 0; q3 < mp.paint.size(); q3++) {
                            drawPicture(canvasLayer, mp.pathes.get(q2), mp.paint.get(q3), mp.brushNumber);
                        }
                    }
                } else {
                    for (int q2 = 0; q2 < mp.pathes.size(); q2++) {
                        for (int q3 = 0; q3 < mp.paint.size(); q3++) {
                            canvasLayer.drawPath(mp.pathes.get(q2), mp.paint.get(q3));
                        }
                    }
                }
            }
            needRedraw = false;
        }
        canvas.drawBitmap(bmpLayer, new Matrix(), null);

        // The live path is already stored in the last group but is not yet baked, so it is drawn
        // straight onto the screen canvas. A view brushNumber of -1 writes it into the layer
        // instead.
        if (magicPathes.size() != 0 && currentPath != null) {
            MagicPathes temp = magicPathes.get(magicPathes.size() - 1);
            if (temp.brushNumber == 10) {
                for (int q2 = 0; q2 < temp.paint.size(); q2++) {
                    drawMultiLine(canvas, currentPath, temp.paint.get(q2));
                }
            } else if (temp.brushNumber > 17) {
                for (int q2 = 0; q2 < temp.paint.size(); q2++) {
                    drawPicture(canvas, currentPath, temp.paint.get(q2), temp.brushNumber);
                }
            } else {
                for (int q2 = 0; q2 < temp.paint.size(); q2++) {
                    if (brushNumber != -1) {
                        canvas.drawPath(currentPath, temp.paint.get(q2));
                    } else {
                        canvasLayer.drawPath(currentPath, temp.paint.get(q2));
                    }
                }
            }
        }
    }

    /**
     * Same pipeline as drawArt, except the scale uses the larger ratio so the image covers the
     * view, and the image itself is not drawn. Example: 1000x800 and 500x500 give scale 2, dx 0,
     * dy -100.
     */
    public void drawBitmapOnlyArt(Canvas canvas) {
        canvas.drawColor(bgColor);
        if (bmpLayer == null) {
            bmpLayer = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            canvasLayer = new Canvas(bmpLayer);
            needRedraw = true;
            if (imagePath != null) {
                if (needLoadBitmap) {
                    loadBitmap();
                    needLoadBitmap = false;
                }
                if (bmp != null) {
                    matrix = new Matrix();
                    float sx = getWidth() * 1.0f / bmp.getWidth();
                    float sy = getHeight() * 1.0f / bmp.getHeight();
                    float scale = Math.max(sx, sy);
                    if (bmp.getWidth() > getWidth()) {
                        scale = Math.min(scale, 1);
                    } else {
                        scale = Math.max(scale, 1);
                    }
                    int dx = (int) ((getWidth() - (bmp.getWidth() * scale)) / 2);
                    int dy = (int) ((getHeight() - (bmp.getHeight() * scale)) / 2);
                    matrix.preScale(scale, scale);
                    matrix.postTranslate(dx, dy);
                }
            }
        }
        if (needRedraw) {
            for (int q = 0; q < magicPathes.size(); q++) {
                MagicPathes mp = magicPathes.get(q);
                if (mp.brushNumber == 10) {
                    for (int q2 = 0; q2 < mp.pathes.size(); q2++) {
                        for (int q3 = 0; q3 < mp.paint.size(); q3++) {
                            drawMultiLine(canvasLayer, mp.pathes.get(q2), mp.paint.get(q3));
                        }
                    }
                } else if (mp.brushNumber > 17) {
                    for (int q2 = 0; q2 < mp.pathes.size(); q2++) {
                        for (int q3 = 0; q3 < mp.paint.size(); q3++) {
                            drawPicture(canvasLayer, mp.pathes.get(q2), mp.paint.get(q3), mp.brushNumber);
                        }
                    }
                } else {
                    for (int q2 = 0; q2 < mp.pathes.size(); q2++) {
                        for (int q3 = 0; q3 < mp.paint.size(); q3++) {
                            canvasLayer.drawPath(mp.pathes.get(q2), mp.paint.get(q3));
                        }
                    }
                }
            }
            needRedraw = false;
        }
        canvas.drawBitmap(bmpLayer, new Matrix(), null);

        if (magicPathes.size() != 0 && currentPath != null) {
            MagicPathes temp = magicPathes.get(magicPathes.size() - 1);
            if (temp.brushNumber == 10) {
                for (int q2 = 0; q2 < temp.paint.size(); q2++) {
                    drawMultiLine(canvas, currentPath, temp.paint.get(q2));
                }
            } else if (temp.brushNumber > 17) {
                for (int q2 = 0; q2 < temp.paint.size(); q2++) {
                    drawPicture(canvas, currentPath, temp.paint.get(q2), temp.brushNumber);
                }
            } else {
                for (int q2 = 0; q2 < temp.paint.size(); q2++) {
                    if (brushNumber != -1) {
                        canvas.drawPath(currentPath, temp.paint.get(q2));
                    } else {
                        canvasLayer.drawPath(currentPath, temp.paint.get(q2));
                    }
                }
            }
        }
    }

    class FloatPoint {
        float x, y;

        public FloatPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    // Samples points along the path, spaced by 7% of the view width
    private FloatPoint[] getPoints(Path p, int density) {
        // Point count is the path length divided by 7% of the view width, truncated. Example: a
        // width of 1000 gives a spacing of 70, and a length of 250 gives 3 points at distances 0,
        // 70 and 140. A path shorter than the spacing yields an empty array.
        PathMeasure pm = new PathMeasure(p, false);
        float length = pm.getLength();
        int count = (int) (length / (getWidth() * 0.07f));
        FloatPoint[] points = new FloatPoint[count];
        float[] aCoordinates = new float[2];

        float distance = 0;
        int cnt = 0;
        while ((distance < length) && (cnt < points.length)) {
            pm.getPosTan(distance, aCoordinates, null);
            points[cnt] = new FloatPoint(aCoordinates[0], aCoordinates[1]);
            cnt++;
            distance = distance + (getWidth() * 0.07f);
        }
        return points;
    }

    /**
     * The fixed seed 1200 makes the same path produce the same jitter and size types on every
     * replay, so a rebuilt layer matches the live stroke. Each point is shifted by width/60 or
     * width/50 on both axes in the same direction, and every position shares one Drawable
     * instance.
     */
    public List<IntPoint> createPositions(Path p, int shapeId) {
        List<IntPoint> positions = new ArrayList<IntPoint>();

        FloatPoint[] points = getPoints(p, 60);
        if (points == null) {
            return null;
        }
        Drawable shape = context.getResources().getDrawable(shapeId);
        Random r = new Random(1200);
        for (int i = 0; i < points.length; i++) {
            int offset = 0;
            int rv = r.nextInt(2);
            switch (rv) {
                case 0:
                    offset = getWidth() / 60;
                    break;
                case 1:
                    offset = getWidth() / 50;
                    break;
            }
            if (points[i] != null) {
                int x = (int) points[i].x;
                int y = (int) points[i].y;
                int v = r.nextInt(4);
                if (r.nextBoolean()) {
                    positions.add(new IntPoint(x + offset, y + offset, v, shape));
                } else {
                    positions.add(new IntPoint(x - offset, y - offset, v, shape));
                }
            }
        }
        return positions;
    }

    private void drawPicture(Canvas c, Path p, Paint pnt, int brushNumber) {
        // The pattern drawable is looked up by name from the brush number, so brush 18 uses
        // pattern1 and brush 19 uses pattern2.
        List<IntPoint> positions = createPositions(p, getResources().getIdentifier("pattern" + (brushNumber - 17), "drawable", context.getPackageName()));
        if (positions == null) return;
        int width = getWidth();
        int color = pnt.getColor();
        Random r = new Random(25);
        // A color found in brushColors is used as is. Any other color makes each shape take a
        // random neon color that differs from the previous one, seeded with 25 so replays repeat
        // the same sequence.
        boolean needColorCalculation = true;
        for (int c1 = 0; c1 < brushColors.length; c1++) {
            if (brushColors[c1] == color) {
                needColorCalculation = false;
                break;
            }
        }
        for (int i = 0; i < positions.size(); i++) {
            Drawable d = positions.get(i).shape;
            if (needColorCalculation) {
                color = generatePencilColor(color, r);
            }
            // The filter is set on the shared drawable before each draw, so it has to be set for
            // every shape.
            d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            IntPoint point = positions.get(i);
            int v = point.getRandomSizeType();
            int x = point.getX();
            int y = point.getY();
            int size;
            // The size is a half-extent: at a width of 1080, type 1 gives 67, type 2 gives 45 and
            // type 0 gives 23, so the shapes span 134, 90 and 46 px. Type 3 is skipped and leaves
            // a gap.
            switch (v) {
                case 1:
                    size = width / 16;
                    break;
                case 2:
                    size = width / 24;
                    break;
                case 3:
                    continue;
                default:
                    size = width / 46;
                    break;
            }
            d.setBounds(x - size, y - size, x + size, y + size);
            d.draw(c);
        }

    }

    /**
     * Joins consecutive sample points with straight round-capped segments; the first segment runs
     * from point 0 to itself. A color found in transitionMap alternates with its partner, even
     * segments using the brush color and odd ones the partner. Otherwise each segment takes a
     * seeded random neon color that differs from the previous one, starting from 0.
     */
    private void drawMultiLine(Canvas c, Path p, Paint pnt) {
        FloatPoint[] positions = getPoints(p, 60);
        if (positions == null) return;
        if (positions.length == 0) return;
        int color1 = pnt.getColor();
        int color2 = 0;
        boolean needColorCalculation = true;
        if (transitionMap.containsKey(color1)) {
            color2 = transitionMap.get(color1);
            needColorCalculation = false;
        }
        Paint p2 = new Paint();
        Random r = new Random(25);
        int xs = (int) positions[0].x;
        int ys = (int) positions[0].y;
        p2.setStrokeCap(Paint.Cap.ROUND);
        p2.setAntiAlias(true);
        p2.setStyle(Paint.Style.STROKE);
        p2.setFilterBitmap(true);
        p2.setDither(true);
        Path pt = new Path();
        int colorRes = 0;
        for (int i = 0; i < positions.length; i++) {
            if (needColorCalculation) {
                colorRes = generatePencilColor(colorRes, r);
            } else {
                if (i % 2 == 0) {
                    colorRes = pnt.getColor();
                } else {
                    colorRes = color2;
                }
            }
            p2.setColor(colorRes);
            p2.setStrokeWidth(pnt.getStrokeWidth());
            FloatPoint point = positions[i];
            int x = (int) point.getX();
            int y = (int) point.getY();
            pt.reset();
            pt.moveTo(xs, ys);
            pt.lineTo(x, y);
            c.drawPath(pt, p2);
            xs = x;
            ys = y;
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (isPreview()) {
            drawBitmapOnlyArt(canvas);
        } else {
            drawArt(canvas);
        }


    }

    private float mX, mY;
    private float sx, sy;
    private static final float TOUCH_TOLERANCE = 4f;

    /**
     * The new path is stored in the last group at once; the field copy lets drawArt show it live
     * before touch_up bakes it.
     */
    private void touch_start(float x, float y) {
        Path currentPath = new Path();
        currentPath.moveTo(x, y);
        getLastPathes().add(currentPath);
        redoMagicPathes.clear();
        if (onPaintViewListener != null) {
            onPaintViewListener.onRedoClear();
        }
        mX = x;
        mY = y;
        this.currentPath = currentPath;
    }

    /**
     * Moves under 4 px on both axes are ignored. Otherwise a quadratic curve uses the previous
     * point as control and the midpoint as end, which smooths the line: mX 10 and x 20 give
     * control 10 and end 15. The redo list is cleared even for ignored moves.
     */
    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            Path currentPath = getLastPathes().get(getLastPathes().size() - 1);
            currentPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;
        }
        redoMagicPathes.clear();
        if (onPaintViewListener != null) {
            onPaintViewListener.onRedoClear();
        }
    }

    /**
     * Ends the path at the last accepted point, updates the group's priority and bakes only this
     * path into the layer when the layer exists; without one, the next drawArt replays everything.
     * Clearing currentPath stops the live overlay.
     */
    private void touch_up() {
        List<Path> pathes = getLastPathes();
        if (pathes != null && pathes.size() > 0) {
            Path currentPath = pathes.get(pathes.size() - 1);
            currentPath.lineTo(mX, mY);
            redoMagicPathes.clear();
            if (onPaintViewListener != null) {
                onPaintViewListener.onRedoClear();
            }
            MagicPathes temp = magicPathes.get(magicPathes.size() - 1);
            temp.updatePriority();
            if (canvasLayer != null) {
                if (temp.brushNumber == 10) {
                    for (int q2 = 0; q2 < temp.paint.size(); q2++) {
                        drawMultiLine(canvasLayer, temp.pathes.get(temp.pathes.size() - 1), temp.paint.get(q2));
                    }
                } else if (temp.brushNumber > 17) {
                    for (int q2 = 0; q2 < temp.paint.size(); q2++) {
                        drawPicture(canvasLayer, temp.pathes.get(temp.pathes.size() - 1), temp.paint.get(q2), temp.brushNumber);
                    }
                } else {
                    for (int q2 = 0; q2 < temp.paint.size(); q2++) {
                        canvasLayer.drawPath(temp.pathes.get(temp.pathes.size() - 1), temp.paint.get(q2));
                    }
                }
            }
        }
        currentPath = null;
        if (onPaintViewListener != null) {
            onPaintViewListener.onNeedCheckUndoRedo();
        }
    }

    private int generatePencilColor(int previousColor) {
        return generatePencilColor(previousColor, null);
    }

    /**
     * Draws random entries from neonColors until one differs from previousColor; without a
     * supplied Random a new unseeded one is used.
     */
    private int generatePencilColor(int previousColor, Random random) {
        if (random == null) {
            random = new Random();
        }
        int index = random.nextInt(neonColors.length);
        int color = neonColors[index];
        while (color == previousColor) {
            index = random.nextInt(neonColors.length);
            color = neonColors[index];
        }
        return color;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableDraw) {
            return true;
        }
        if (mode == MODE_FILL) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                int xPos = (int) event.getX();
                int yPos = (int) event.getY();
                paint(xPos, yPos);
            }
            return true;
        }

        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touch_start(x, y);
                invalidate();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Starts a path when a move arrives while the last group has no paths yet.
                if (getLastPathes().size() == 0) {
                    touch_start(x, y);
                } else {
                    touch_move(x, y);
                }
                invalidate();
                break;
            }
            case MotionEvent.ACTION_UP: {
                touch_up();
                if (onFrameworkListener != null) {
                    onFrameworkListener.onNeedFramework(x, y);
                }
                invalidate();
                // Appending a copy of the finished group makes the next stroke land in its own
                // group; this is the empty trailing group that undo and redo strip.
                MagicPathes prev = magicPathes.get(magicPathes.size() - 1);
                magicPathes.add(prev.createPaintCopy());

                // In random color mode the new group gets a fresh neon color; brush 0 recolors
                // only its first paint.
                if (randomColorMode) {
                    neonColor = generatePencilColor(this.neonColor);
                    if (current.brushNumber == 0) {
                        getLastMagicPathes().paint.get(0).setColor(neonColor);
                    } else {
                        for (int q = 0; q < getLastMagicPathes().paint.size(); q++) {
                            getLastMagicPathes().paint.get(q).setColor(neonColor);
                        }
                    }
                }
                break;
            }
        }
        return true;
    }

    private synchronized void paint(int x, int y) {

        // Copies the pristine mask into the working mask so each fill starts from the untouched
        // mask. The result is passed to FloodFill.fillRaw with the pixel buffer, then the pixels
        // are copied into paintedBitmap.
        System.arraycopy(state.paintMask, 0, state.workingMask, 0, state.width * state.height);
        FloodFill.fillRaw(x, y, state.width, state.height, state.workingMask, state.pixels, state.color);
        state.paintedBitmap.setPixels(state.pixels, 0, state.width, 0, 0, state.width, state.height);

        invalidate();
    }
}
