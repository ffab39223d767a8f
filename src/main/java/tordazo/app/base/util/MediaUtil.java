/*
 * Fetches string resources through StringRes and reads an audio file's length by preparing a
 * MediaPlayer on it.
 */
package tordazo.app.base.util;

import android.media.MediaPlayer;

import java.io.IOException;

import common.app.core.format.StringRes;

public class MediaUtil {

    public static String getResourceString(int resId) {
        return StringRes.getString(resId);
    }

    //获取语音时长
    public static int getAudioDuration(String thumbPath){
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(thumbPath);
            mp.prepare();
            // The duration is in milliseconds, or -1 when the player cannot report it.
            return mp.getDuration();
        }catch (IOException e){
            e.printStackTrace();
            // Only IOException becomes 0. Other exceptions, such as IllegalStateException, reach
            // the caller.
            return 0;
        }finally {
            // Runs on every path, including after the return above, so the player is always
            // released.
            mp.release();
        }
    }
}
