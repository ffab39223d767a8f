/*
 * Gson model for playback progress, holding a duration and the current position, both read as
 * ints.
 */
package app.tordazo.ksong.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Progress
{
    /**
     * 时长
     */
    @Expose @SerializedName("duration")
    public int duration;

    /**
     * 当前播放进度
     */
    @Expose @SerializedName("progress")
    public int progress;
}
