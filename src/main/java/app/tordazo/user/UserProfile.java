/*
 * Gson model of a user profile: the member record, friend and follower counts, a followed flag,
 * and a room id. isGuest treats a missing or empty member record as a guest.
 */
package app.tordazo.user;

import app.tordazo.ksong.bean.RoomMember;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserProfile {
    @SerializedName("user")
    @Expose()
    public RoomMember user;

    @SerializedName("friend_count")
    @Expose()
    public int friendCount;

    @SerializedName("follower_count")
    @Expose()
    public int followerCount;

    @SerializedName("followed")
    @Expose()
    public boolean followed;

    @SerializedName("room_id")
    @Expose()
    public long roomId;

    public boolean isGuest() {
        return user == null || user.isEmpty();
    }
}
