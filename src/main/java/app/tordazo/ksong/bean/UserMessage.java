/*
 * A Message2 with type code 2 whose getFrom returns the RoomMember set through setUser.
 */
package app.tordazo.ksong.bean;

public class UserMessage extends Message2 {

    private RoomMember user;

    @Override
    public RoomMember getFrom() {
        return user;
    }

    public void setUser(RoomMember user) {
        this.user = user;
    }

    @Override
    public int getType() {
        return 2;
    }
}
