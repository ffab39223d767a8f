/*
 * Carries one egg-smash event: who smashed, how many times, whether the advanced egg applies and
 * its time-to-live, plus a message.
 */
package app.tordazo.ksong.bean;

import app.tordazo.model.BaseUserInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EggKnockInfo {

    @Expose
    @SerializedName("fromUser")
    public BaseUserInfo fromUser;

    @Expose
    @SerializedName("knockEggCount")
    public int knockEggCount;

    @Expose
    @SerializedName("advancedEgg")
    public boolean advancedEgg;

    @Expose
    @SerializedName("advancedEggTTL")
    public int advancedEggTtl;

    @Expose
    @SerializedName("message")
    public String message;

    /**
     * Invalid when the sender is missing or its BaseUserInfo reports empty. The null check comes
     * first, so isEmpty is never called on null.
     */
    public boolean isInvalid() {
        return null == fromUser || fromUser.isEmpty();
    }
}
