/*
 * Outcome of sending a gift: sender and receiver uids, which gift and how many, then the sender's
 * remaining points, coins and count of that gift, plus a lucky-gift string. Every field maps to
 * the JSON key with the same name.
 */
package app.tordazo.ksong.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GiftTransaction {

    @Expose
    @SerializedName("uid")
    public long uid; // 打赏方uid

    @Expose
    @SerializedName("toUid")
    public long toUid; // 主播uid

    @Expose
    @SerializedName("giftId")
    public long giftId; // 礼物id

    @Expose
    @SerializedName("giftQty")
    public int giftQty; // 礼物数量

    @Expose
    @SerializedName("pointRemain")
    public long pointRemain; // 打赏方的点数余额

    @Expose
    @SerializedName("coinRemain")
    public long coinRemain; // 金币余额

    @Expose
    @SerializedName("giftRemain")
    public int giftRemain; // 礼物剩余个数

    @Expose
    @SerializedName("luckyGift")
    public String luckyGift;
}
