// Stands in for the "sage" 2D game engine (GameObject), an outside library no registry serves.
package sage;

import android.graphics.Canvas;

/** Anything the engine updates and draws, kept in one of the engine's layers. */
public abstract class GameObject {

    /** Called when the engine starts, or when the object joins a running engine. */
    public abstract void startGame(GameEngine gameEngine);

    public abstract void onUpdate(long elapsedMillis, GameEngine gameEngine);

    public abstract void onDraw(Canvas canvas);

    public void onRemovedFromGameEngine() {
    }

    public void addToGameEngine(GameEngine gameEngine, int layer) {
        gameEngine.addGameObject(this, layer);
    }

    public void removeFromGameEngine(GameEngine gameEngine) {
        gameEngine.removeGameObject(this);
    }
}
