/*
 * Sets up the balloon game's sounds: the background music track and the pop effect, loaded once
 * when the manager is built.
 */
package balloongame;

import android.content.Context;

import com.photo.editors.games.abc.kids.tracing.R;

import sage.sound.SoundManager;

/** The balloon game's music and pop sound. */
public class BalloonsSoundManager extends SoundManager {

    public BalloonsSoundManager(Context context) {
        super(context);
        setBgMusic(R.raw.balloons_music);
        loadSound(R.raw.pop);
    }
}
