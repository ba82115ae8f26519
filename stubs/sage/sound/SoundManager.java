// Stands in for the "sage" 2D game engine (sound.SoundManager), an outside library no registry serves.
package sage.sound;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Background music (MediaPlayer) and sound effects (SoundPool), following the preferences
 * "music.boolean" and "sounds.boolean" (both on by default).
 */
public class SoundManager {

    private final Context mContext;
    private final SoundPool mSoundPool = new SoundPool.Builder().setMaxStreams(4).build();
    private final Map<Integer, Integer> mSoundIds = new HashMap<>();
    private int mBgMusicRes;
    private MediaPlayer mBgPlayer;

    public SoundManager(Context context) {
        mContext = context;
    }

    protected void setBgMusic(int rawRes) {
        mBgMusicRes = rawRes;
    }

    protected void loadSound(int rawRes) {
        mSoundIds.put(rawRes, mSoundPool.load(mContext, rawRes, 1));
    }

    /** Plays a sound loaded with loadSound, when sounds are on. */
    public void playSound(int rawRes) {
        Integer soundId = mSoundIds.get(rawRes);
        if (soundId != null && isOn("sounds.boolean")) {
            mSoundPool.play(soundId, 1f, 1f, 1, 0, 1f);
        }
    }

    public void resumeBgMusic() {
        if (!isOn("music.boolean")) {
            return;
        }
        if (mBgPlayer == null) {
            mBgPlayer = MediaPlayer.create(mContext, mBgMusicRes);
            if (mBgPlayer == null) {
                return;
            }
            mBgPlayer.setLooping(true);
        }
        mBgPlayer.start();
    }

    public void pauseBgMusic() {
        if (mBgPlayer != null && mBgPlayer.isPlaying()) {
            mBgPlayer.pause();
        }
    }

    private boolean isOn(String key) {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(key, true);
    }
}
