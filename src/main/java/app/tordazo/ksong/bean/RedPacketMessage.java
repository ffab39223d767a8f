/*
 * A Message2 with type code 4 whose extra payload is a RedPacketInfo set through setRedPacket.
 * Until that call, getExtra returns null.
 */
package app.tordazo.ksong.bean;

public class RedPacketMessage extends Message2 {

    private RedPacketInfo redPacket;

    @Override
    public RedPacketInfo getExtra() {
        return redPacket;
    }

    public void setRedPacket(RedPacketInfo redPacket) {
        this.redPacket = redPacket;
    }

    @Override
    public int getType() {
        return 4;
    }
}
