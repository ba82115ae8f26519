package com.engine;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.burhanrashid52.imageeditor.photoeditor.PhotoEditorView;
import com.engine.activities.AllInOneActivity;
import com.engine.activities.PaintActivity;
import com.engine.app_paint.paint.PaintView;
import com.photo.editors.games.abc.kids.tracing.R;

import org.robolectric.Robolectric;

/** What the app's tests share: the start, the paint screen, strokes and pixels. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Starts the launcher activity as the host does and lets its main looper settle. */
    public static AllInOneActivity startApp() {
        // setup() takes the activity through create, start, resume and visible. idle() then runs
        // the fragment work it posted.
        AllInOneActivity activity = Robolectric.buildActivity(AllInOneActivity.class).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        // Runs only tasks already due. The clock does not move, unlike idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The fragment on top of the container: the screen the user sees. */
    public static Fragment shown(AllInOneActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** A view of the screen on top (the screens are stacked, so ids repeat in the window). */
    public static <T extends View> T view(AllInOneActivity activity, int id) {
        // Searches only the top screen's views. A search of the whole window could return the same
        // id from a screen underneath.
        return shown(activity).requireView().findViewById(id);
    }

    /** Opens the paint screen on a blank page with the home screen's "new" button. */
    public static PaintActivity openPaint(AllInOneActivity activity) {
        view(activity, R.id.btnNew).performClick();
        idle();
        return (PaintActivity) shown(activity);
    }

    public static PaintView paintView(AllInOneActivity activity) {
        return ((PhotoEditorView) view(activity, R.id.photoEditorView)).getPaintView();
    }

    /** A finger stroke from (x1, y1) to (x2, y2) on the view as the screen shows it: down, ten moves, up. */
    public static void drag(View view, float x1, float y1, float x2, float y2) {
        render(view);
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 10; i++) {
            // Moves are 10 ms apart and the tenth lands exactly on (x2, y2). The up follows at 110
            // ms.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, x2, y2, 0));
        idle();
    }

    /** The view's pixels as the screen shows them. */
    public static Bitmap render(View view) {
        // createBitmap throws for a zero width or height, so the view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
