package app.tordazo.mv.widget.bubbleview;

/**
 * The style ColorDialog confirms for a new subtitle: its text colour and shadow.
 */
public class BubbleAddListener {

    private int color;
    private BubbleShadow shadow;

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setShadow(BubbleShadow shadow) {
        this.shadow = shadow;
    }

    /**
     * Null when no shadow was set.
     */
    public BubbleShadow getShadow() {
        return shadow;
    }
}
