package app.tordazo.ksong.bean;

/**
 * Plain holder with no Gson annotations. Fields start at false, 0 and null.
 */
public class SendInfo
{
    public boolean received;
    public boolean toSelf;
    public boolean enabled;
    public int count;
    public RoomMember from;
}
