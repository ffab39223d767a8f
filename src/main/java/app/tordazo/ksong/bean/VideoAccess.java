/*
 * Says whether the room may turn on video, how many tickets this turn-on consumed and, as an int,
 * how much video time remains.
 */
package app.tordazo.ksong.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VideoAccess {

    @Expose
    @SerializedName("allow_video")
    public boolean allowVideo; // 是否允许开启房间视频功能

    @Expose
    @SerializedName("consume_video_tickets")
    public int consumeVideoTickets; // 本次开启视频功能消耗的门票数

    @Expose
    @SerializedName("expire_in")
    public int expireIn; // 本次视频功能的剩余时长
}
