/*
 * A BaseUserInfo with room-specific data added: uid, anonymous flag, role and leaderboard score,
 * the score kept as a string.
 */
package app.tordazo.ksong.bean;

import app.tordazo.model.BaseUserInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RoomMember extends BaseUserInfo {

    @Expose
    @SerializedName("uid")
    public long uid;

    @Expose
    @SerializedName("is_anonymous")
    public boolean isAnonymous; // 是否是匿名用户

    @Expose
    @SerializedName("role")
    public int role; // 角色

    @Expose
    @SerializedName("score")
    public String score; // 排行榜上的分数

    public long joinedAt; // 加入房间时间
}
