/*
 * Public mutable pair of an active flag and an integer level.
 */
package app.tordazo.im.config;

public class ToggleCounter {
    public ToggleCounter(boolean s, int l) { this.active = s; this.level = l; }
    public boolean active;
    public int level;
}
