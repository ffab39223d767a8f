/*
 * Base of the room message types. getType is its only abstract method, and every other getter
 * returns null or 0 unless a subclass overrides it, so each subclass overrides only the data it
 * carries.
 */
package app.tordazo.ksong.bean;

public abstract class Message2
{
    public RoomMember getFrom()
    {
        return null;
    }

    /**
     * 等级消息可能包含此内容
     */
    public GiftMessage getLevel()
    {
        return null;
    }

    public int getResult()
    {
        return 0;
    }

    public String getTitle()
    {
        return null;
    }

    public RedPacketInfo getExtra()
    {
        return null;
    }

    public String getContent()
    {
        return null;
    }

    public int getId()
    {
        return 0;
    }

    public abstract int getType();
}
