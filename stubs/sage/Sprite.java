// Stands in for the "sage" 2D game engine (Sprite), an outside library no registry serves.
package sage;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/** A game object drawn as a drawable centred on (mX, mY), colliding as a circle. */
public abstract class Sprite extends GameObject {

    protected float mX;
    protected float mY;

    private final Drawable mDrawable;
    private final BodyType mBodyType;
    private final int mWidth;
    private final int mHeight;

    protected Sprite(GameEngine gameEngine, int drawableRes, BodyType bodyType) {
        mDrawable = gameEngine.mActivity.getResources().getDrawable(drawableRes, gameEngine.mActivity.getTheme());
        mBodyType = bodyType;
        mWidth = mDrawable.getIntrinsicWidth();
        mHeight = mDrawable.getIntrinsicHeight();
    }

    public float getRadius() {
        return Math.min(mWidth, mHeight) / 2f;
    }

    @Override
    public void startGame(GameEngine gameEngine) {
    }

    @Override
    public void onDraw(Canvas canvas) {
        int left = Math.round(mX - mWidth / 2f);
        int top = Math.round(mY - mHeight / 2f);
        mDrawable.setBounds(left, top, left + mWidth, top + mHeight);
        mDrawable.draw(canvas);
    }

    /** Called by the engine while this sprite overlaps another one. */
    public void onCollision(GameEngine gameEngine, Sprite other) {
    }

    boolean collidesWith(Sprite other) {
        if (mBodyType != BodyType.Circular || other.mBodyType != BodyType.Circular) {
            return false;
        }
        float reach = getRadius() + other.getRadius();
        float dx = mX - other.mX;
        float dy = mY - other.mY;
        return dx * dx + dy * dy < reach * reach;
    }
}
