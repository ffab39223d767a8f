/*
 * Pairs a chat text with the RoomMember who sent it, read by Gson from the keys "fromUser" and
 * "message".
 */
package app.tordazo.ksong.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChatMessage {

    @Expose
    @SerializedName("fromUser")
    public RoomMember fromUser;

    @Expose
    @SerializedName("message")
    public String message;
}
