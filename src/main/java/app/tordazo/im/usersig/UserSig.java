/*
 * Gson model of the IM credentials record (app id, user id, token, expiry); isExpired treats
 * expiredTimes as epoch milliseconds, so a value of 0 reads as expired.
 */
package app.tordazo.im.usersig;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserSig {
    @Expose
    @SerializedName("appid")
    public int appId;
    @Expose
    @SerializedName("userid")
    public String userId;
    @Expose
    @SerializedName("token")
    public String token;
    @Expose
    @SerializedName("expiredTimes")
    public long expiredTimes;

    public boolean isExpired(){
        return System.currentTimeMillis() > expiredTimes;
    }
}
