/*
 * A ResultMessage variant that reports type code 8, a code no other message class here uses.
 */
package app.tordazo.ksong.bean;

public class ControlMessage extends ResultMessage {

    @Override
    public int getType() {
        return 8;
    }
}
