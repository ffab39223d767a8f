/*
 * Holds six room leaderboards, wealth and charm for day, week and month, each a list of RoomMember
 * whose score field carries the ranking value. A list stays null when its key is absent from the
 * JSON.
 */
package app.tordazo.ksong.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RoomRankings {

    @Expose
    @SerializedName("room_wealth_day")
    public List<RoomMember> roomWealthDay; // 当前房间当日财富榜

    @Expose
    @SerializedName("room_wealth_week")
    public List<RoomMember> roomWealthWeek; // 当前房间当周财富榜

    @Expose
    @SerializedName("room_wealth_month")
    public List<RoomMember> roomWealthMonth; // 当前房间当月财富榜

    @Expose
    @SerializedName("room_charm_day")
    public List<RoomMember> roomCharmDay; // 当前房间当日魅力榜

    @Expose
    @SerializedName("room_charm_week")
    public List<RoomMember> roomCharmWeek; // 当前房间当周魅力榜

    @Expose
    @SerializedName("room_charm_month")
    public List<RoomMember> roomCharmMonth; // 当前房间当月魅力榜
}
