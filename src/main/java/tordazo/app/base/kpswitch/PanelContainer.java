package tordazo.app.base.kpswitch;

/**
 * A panel whose height follows the soft keyboard. RootLayoutHelper finds the first one below its
 * root view and drives it while the keyboard comes and goes.
 */
public interface PanelContainer {
    /**
     * Locked while the keyboard is up: locking hides the panel, and a request to show it is held
     * back until the panel is unlocked, when it is carried out.
     */
    void setLocked(boolean locked);

    /**
     * Sets the panel height in pixels, normally the last keyboard height.
     */
    void setHeight(int height);

    /**
     * Reloads the stored keyboard height, for a panel that missed a keyboard change (for example one
     * seen on another screen).
     */
    void refresh();
}
