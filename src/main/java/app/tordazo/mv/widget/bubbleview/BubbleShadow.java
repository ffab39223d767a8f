package app.tordazo.mv.widget.bubbleview;

/**
 * The glow drawn around a subtitle's text.
 */
public class BubbleShadow {

    /**
     * Blur radius in pixels.
     */
    private int blur;

    public void setBlur(int blur) {
        this.blur = blur;
    }

    public int getBlur() {
        return blur;
    }
}
