/*
 * Message of type 7 parsed from JSON with an id, a result code and the sending member, each
 * returned through the matching Message2 getter.
 */
package app.tordazo.ksong.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResultMessage extends Message2
{
    @Expose @SerializedName("id")
    public int id;

    @Expose @SerializedName("result")
    public int result;

    @Expose @SerializedName("fromUser")
    public RoomMember fromUser;

    @Override
    public int getId()
    {
        return id;
    }

    @Override
    public int getResult()
    {
        return result;
    }

    @Override
    public RoomMember getFrom()
    {
        return fromUser;
    }

    @Override
    public int getType()
    {
        return 7;
    }
}
