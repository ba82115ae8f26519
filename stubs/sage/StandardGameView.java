// Stands in for the "sage" 2D game engine (StandardGameView), an outside library no registry serves.
package sage;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/** The view the engine draws its game objects on. */
public class StandardGameView extends View {

    private GameEngine mGameEngine;

    public StandardGameView(Context context) {
        super(context);
    }

    public StandardGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setGameEngine(GameEngine gameEngine) {
        mGameEngine = gameEngine;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mGameEngine != null) {
            mGameEngine.draw(canvas);
        }
    }
}
