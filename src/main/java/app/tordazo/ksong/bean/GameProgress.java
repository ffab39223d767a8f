/*
 * Progress of an in-room game toward a target value, with an auto-start flag and URLs for the game
 * page and its icon. The class only stores these values; nothing here compares progress with
 * target.
 */
package app.tordazo.ksong.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GameProgress {

    @Expose
    @SerializedName("progress")
    public int progress; // 游戏进度

    @Expose
    @SerializedName("target")
    public int target; // 目标值

    @Expose
    @SerializedName("autoStart")
    public boolean autoStart; // 是否自动开始

    @Expose
    @SerializedName("gameLink")
    public String gameLink; // 游戏链接url

    @Expose
    @SerializedName("gameIcon")
    public String gameIcon; // 游戏图标url
}
