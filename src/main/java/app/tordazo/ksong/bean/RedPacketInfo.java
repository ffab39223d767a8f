/*
 * Describes a red packet posted in a room: its id, sender uid and room, total points, packet count
 * and how many remain, public-screen text and sender profile data.
 */
package app.tordazo.ksong.bean;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RedPacketInfo {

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
    @SerializedName("point")
    public int point; // 打赏点数

    @Expose
    @SerializedName("num")
    public int num; // 红包个数

    @Expose
    @SerializedName("remain")
    public int remain; // 剩余红包个数

    @Expose
    @SerializedName("message")
    public String message; // 公屏文字

    @Expose
    @SerializedName("nickname")
    public String nickname; // 发包人昵称

    @Expose
    @SerializedName("avatarUrl")
    public String avatarUrl; // 发包人头像url

    @Expose
    @SerializedName("wealth_level")
    public int wealthLevel; // 发包人财富等级

    /**
     * Invalid when the packet id is null or empty, or when the sender uid or room id is 0. Those
     * are the values these fields hold when their keys are absent from the JSON.
     */
    public boolean isInvalid() {
        return TextUtils.isEmpty(packetId) || 0 == uid || 0 == roomId;
    }
}
