/*
 * Plain Gson data holder for one conversation entry, with each exposed field mapped to a
 * snake_case JSON key such as conversation_id.
 */
package app.tordazo.im.base;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ConversationDto {
    @Expose
    @SerializedName("is_group")
    public boolean isGroup;

    @Expose
    @SerializedName("conversation_id")
    public String conversationId;

    @Expose
    @SerializedName("avatar_url")
    public String avatarUrl;

    @Expose
    @SerializedName("name")
    public String name;
}
