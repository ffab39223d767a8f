/*
 * A NoticeMessage that keeps its text as the content but reports type code 11 instead of 5.
 */
package app.tordazo.ksong.bean;

public class SystemTextMessage extends NoticeMessage {

    @Override
    public int getType() {
        return 11;
    }
}
