/*
 * Unread count with a hint text, starting at zero and a non-null empty hint.
 */
package app.tordazo.im.message;

public class UnreadInfo {
    public int count = 0;

    public String hint = "";
}
