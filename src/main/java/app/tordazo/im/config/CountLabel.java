/*
 * Public mutable pair of a count and a text label.
 */
package app.tordazo.im.config;

public class CountLabel {
    public CountLabel(int c, String l) { this.count = c; this.label = l; }
    public int count;
    public String label;
}
