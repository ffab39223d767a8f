/*
 * Holds one user's profile, wealth and charm levels, wallet and VIP state, each field read from a
 * JSON key named by its Gson SerializedName annotation. copyFromDetail fills an instance from a
 * UserInfo detail object by first calling copyBasicFields on its base block and then copying
 * wallet, the two level blocks, VIP and paying-user fields. Identity rests on userId alone: equals
 * and hashCode compare only it, and isEmpty treats an id of 0 as no user.
 */
package app.tordazo.model;

import androidx.annotation.StringRes;

import app.tordazo.R;
import app.tordazo.personalspace.SpaceBadgeItem;
import app.tordazo.user.LevelInfo;
import app.tordazo.user.UserInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

public class BaseUserInfo {

    @SerializedName("id")
    @Expose
    public long userId;

    @SerializedName("short_id")
    @Expose
    public long shortId;

    @SerializedName("nickname")
    @Expose
    public String nickname;

    @SerializedName("gender")
    @Expose
    public int gender;

    @SerializedName("age")
    @Expose
    public int age;

    @SerializedName("avatar_url")
    @Expose
    public String avatarUrl;

    @SerializedName("signature")
    @Expose
    public String signature;

    @SerializedName("wealth_points")
    @Expose
    public long wealthPoints;

    @SerializedName("wealth_level")
    @Expose
    public int wealthLevel;

    @SerializedName("charm_points")
    @Expose
    public long charmPoints;

    @SerializedName("charm_level")
    @Expose
    public int charmLevel;

    @SerializedName("is_vip")
    @Expose
    public boolean isVip;

    @SerializedName("vip_end_time")
    @Expose
    public long vipEndTime;

    @SerializedName("medals")
    @Expose
    public List<SpaceBadgeItem> medals;

    @SerializedName("disable_room_location")
    @Expose
    public boolean disableRoomLocation;

    @SerializedName("point")
    @Expose
    public long point;

    @SerializedName("coin")
    @Expose
    public long coin;

    @SerializedName("wealth_exp_up")
    @Expose
    public int wealthExpUp;

    @SerializedName("wealth_title")
    @Expose
    public String wealthTitle;

    @SerializedName("charm_exp_up")
    @Expose
    public int charmExpUp;

    @SerializedName("charm_title")
    @Expose
    public String charmTitle;

    @SerializedName("is_pay_user")
    @Expose
    public boolean isPayUser;

    /**
     * Copies only nickname, gender, age, avatar, signature and medals, leaving ids, levels, wallet
     * and VIP fields of dest as they were. The medal list is assigned by reference, so both
     * objects then share one list.
     */
    public static void copyBasicFields(BaseUserInfo dest, BaseUserInfo src) {
        dest.nickname = src.nickname;
        dest.gender = src.gender;
        dest.age = src.age;
        dest.avatarUrl = src.avatarUrl;
        dest.signature = src.signature;

        dest.medals = src.medals;
    }

    /**
     * src.base, src.wealth and src.charm are dereferenced without checks, so each must be non-null
     * or this throws. The exp value of each LevelInfo becomes the matching points field, and
     * dest.userId and shortId are not touched.
     */
    public static void copyFromDetail(BaseUserInfo dest, UserInfo src) {
        copyBasicFields(dest, src.base);

        dest.point = src.point;
        dest.coin = src.coin;

        LevelInfo level = src.wealth;

        dest.wealthLevel = level.level;
        dest.wealthTitle = level.title;
        dest.wealthExpUp = level.expUp;
        dest.wealthPoints = level.exp;

        level = src.charm;
        dest.charmLevel = level.level;
        dest.charmTitle = level.title;
        dest.charmExpUp = level.expUp;
        dest.charmPoints = level.exp;

        dest.isVip = src.vip;
        dest.vipEndTime = src.vipEndTime;

        dest.isPayUser = src.payUser;
    }

    /**
     * Only gender 1 maps to the male label; every other value, including 0, gets the female label.
     */
    @StringRes
    public int getGenderLabelRes() {
        return (1 == gender) ? R.string.public_sex_male : R.string.public_sex_female;
    }

    /**
     * Returns the first medal whose type matches, skipping null entries. It returns null when the
     * list is null or nothing matches.
     */
    public SpaceBadgeItem findMedal(int type) {
        if (null == medals) {
            return null;
        }
        for (SpaceBadgeItem item : medals) {
            if (null != item && item.type == type) {
                return item;
            }
        }
        return null;
    }

    /**
     * An id of 0 marks an unfilled user.
     */
    public boolean isEmpty() {
        return 0 == userId;
    }

    /**
     * Two objects with the same userId are equal even if their nicknames or levels differ. The
     * exact-class check means a subclass instance never equals a plain BaseUserInfo.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (null == obj || getClass() != obj.getClass()) {
            return false;
        }

        BaseUserInfo user = (BaseUserInfo) obj;

        return userId == user.userId;
    }

    /**
     * Hashes the single field that equals compares, so equal objects land in the same hash bucket.
     */
    @Override
    public int hashCode() {
        return Objects.hash(userId);
    }

    /**
     * Medals and coin are not included in this text.
     */
    @Override
    public String toString() {
        return "BaseUserInfo{" + "id=" + userId + ", shortId='" + shortId + '\'' + ", nickName='" + nickname
                + '\'' + ", gender=" + gender + ", age=" + age + ", avatarUrl='" + avatarUrl + '\''
                + ", signature='" + signature + '\'' + ", wealthPoints=" + wealthPoints + ", wealthLevel="
                + wealthLevel + ", charmPoints=" + charmPoints + ", charmLevel=" + charmLevel + ", isVip="
                + isVip + ", vipEndTime=" + vipEndTime + ", disableRoomLocation=" + disableRoomLocation
                + ", point=" + point + ", wealthExpUp=" + wealthExpUp + ", wealthTitle='" + wealthTitle
                + '\'' + ", charmExpUp=" + charmExpUp + ", charmTitle='" + charmTitle + '\''
                + ", isPayUser=" + isPayUser + '}';
    }
}
