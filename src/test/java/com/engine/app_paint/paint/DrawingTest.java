/*
 * Drives the paint screen through Robolectric with real touch drags and checks the rendered
 * pixels. paintScreen starts the app and opens either a blank page or an asset picture, then
 * renders once before any stroke. stroke drags horizontally across fractions of the paint view.
 * pixels renders the view, at samples one point given as fractions, and signature hashes every
 * pixel so two renders compare as one int. Buttons, swatches and brushes are clicked through
 * helpers that idle afterwards. Brush ids are looked up by resource name, brush1 to brush17.
 */
package com.engine.app_paint.paint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static com.engine.AppTestSupport.drag;
import static com.engine.AppTestSupport.idle;
import static com.engine.AppTestSupport.openPaint;
import static com.engine.AppTestSupport.paintView;
import static com.engine.AppTestSupport.render;
import static com.engine.AppTestSupport.shown;
import static com.engine.AppTestSupport.startApp;
import static com.engine.AppTestSupport.view;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.engine.activities.AllInOneActivity;
import com.photo.editors.games.abc.kids.tracing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DrawingTest {
    /**
     * Opaque ARGB white. The preview test expects it where the picture is hidden.
     */
    private static final int WHITE = 0xFFFFFFFF;
    /**
     * Set by paintScreen, which every test must call before any other helper.
     */
    private AllInOneActivity activity;

    private void paintScreen(String picture, List<String> pictures) {
        activity = startApp();
        if (picture == null) {
            openPaint(activity);
        } else {
            activity.onReplace("paint", picture, pictures, false);
            idle();
        }
        pixels(); // the screen draws the page before the first touch
    }

    private void click(int id) {
        view(activity, id).performClick();
        idle();
    }

    /** A straight stroke along y = fy * height from fx1 to fx2 (fractions of the page). */
    private void stroke(float fx1, float fx2, float fy) {
        PaintView v = paintView(activity);
        drag(v, v.getWidth() * fx1, v.getHeight() * fy, v.getWidth() * fx2, v.getHeight() * fy);
    }

    private Bitmap pixels() {
        return render(paintView(activity));
    }

    private int at(Bitmap b, float fx, float fy) {
        // Fractions map to pixels by truncation: fx 0.5 on a 480-wide bitmap gives x = 240. A
        // fraction of 1 would fall outside the bitmap.
        return b.getPixel((int) (b.getWidth() * fx), (int) (b.getHeight() * fy));
    }

    private static int signature(Bitmap b) {
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // Equal renders give equal values. Different renders almost always differ, though a hash
        // collision is possible.
        return Arrays.hashCode(px);
    }

    private void chooseColor(int panelIndex) {
        click(R.id.btnChooseColor);
        View swatch = ((ViewGroup) view(activity, R.id.colorPanel)).getChildAt(panelIndex);
        // a swatch takes its size from the mask over its colour: big enough to see and tap
        int finger = (int) (24 * activity.getResources().getDisplayMetrics().density);
        assertTrue(swatch.getWidth() + "x" + swatch.getHeight(),
                swatch.getWidth() >= finger && swatch.getHeight() >= finger);
        swatch.performClick();
        idle();
    }

    private int brushId(int n) {
        // getIdentifier returns 0 when no id has that name, and the view lookup then fails. n = 0
        // maps to brush1.
        return activity.getResources().getIdentifier("brush" + (n + 1), "id", activity.getPackageName());
    }

    @Test
    public void everyBrushAndPatternDrawsItsOwnStroke() {
        paintScreen(null, null);
        chooseColor(2);
        int blank = signature(pixels());
        Set<Integer> seen = new HashSet<>();
        // n from 0 to 16 covers brush1 to brush17, and n = 17 uses the first pattern instead.
        for (int n = 0; n <= 17; n++) {
            if (n < 17) {
                click(brushId(n));
            } else {
                ((ViewGroup) view(activity, R.id.patternsContainer)).getChildAt(0).performClick();
                idle();
            }
            stroke(0.1f, 0.9f, 0.5f);
            int s = signature(pixels());
            assertNotEquals("brush " + n, blank, s);
            // Set.add returns false for a hash already seen, which means two tools produced the
            // same stroke.
            assertTrue("brush " + n + " looks like another", seen.add(s));
            click(R.id.btnUndo);
            // Undo must restore the blank page pixel for pixel, or the next tool would be compared
            // against leftover paint.
            assertEquals("undo clears brush " + n, blank, signature(pixels()));
        }
    }

    @Test
    public void eraserClearsStrokesButKeepsPictureAndBackground() {
        paintScreen("pictures/pictures1/picture1.png", null);
        click(brushId(1));
        chooseColor(2);
        Bitmap before = pixels();
        stroke(0.1f, 0.9f, 0.5f);
        // A second line near the top edge checks the eraser at another spot on the page.
        stroke(0.1f, 0.9f, 0.05f);
        Bitmap drawn = pixels();
        assertNotEquals(at(before, 0.5f, 0.5f), at(drawn, 0.5f, 0.5f));
        assertNotEquals(at(before, 0.5f, 0.05f), at(drawn, 0.5f, 0.05f));
        click(R.id.btnEraser);
        stroke(0.1f, 0.9f, 0.5f);
        stroke(0.1f, 0.9f, 0.05f);
        Bitmap erased = pixels();
        // After erasing, both spots must match the render from before any stroke, so the picture
        // and background come back, not white.
        assertEquals(at(before, 0.5f, 0.5f), at(erased, 0.5f, 0.5f));
        assertEquals(at(before, 0.5f, 0.05f), at(erased, 0.5f, 0.05f));
    }

    @Test
    public void chosenColourAndRandomNeonColourPaintTheNextStroke() {
        paintScreen(null, null);
        click(brushId(1));
        int[] brushColors = activity.getResources().getIntArray(R.array.brush_colors);
        chooseColor(2);
        stroke(0.1f, 0.9f, 0.3f);
        // Panel child 2 paints brush_colors[1], and child 0 paints a colour from neon_colors.
        assertEquals(brushColors[1], at(pixels(), 0.5f, 0.3f));
        chooseColor(0);
        stroke(0.1f, 0.9f, 0.7f);
        int neon = at(pixels(), 0.5f, 0.7f);
        List<Integer> neons = new ArrayList<>();
        for (int c : activity.getResources().getIntArray(R.array.neon_colors)) {
            neons.add(c);
        }
        // The hex string of the colour is shown if the assertion fails.
        assertTrue(Integer.toHexString(neon), neons.contains(neon));
    }

    @Test
    public void strokesStayWhenTheBackgroundChangesAndGoWhenThePageIsCleared() {
        paintScreen(null, null);
        click(brushId(1));
        chooseColor(2);
        stroke(0.1f, 0.9f, 0.5f);
        int brush = activity.getResources().getIntArray(R.array.brush_colors)[1];
        int[] bgColors = activity.getResources().getIntArray(R.array.bg_colors);
        ((ViewGroup) view(activity, R.id.colorBGPanel)).getChildAt(1).performClick();
        idle();
        Bitmap b = pixels();
        // y = 0.2 lies away from the stroke at 0.5, so the new background shows there.
        assertEquals(bgColors[1], at(b, 0.5f, 0.2f));
        assertEquals(brush, at(b, 0.5f, 0.5f));
        // Clearing removes the strokes but keeps the background just chosen.
        paintView(activity).clearMagicPathes();
        assertEquals(bgColors[1], at(pixels(), 0.5f, 0.5f));
    }

    @Test
    public void seekBarSetsTheWidthOfTheNextStroke() {
        paintScreen(null, null);
        click(brushId(1));
        chooseColor(1);
        click(R.id.btnPencilWidth);
        SeekBar sb = view(activity, R.id.sbStrokeWidth);
        // Progress 3 is expected to draw about 4 px and 29 about 30 px, that is, progress + 1,
        // within the 1.5 tolerance below.
        sb.setProgress(3);
        stroke(0.1f, 0.9f, 0.3f);
        sb.setProgress(29);
        stroke(0.1f, 0.9f, 0.7f);
        Bitmap b = pixels();
        assertEquals(4, thickness(b, 0.3f), 1.5);
        assertEquals(30, thickness(b, 0.7f), 1.5);
    }

    private int thickness(Bitmap b, float fy) {
        // Counts opaque black pixels in one column over a band from fy − 0.1 to fy + 0.1 of the
        // height. With strokes at 0.3 and 0.7, the bands 0.2–0.4 and 0.6–0.8 do not overlap. This
        // relies on panel child 1 drawing pure black.
        int x = b.getWidth() / 2 + 1;
        int count = 0;
        for (int y = (int) (b.getHeight() * (fy - 0.1f)); y < b.getHeight() * (fy + 0.1f); y++) {
            if (b.getPixel(x, y) == 0xFF000000) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void undoAndRedoFollowTheStrokesAndShowTheirButtons() {
        paintScreen(null, null);
        View undo = view(activity, R.id.btnUndo);
        View redo = view(activity, R.id.btnRedo);
        // Undo is hidden while nothing has been drawn.
        assertEquals(View.INVISIBLE, undo.getVisibility());
        stroke(0.1f, 0.9f, 0.3f);
        int one = signature(pixels());
        stroke(0.1f, 0.9f, 0.7f);
        int two = signature(pixels());
        assertEquals(View.VISIBLE, undo.getVisibility());
        // Redo stays hidden until something has been undone.
        assertEquals(View.INVISIBLE, redo.getVisibility());
        click(R.id.btnUndo);
        assertEquals(one, signature(pixels()));
        assertEquals(View.VISIBLE, redo.getVisibility());
        click(R.id.btnRedo);
        assertEquals(two, signature(pixels()));
        // Once redo has replayed the last undone stroke, nothing is left to redo and the button
        // hides again.
        assertEquals(View.INVISIBLE, redo.getVisibility());
    }

    @Test
    public void previewShowsTheStrokesWithoutThePicture() {
        paintScreen("pictures/pictures1/picture1.png", null);
        click(brushId(1));
        chooseColor(2);
        stroke(0.1f, 0.9f, 0.5f);
        // y = 0.42 lies on the picture, away from the stroke at 0.5.
        int picture = at(pixels(), 0.5f, 0.42f);
        assertNotEquals(WHITE, picture);
        View preview = view(activity, R.id.btnPreview);
        long t = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, with no ACTION_UP, so the preview is still held when the
        // pixels are read.
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle();
        Bitmap b = pixels();
        assertEquals(WHITE, at(b, 0.5f, 0.42f));
        assertEquals(activity.getResources().getIntArray(R.array.brush_colors)[1], at(b, 0.5f, 0.5f));
    }

    @Test
    public void arrowsStepThroughTheCategoryWrappingPastPlaceholders() throws Exception {
        List<String> list = new ArrayList<>();
        for (String name : RuntimeEnvironment.getApplication().getAssets().list("pictures/pictures1")) {
            list.add("assets://pictures/pictures1/" + name);
        }
        int real = list.size();
        // Pads the list with placeholders to a multiple of six. If the folder holds 8 pictures, 4
        // placeholders make 12.
        while (list.size() % 6 != 0) {
            list.add("assets://null/");
        }
        paintScreen(list.get(0).replace("assets://", ""), list);
        assertEquals(View.VISIBLE, view(activity, R.id.btnLeft).getVisibility());
        // Left from index 0 must land on the last real picture (index 7 in that example), not on a
        // placeholder at index 11.
        click(R.id.btnLeft);
        assertEquals(list.get(real - 1).replace("assets://", ""), openPicture());
        click(R.id.btnRight);
        assertEquals(list.get(0).replace("assets://", ""), openPicture());
    }

    private String openPicture() {
        // requireArguments throws if the shown fragment has no arguments.
        return shown(activity).requireArguments().getString("assetPath");
    }
}
