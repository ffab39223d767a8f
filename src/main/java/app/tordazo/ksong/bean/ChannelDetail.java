/*
 * Bundles one channel's info with the viewer's membership flag, its owner and its member list.
 * Owner and members are RoomMember objects, so each carries a uid, a role and a score.
 */
package app.tordazo.ksong.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChannelDetail {

    @Expose
    @SerializedName("channel")
    public ChannelInfo channel; // 频道信息

    @Expose
    @SerializedName("is_member")
    public boolean isMember; // 是否是频道成员

    @Expose
    @SerializedName("owner")
    public RoomMember owner; // 房主

    @Expose
    @SerializedName("members")
    public List<RoomMember> members; // 成员列表

}
