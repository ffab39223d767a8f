/*
 * Gson model of one level track: the level number, its title, and two experience values. UserInfo
 * uses it for both charm and wealth.
 */
package app.tordazo.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LevelInfo {
    @SerializedName("level")
    @Expose
    public int level;
    @SerializedName("title")
    @Expose
    public String title;
    @SerializedName("expUp")
    @Expose
    public int expUp;
    @SerializedName("exp")
    @Expose
    public int exp;
}
