/*
 * Gson model of the group data carried in an invitation, bound to the JSON keys named in each
 * @SerializedName. GroupInviteConfirmActivity reads its id, name, avatar URL and member count, and
 * @Expose marks every field for Gson setups that need the annotation.
 */
package app.tordazo.im.group.invite;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GroupInviteInfo {

    @Expose
    @SerializedName("id")
    public String groupId;

    @Expose
    @SerializedName("group_name")
    public String groupName;

    @Expose
    @SerializedName("avatar_url")
    public String avatarUrl;

    @Expose
    @SerializedName("group_intro")
    public String groupIntro;

    @Expose
    @SerializedName("group_notice")
    public String groupNotice;

    @Expose
    @SerializedName("group_owner")
    public String groupOwner;

    @Expose
    @SerializedName("group_type")
    public String groupType;

    @Expose
    @SerializedName("member_num")
    public long memberNum;

    /**
     * The JSON key is matched exactly as written, so a payload has to use this spelling for the
     * value to bind.
     */
    @Expose
    @SerializedName("max_memver_mun")
    public long maxMemberNum;

}
