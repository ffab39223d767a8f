/*
 * A room member paired with a song: the song's id, name, duration, start time, lyric URL and video
 * flag, all read from JSON.
 */
package app.tordazo.ksong.bean;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MusicMessage extends RoomMember
{
    @Expose @SerializedName("music_id")
    public String musicId;
    @Expose @SerializedName("music_name")
    public String musicName;
    @Expose @SerializedName("music_duration")
    public int musicDuration;
    // 音乐开始时间
    @Expose @SerializedName("music_start")
    public long musicStart;
    @Expose @SerializedName("lyric_url")
    public String lyricUrl;
    @Expose @SerializedName("enable_video")
    public boolean enableVideo;

    /**
     * Empty when the song id is null or "", or when the member part is empty under RoomMember's
     * own rule.
     */
    @Override
    public boolean isEmpty()
    {
        return TextUtils.isEmpty(musicId) || super.isEmpty();
    }
}
