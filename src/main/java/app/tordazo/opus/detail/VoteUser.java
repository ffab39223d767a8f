/*
 * Gson model of one voter. Unlike the other fields, status has no Gson annotations, and the vote
 * adapter treats status 1 as the vote prompt row.
 */
package app.tordazo.opus.detail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VoteUser {
    @Expose
    @SerializedName("uid")
    public long uid;

    @Expose
    @SerializedName("nickname")
    public String nickname;

    @Expose
    @SerializedName("avatar_url")
    public String avatarUrl;

    public int status;
}
