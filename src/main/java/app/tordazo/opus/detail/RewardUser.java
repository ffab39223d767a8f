/*
 * Gson model of one rewarding user, read from uid, nickname, avatar_url and score; the reward list
 * shows its avatar and formatted score.
 */
package app.tordazo.opus.detail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RewardUser {

    @Expose
    @SerializedName("uid")
    public long uid;

    @Expose
    @SerializedName("nickname")
    public String nickname;

    @Expose
    @SerializedName("avatar_url")
    public String avatarUrl;

    @Expose
    @SerializedName("score")
    public long score;
}
