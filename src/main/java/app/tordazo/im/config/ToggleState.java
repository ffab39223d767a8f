/*
 * Public mutable pair of a visibility flag and an integer priority.
 */
package app.tordazo.im.config;

public class ToggleState {
    public ToggleState(boolean s, int l) { this.visible = s; this.priority = l; }
    public boolean visible;
    public int priority;
}
