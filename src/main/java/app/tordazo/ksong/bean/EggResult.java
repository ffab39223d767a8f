/*
 * Result of one smash request: the user's updated smash count and points, the number of smashes
 * done and the prize won, given as an EggMachineInfo.BonusItem.
 */
package app.tordazo.ksong.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 砸蛋结果
 */

public class EggResult {

    @Expose
    @SerializedName("myEgg")
    public long myEgg; // 我的砸蛋次数

    @Expose
    @SerializedName("myPoint")
    public long myPoint; // 我的点数

    @Expose
    @SerializedName("number")
    public int number; // 砸蛋次数

    @Expose
    @SerializedName("bonus")
    public EggMachineInfo.BonusItem bonus; // 奖励信息
}
