/*
 * Gson model for the egg machine settings: flags and counts for knocking eggs and for the advanced
 * egg, the user's hammers and points, rule and bonus lists, and a theme string.
 */
package app.tordazo.ksong.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EggSettings
{
    @Expose @SerializedName("openKnockEgg")
    public boolean openKnockEgg;
    @Expose @SerializedName("knockEggCount")
    public int knockEggCount;

    // 变身砸蛋：需要锤子的数量
    @Expose @SerializedName("numToAdvancedEgg")
    public int numToAdvancedEgg;

    // 变身砸蛋：是否已变身
    @Expose @SerializedName("advancedEgg")
    public boolean advancedEgg;

    // 变身砸蛋：时长
    @Expose @SerializedName("advancedEggTTL")
    public int advancedEggTtl;
    /**
     * The JSON keys spell TTL in capitals, while the Java names do not.
     */
    @Expose @SerializedName("advancedEggTotalTTL")
    public int advancedEggTotalTtl;

    // 当前锤子数量
    @Expose @SerializedName("myHammer")
    public int myHammer;
    // 积分
    @Expose @SerializedName("myPoint")
    public long myPoint;
    // 单个锤子价格（积分）
    @Expose @SerializedName("hammerPrice")
    public int hammerPrice;

    /**
     * Lists stay null when their key is absent from the JSON.
     */
    @Expose @SerializedName("rules")
    public List<EggMachineInfo.EggRule> rules;

    @Expose @SerializedName("bonusList")
    public List<EggMachineInfo.BonusItem> bonusList;
    @Expose @SerializedName("advancedBonusList")
    public List<EggMachineInfo.BonusItem> advancedBonusList;

    @Expose @SerializedName("theme")
    public String theme;
}
