/*
 * A Message2 that returns its public text field as the content and reports type code 5.
 * SystemTextMessage extends it.
 */
package app.tordazo.ksong.bean;

public class NoticeMessage extends Message2 {

    public String text;

    @Override
    public String getContent() {
        return text;
    }

    @Override
    public int getType() {
        return 5;
    }
}
