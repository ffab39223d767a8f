/*
 * One person who claimed a red packet: uid, nickname, avatar URL, points claimed and a type code,
 * each read from the JSON key of the same name.
 */
package app.tordazo.ksong.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PacketRecipient {

    @Expose
    @SerializedName("uid")
    public long uid; // 领取人uid

    @Expose
    @SerializedName("nickname")
    public String nickname; // 领取人昵称

    @Expose
    @SerializedName("avatarUrl")
    public String avatarUrl; // 领取人头像url

    @Expose
    @SerializedName("amount")
    public int amount; // 领取的红包点数

    @Expose
    @SerializedName("type")
    public int type; // 领取红包类型
}
