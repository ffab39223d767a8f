/*
 * Gson model of one friend-circle comment; ctime is in seconds, and reply_to holds the user being
 * answered and is null for a plain comment.
 */
package app.tordazo.friendcircle.comment;

import app.tordazo.model.BaseUserInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FriendCircleComment {
    @Expose
    @SerializedName(value = "id")
    public long commentId;
    @Expose
    @SerializedName(value = "ctime")
    public long createTime;
    @Expose
    @SerializedName(value = "user")
    public BaseUserInfo user;
    @Expose
    @SerializedName(value = "content")
    public String content;
    @Expose
    @SerializedName(value = "reply_to")
    public BaseUserInfo replyTo;
}
