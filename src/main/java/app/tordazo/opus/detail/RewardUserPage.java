/*
 * Gson model of one page of rewarding users, together with the total field sent alongside the
 * list.
 */
package app.tordazo.opus.detail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RewardUserPage {

    @Expose
    @SerializedName("list")
    public List<RewardUser> list;

    @Expose
    @SerializedName("total")
    public long total;
}
