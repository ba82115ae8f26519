package balloongame;

import com.photo.editors.games.abc.kids.tracing.R;

import sage.BodyType;
import sage.GameEngine;
import sage.Sprite;

/** A balloon rising from the bottom of the screen; a touch that hits it pops it. */
class Balloon extends Sprite {

    /** Time a balloon takes to rise through the screen's height. */
    private static final float RISE_MILLIS = 4000f;

    private boolean mDone;

    Balloon(GameEngine gameEngine) {
        super(gameEngine, R.drawable.balloon, BodyType.Circular);
    }

    void launch(GameEngine gameEngine, float x) {
        mX = x;
        mY = gameEngine.getHeight() + getRadius();
        addToGameEngine(gameEngine, 1);
    }

    boolean isDone() {
        return mDone;
    }

    @Override
    public void onUpdate(long elapsedMillis, GameEngine gameEngine) {
        mY -= gameEngine.getHeight() * elapsedMillis / RISE_MILLIS;
        if (mY < -getRadius()) {
            finish(gameEngine);
        }
    }

    @Override
    public void onCollision(GameEngine gameEngine, Sprite other) {
        if (!(other instanceof Balloon) && !mDone) {
            gameEngine.getSoundManager().playSound(R.raw.pop);
            finish(gameEngine);
        }
    }

    private void finish(GameEngine gameEngine) {
        mDone = true;
        removeFromGameEngine(gameEngine);
    }
}
