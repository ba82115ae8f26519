package balloongame;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import sage.GameEngine;
import sage.GameObject;

/**
 * Runs the balloon game: balloons rise one after another; when every balloon has popped or
 * left the screen the game is over.
 */
public class GameController extends GameObject {

    private static final int BALLOON_COUNT = 6;
    private static final long LAUNCH_INTERVAL_MILLIS = 700;

    final List<Balloon> mBalloons = new ArrayList<>();
    private final Random mRandom = new Random();
    private int mLaunched;
    private long mNextLaunchMillis;
    private long mTotalMillis;
    private boolean mOver;
    private OnStopGame mOnStopGame;

    public interface OnStopGame {
        void onStop();
    }

    public GameController(GameEngine gameEngine) {
        for (int i = 0; i < BALLOON_COUNT; i++) {
            mBalloons.add(new Balloon(gameEngine));
        }
    }

    public void setOnStopGame(OnStopGame onStopGame) {
        mOnStopGame = onStopGame;
    }

    @Override
    public void startGame(GameEngine gameEngine) {
        // the first balloon goes up on the first update
    }

    @Override
    public void onUpdate(long elapsedMillis, GameEngine gameEngine) {
        mTotalMillis += elapsedMillis;
        // balloons start once the game view has its size
        if (mLaunched < BALLOON_COUNT && gameEngine.getWidth() > 0 && mTotalMillis >= mNextLaunchMillis) {
            Balloon balloon = mBalloons.get(mLaunched++);
            float margin = balloon.getRadius();
            balloon.launch(gameEngine, margin + mRandom.nextFloat() * (gameEngine.getWidth() - 2 * margin));
            mNextLaunchMillis = mTotalMillis + LAUNCH_INTERVAL_MILLIS;
        }
        if (!mOver && mLaunched == BALLOON_COUNT) {
            for (Balloon balloon : mBalloons) {
                if (!balloon.isDone()) {
                    return;
                }
            }
            mOver = true;
            if (mOnStopGame != null) {
                mOnStopGame.onStop();
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
    }
}
