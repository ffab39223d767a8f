package app.tordazo.ksong.bean;

/**
 * Plain holder with no Gson annotations. Fields start at false, 0 and null.
 */
public class SendInfo
{
    /** The seat is locked. */
    public boolean flagB;
    /** The seat's user is muted. */
    public boolean flagC;
    /** The seat's user is speaking: volume above 0 in the last report. */
    public boolean flagE;
    public int count;
    public RoomMember from;
}
