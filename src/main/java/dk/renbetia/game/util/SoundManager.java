/*
 * Loads sound clips from the app's assets into a SoundPool, keyed by caller-chosen indexes, and
 * plays them at the music stream's current volume. initialize must run first, because it creates
 * the pool, map and audio manager the other methods use.
 */
package dk.renbetia.game.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import java.io.IOException;

public class SoundManager
{

    private AudioManager audioManager;
    private Context context;

    private SoundPool pool;

    private SparseIntArray poolMap;

    public void initialize(Context pContext)
    {
        context = pContext;

        // Allows up to four sounds to play at once, on the music stream.
        pool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        poolMap = new SparseIntArray();

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

    }

    public void addSound(int pIndex, String pPath)
    {
        AssetFileDescriptor afd = null;

        try
        {
            afd = context.getAssets().openFd(pPath);
            // Stores the pool's own sound ID under pIndex, so reusing an index replaces the
            // earlier ID.
            poolMap.put(pIndex, pool.load(afd, 1));
            afd.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public void playSound(int pIndex)
    {
        float streamVolumeCurrent = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float streamVolumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Relative volume, e.g. level 6 of 15 gives 0.4 for both channels.
        float streamVolume = streamVolumeCurrent / streamVolumeMax;

        // An index never added makes get return 0 instead of a loaded sound's ID.
        pool.play(poolMap.get(pIndex), streamVolume, streamVolume, 1, 0, 1.0f);
    }

}
