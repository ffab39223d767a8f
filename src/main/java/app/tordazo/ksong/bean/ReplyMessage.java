/*
 * Message of type 9 whose sender is set through setFrom and is not parsed from JSON.
 */
package app.tordazo.ksong.bean;

public class ReplyMessage extends Message2 {

    private RoomMember from;

    @Override
    public RoomMember getFrom() {
        return from;
    }

    public void setFrom(RoomMember from) {
        this.from = from;
    }

    @Override
    public int getType() {
        return 9;
    }
}
