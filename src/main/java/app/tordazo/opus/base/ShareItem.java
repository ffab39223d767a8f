/*
 * Plain holder that pairs a share target's name with its icon and label resource ids.
 */
package app.tordazo.opus.base;

public class ShareItem {

    public String name;
    public int iconRes;
    public int textRes;

    public ShareItem(String name, int iconRes, int textRes) {
        this.name = name;
        this.iconRes = iconRes;
        this.textRes = textRes;
    }

}
