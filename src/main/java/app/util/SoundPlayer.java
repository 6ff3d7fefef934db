/*
 * Loads two click sounds into a SoundPool and plays one of them by number: 0 for click_in and 1
 * for click_out. load() must run before play() does anything, and a sound plays only after its
 * load callback has marked it ready. release() frees the pool, and play() then does nothing until
 * load() is called again.
 */
package app.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import net.soltarel.littlefairy.R;

public class SoundPlayer
{
    private static SoundPlayer instance;

    private SoundPool soundPool = null;
    private Context context;

    private boolean clickInLoaded = false;
    private int clickInSoundId;

    private boolean clickOutLoaded = false;
    private int clickOutSoundId;

    public SoundPlayer(Context context)
    {
        this.context = context;
    }

    public static synchronized SoundPlayer getInstance (Context context)
    {
        // Return the instance
        if (instance == null)
        {
            // The first caller's context is kept, and contexts passed on later calls are ignored.
            instance = new SoundPlayer(context);
        }
        return instance;
    }

    public void load()
    {
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Loading is asynchronous, so a play() call that comes before this callback does
                // nothing.
                if(sampleId==clickInSoundId) clickInLoaded = true;
                else if(sampleId==clickOutSoundId) clickOutLoaded = true;

                AppLogger.debug("SoundPoolPlayer", "sounds (" + sampleId + ") successfully loaded");
            }
        });

        clickInSoundId = soundPool.load(context, R.raw.click_in, 1);
        clickOutSoundId = soundPool.load(context, R.raw.click_out, 1);
    }

    public void play(int id)
    {
        int soundIdToPlay = 0;

        // Ids other than 0 and 1 leave soundIdToPlay at 0 and play nothing.
        if(id==0&&clickInLoaded)
        {
            soundIdToPlay = clickInSoundId;
        }
        else if(id==1&&clickOutLoaded)
        {
            soundIdToPlay = clickOutSoundId;
        }

        if(soundIdToPlay!=0&&soundPool!=null)
            soundPool.play(soundIdToPlay, 1, 1, 1, 0, 1f);
    }

    public void release()
    {
        if(soundPool==null) return;

        soundPool.release();
        soundPool = null;
    }
}
