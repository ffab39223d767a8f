package app.tordazo.mv.widget.bubbleview;

/**
 * A subtitle bubble's content: its text and its style.
 */
public class BubbleParams {

    public String text;
    /**
     * The style; null draws white text without a shadow.
     */
    public BubbleAddListener addListener;

    public static BubbleParams create(String text) {
        BubbleParams params = new BubbleParams();
        params.text = text;
        return params;
    }
}
