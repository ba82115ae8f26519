// Stands in for the "sage" 2D game engine (GameEngine), an outside library no registry serves.
package sage;

import android.app.Activity;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import sage.sound.SoundManager;

/**
 * Keeps game objects in layers, runs the update loop on the main thread (one frame every
 * ~16 ms), checks collisions between sprites and redraws the game view.
 */
public class GameEngine {

    private static final long FRAME_MILLIS = 16;

    final Activity mActivity;
    private final StandardGameView mGameView;
    private final List<List<GameObject>> mLayers = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private SoundManager mSoundManager;
    private boolean mRunning;
    private long mLastFrameTime;

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            update(now - mLastFrameTime);
            mLastFrameTime = now;
            if (mRunning) {
                mHandler.postDelayed(this, FRAME_MILLIS);
            }
        }
    };

    public GameEngine(Activity activity, StandardGameView gameView, int layers) {
        mActivity = activity;
        mGameView = gameView;
        for (int i = 0; i < layers; i++) {
            mLayers.add(new ArrayList<GameObject>());
        }
    }

    public void setSoundManager(SoundManager soundManager) {
        mSoundManager = soundManager;
    }

    public SoundManager getSoundManager() {
        return mSoundManager;
    }

    public int getWidth() {
        return mGameView.getWidth();
    }

    public int getHeight() {
        return mGameView.getHeight();
    }

    public void addGameObject(GameObject gameObject, int layer) {
        mLayers.get(layer).add(gameObject);
        if (mRunning) {
            gameObject.startGame(this);
        }
    }

    public void removeGameObject(GameObject gameObject) {
        for (List<GameObject> layer : mLayers) {
            if (layer.remove(gameObject)) {
                gameObject.onRemovedFromGameEngine();
            }
        }
    }

    public void startGame() {
        mRunning = true;
        mGameView.setGameEngine(this);
        for (GameObject gameObject : allObjects()) {
            gameObject.startGame(this);
        }
        mLastFrameTime = SystemClock.uptimeMillis();
        mHandler.removeCallbacks(mFrame);
        mHandler.postDelayed(mFrame, FRAME_MILLIS);
    }

    public void stopGame() {
        mRunning = false;
        mHandler.removeCallbacks(mFrame);
    }

    private void update(long elapsedMillis) {
        for (GameObject gameObject : allObjects()) {
            if (contains(gameObject)) {
                gameObject.onUpdate(elapsedMillis, this);
            }
        }
        List<Sprite> sprites = new ArrayList<>();
        for (GameObject gameObject : allObjects()) {
            if (gameObject instanceof Sprite) {
                sprites.add((Sprite) gameObject);
            }
        }
        for (int i = 0; i < sprites.size(); i++) {
            for (int j = i + 1; j < sprites.size(); j++) {
                Sprite a = sprites.get(i);
                Sprite b = sprites.get(j);
                if (contains(a) && contains(b) && a.collidesWith(b)) {
                    a.onCollision(this, b);
                    b.onCollision(this, a);
                }
            }
        }
        mGameView.invalidate();
    }

    void draw(Canvas canvas) {
        for (GameObject gameObject : allObjects()) {
            gameObject.onDraw(canvas);
        }
    }

    private List<GameObject> allObjects() {
        List<GameObject> all = new ArrayList<>();
        for (List<GameObject> layer : mLayers) {
            all.addAll(layer);
        }
        return all;
    }

    private boolean contains(GameObject gameObject) {
        for (List<GameObject> layer : mLayers) {
            if (layer.contains(gameObject)) {
                return true;
            }
        }
        return false;
    }
}
