/*
 * Describes a chat room as read from JSON: ids, display text and images, capacity and online
 * count, privacy, theme, level, owner and red-packet count. An id of 0 marks the object as empty,
 * and RtcRoom.isInvalid relies on that.
 */
package app.tordazo.ksong.bean;

import app.tordazo.model.BaseUserInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChannelInfo {

    @Expose
    @SerializedName("id")
    public long id;

    /**
     * A second numeric id kept beside id. isEmpty looks only at id.
     */
    @Expose
    @SerializedName("short_id")
    public long shortId;

    @Expose
    @SerializedName("name")
    public String name; // 聊天室名字

    @Expose
    @SerializedName("intro")
    public String intro; // 介绍

    @Expose
    @SerializedName("thumbnail_url")
    public String thumbnailUrl; // 头像

    @Expose
    @SerializedName("max_users")
    public int maxUsers; // 最大人数

    @Expose
    @SerializedName("privacy")
    public int privacy; // 隐私性

    @Expose
    @SerializedName("online_users")
    public int onlineUsers; // 在线人数

    @Expose
    @SerializedName("border_url")
    public String borderUrl; // 房间头像框

    @Expose
    @SerializedName("is_my_family")
    public boolean isMyFamily; //是否是我家族成员

    @Expose
    @SerializedName("theme")
    public int theme; // 主题

    @Expose
    @SerializedName("owner")
    public BaseUserInfo owner; // 房间拥有者

    @Expose
    @SerializedName("level")
    public int level; // 房间等级

    @Expose
    @SerializedName("packets")
    public int packets; //房间红包数量

    /**
     * True when id is 0. That is the case for an object Gson built from JSON with no "id" key, and
     * for one made with the default constructor.
     */
    public boolean isEmpty() {
        return 0 == id;
    }
}
