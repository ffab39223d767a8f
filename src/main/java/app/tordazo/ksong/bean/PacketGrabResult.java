/*
 * What one user received from grabbing a red packet: packet id, sender uid, room id, sender
 * nickname and avatar, points grabbed and a type code. Field names match their JSON keys one to
 * one.
 */
package app.tordazo.ksong.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PacketGrabResult {

    @Expose
    @SerializedName("packetId")
    public String packetId; // 红包ID

    @Expose
    @SerializedName("uid")
    public long uid; // 发红包人uid

    @Expose
    @SerializedName("roomId")
    public long roomId; // 发红包所在的房间id

    @Expose
    @SerializedName("packetNickname")
    public String packetNickname; // 发包人昵称

    @Expose
    @SerializedName("packetAvatarUrl")
    public String packetAvatarUrl; // 发包人头像url

    @Expose
    @SerializedName("amount")
    public int amount; // 抢到的红包点数

    @Expose
    @SerializedName("type")
    public int type; // 类型
}
