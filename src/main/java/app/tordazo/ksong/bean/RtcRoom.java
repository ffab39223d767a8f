/*
 * Holds what is needed to join a room's real-time channel: app id, channel name and token, plus
 * the room's ChannelInfo, the mic seat limit, a membership flag and the users present.
 */
package app.tordazo.ksong.bean;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RtcRoom {

    @Expose
    @SerializedName("rtc_appid")
    public String rtcAppId; // RTC的app id

    @Expose
    @SerializedName("rtc_channel")
    public String rtcChannel; // RTC的频道名

    @Expose
    @SerializedName("rtc_token")
    public String rtcToken; // RTC的token

    @Expose
    @SerializedName("info")
    public ChannelInfo info; // 房间信息

    @Expose
    @SerializedName("max_mic_users")
    public int maxMicUsers; // 最大连麦用户数

    @Expose
    @SerializedName("is_member")
    public boolean isMember; // 当前用户是否是该房间成员

    @Expose
    @SerializedName("users")
    public List<RoomMember> users; // 房间内用户

    /**
     * Invalid when any of the three connection strings is null or empty, when the room info is
     * null or has id 0, or when the user list is null or empty.
     */
    public boolean isInvalid() {
        return TextUtils.isEmpty(rtcAppId) || TextUtils.isEmpty(rtcChannel) ||
                TextUtils.isEmpty(rtcToken) || null == info || info.isEmpty() ||
                null == users || users.isEmpty();
    }
}
