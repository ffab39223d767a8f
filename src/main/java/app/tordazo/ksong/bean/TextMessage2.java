/*
 * Text message of type 3 parsed from JSON with a sender, content and a public flag; subclasses
 * such as HammerMessage reuse these fields.
 */
package app.tordazo.ksong.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TextMessage2 extends Message2 {

    @Expose @SerializedName("from")
    public RoomMember from;

    @Expose @SerializedName("content")
    public String content;

    @Expose @SerializedName("is_public")
    public boolean isPublic;

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public RoomMember getFrom() {
        return from;
    }

    /**
     * Returns true when there is no sender or the sender is empty, and false otherwise.
     */
    public boolean isSenderVisible()
    {
        return from == null || from.isEmpty();
    }

    @Override
    public int getType() {
        return 3;
    }
}
