/*
 * Gson model of the song queue: user ids, the waiting seats with their songs, the lock or mute
 * status of each seat, and a video flag; lists stay null when absent.
 */
package app.tordazo.ksong.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MusicQueue
{
    /**
     * 用户ID
     */
    @Expose @SerializedName("users")
    public List<Long> users;

    /**
     * 当前排麦中的麦位
     */
    @Expose @SerializedName("waiting")
    public List<MusicMessage> waiting;

    /**
     * 麦位状态：可能禁麦或锁麦
     */
    @Expose @SerializedName("status")
    public List<SeatStatus> status;

    @Expose @SerializedName("enable_video")
    public boolean enableVideo;
}
