package app.tordazo.ksong.bean;

import app.tordazo.model.BaseUserInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Records that one user sent another a gift, with a quantity.
 */
public class GiftMessage {

    @Expose
    @SerializedName("fromUser")
    public BaseUserInfo fromUser; // 打赏用户

    @Expose
    @SerializedName("toUser")
    public BaseUserInfo toUser; // 主播

    @Expose
    @SerializedName("gift")
    public GiftItem gift;

    @Expose
    @SerializedName("giftQty")
    public int giftQty;

    /**
     * Invalid if either user or the gift is missing or empty. Each null check sits before its
     * isEmpty call, so the chain of || stops before any null is used.
     */
    public boolean isInvalid() {
        return null == fromUser || fromUser.isEmpty() ||
                null == toUser || toUser.isEmpty() ||
                null == gift || gift.isEmpty();
    }
}
