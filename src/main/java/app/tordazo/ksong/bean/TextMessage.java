/*
 * A Message2 with type code 1 that returns its text, set through setText, as the title rather than
 * as the content.
 */
package app.tordazo.ksong.bean;

public class TextMessage extends Message2 {

    private String text;

    @Override
    public String getTitle() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public int getType() {
        return 1;
    }
}
