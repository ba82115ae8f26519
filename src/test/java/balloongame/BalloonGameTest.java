/*
 * Robolectric tests of the balloon game on the paint screen and of the background music. The game
 * test opens the paint screen, moves the main looper's clock in fixed steps, reads sprite
 * positions by reflection, touches the first balloon and checks it pops with a sound. It then
 * waits for every balloon to finish and checks the game view is gone, and gone again when the
 * paint screen is reopened. The music test captures the MediaPlayer Robolectric creates and checks
 * it follows pause, resume and the "music.boolean" preference.
 */
package balloongame;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.engine.AppTestSupport;
import com.engine.activities.AllInOneActivity;
import com.photo.editors.games.abc.kids.tracing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;

import sage.Sprite;
import sage.sound.SoundManager;

@RunWith(RobolectricTestRunner.class)
public class BalloonGameTest {

    private MediaPlayer music;

    @Test
    public void firstPaintScreenRunsTheBalloonGame() throws Exception {
        AllInOneActivity activity = AppTestSupport.startApp();
        View gameView = activity.findViewById(R.id.gameView);
        // Until the paint screen opens the game view is not shown.
        assertFalse(gameView.isShown());

        AppTestSupport.openPaint(activity);
        assertEquals(View.VISIBLE, gameView.getVisibility());
        GameController controller = (GameController) field(activity, AllInOneActivity.class, "gameController");
        // A second is enough for the controller to launch balloon 0, which waits only for the game
        // view to have a width.
        advance(1000);
        Balloon first = controller.mBalloons.get(0);
        float y = coordinate(first, "mY");
        // In 200 ms a balloon rises height × 200 / 4000, a twentieth of the screen, so y drops but
        // the balloon is still on screen.
        advance(200);
        assertTrue(coordinate(first, "mY") < y);
        assertTrue(coordinate(first, "mY") > 0);

        long time = SystemClock.uptimeMillis();
        // The touch lands on the balloon's current centre; Balloon.onCollision pops it for any
        // sprite that is not a balloon.
        gameView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN,
                coordinate(first, "mX"), coordinate(first, "mY"), 0));
        advance(50);
        assertTrue(first.isDone());
        // Only the touched balloon is done; the others are still rising or not yet launched.
        assertEquals(1, doneCount(controller));
        SoundManager sounds = activity.mGameEngine.getSoundManager();
        // The pool is private to SoundManager, so reflection fetches it for the shadow to check
        // that R.raw.pop was played.
        SoundPool pool = (SoundPool) field(sounds, SoundManager.class, "mSoundPool");
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.pop));

        // The remaining balloons launch 700 ms apart and each needs about 4 s to leave the screen,
        // so 10 s covers all of them.
        advance(10_000);
        assertEquals(controller.mBalloons.size(), doneCount(controller));
        assertEquals(View.GONE, gameView.getVisibility());

        // After going back and reopening, a second that was enough to start the game first time
        // leaves the view still gone.
        activity.onBackPressed();
        AppTestSupport.idle();
        AppTestSupport.openPaint(activity);
        advance(1000);
        assertEquals(View.GONE, gameView.getVisibility());
    }

    @Test
    public void musicPlaysOnlyWhenTheMusicPreferenceIsOn() {
        // Every data source gets a 600000 ms duration so the shadow player can start and won't
        // reach the end during the test.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(600_000, 0);
            }
        });
        // Keeps the last player created, which the test takes as the music player.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                music = player;
            }
        });
        ActivityController<AllInOneActivity> controller = Robolectric.buildActivity(AllInOneActivity.class).setup();
        assertTrue(music.isPlaying());

        controller.pause();
        assertFalse(music.isPlaying());
        // commit writes synchronously, so the preference is stored before resume reads it.
        PreferenceManager.getDefaultSharedPreferences(controller.get()).edit()
                .putBoolean("music.boolean", false).commit();
        controller.resume();
        assertFalse(music.isPlaying());
    }

    /**
     * Moves the Robolectric clock forward and runs the main-looper work that falls due in that
     * time.
     */
    private static void advance(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static int doneCount(GameController controller) {
        int done = 0;
        for (Balloon balloon : controller.mBalloons) {
            if (balloon.isDone()) {
                done++;
            }
        }
        return done;
    }

    private static float coordinate(Sprite sprite, String name) throws Exception {
        // field.get boxes the float, hence the cast to Float.
        return (Float) field(sprite, Sprite.class, name);
    }

    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        // The field is looked up on the class passed in, because it is declared there (Sprite,
        // SoundManager) rather than on the owner's runtime class.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
