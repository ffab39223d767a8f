/*
 * Describes the egg-smash feature for the current user: whether it is on, the user's remaining
 * smashes and points, the rules, and two prize lists, normal and advanced. Each prize is a
 * BonusItem, and EggResult reuses that type to report the prize actually won.
 */
package app.tordazo.ksong.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 砸蛋信息
 */

public class EggMachineInfo {

    @Expose
    @SerializedName("openEggMachine")
    public boolean openEggMachine; // 砸蛋功能是否开启

    @Expose
    @SerializedName("myEgg")
    public long myEgg; // 我的砸蛋次数

    @Expose
    @SerializedName("myPoint")
    public long myPoint; // 我的点数

    @Expose
    @SerializedName("rules")
    public List<EggRule> rules; // 砸蛋规则

    @Expose
    @SerializedName("bonusList")
    public List<BonusItem> bonusList; // 奖励列表

    @Expose
    @SerializedName("advancedBonusList")
    public List<BonusItem> advancedBonusList; // 高级奖励列表

    /**
     * One rule kept as a title and body text, exactly as read from JSON.
     */
    public static class EggRule {
        @Expose
        @SerializedName("title")
        public String title;

        @Expose
        @SerializedName("content")
        public String content;
    }

    public static class BonusItem {

        /**
         * Stored as read from JSON. Nothing in this class uses it to pick a prize.
         */
        @Expose
        @SerializedName("weight")
        public int weight;

        /**
         * A String here, unlike the int type code in GiftItem.
         */
        @Expose
        @SerializedName("type")
        public String type;

        @Expose
        @SerializedName("name")
        public String name;

        @Expose
        @SerializedName("giftId")
        public long giftId;

        @Expose
        @SerializedName("qty")
        public int qty;

        @Expose
        @SerializedName("icon")
        public String icon;
    }
}
