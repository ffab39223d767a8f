package tordazo.app.base.kpswitch;

/**
 * What a screen asks of its keyboard panel (an emoji or "more" panel below the input).
 */
public interface PanelContract {
    /**
     * Shows the panel at once, even while the keyboard is up.
     */
    void show();

    /**
     * True while the panel is visible on screen.
     */
    boolean isVisible();

    /**
     * True while the panel is visible, or asked to show and waiting for the keyboard to go.
     */
    boolean isPanelShowing();
}
