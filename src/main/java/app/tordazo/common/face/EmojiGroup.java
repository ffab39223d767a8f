/*
 * One emoji group: a name, a tab icon path, a grid shape in columns and rows, a type code and VIP
 * and downloadable flags, plus the ordered list of its assets.
 */
package app.tordazo.common.face;

import java.util.ArrayList;

public class EmojiGroup {
    private String name;
    private String iconPath;
    /**
     * Created empty with the object, so addEmoji and getEmojis never see null.
     */
    private ArrayList<EmojiAsset> emojis = new ArrayList<>();
    /**
     * EmojiProvider uses 1 for the default group and 2 for the new group.
     */
    private int type;
    private int columns;
    /**
     * With EmojiProvider's 7 columns by 3 rows, a grid holds 21 cells.
     */
    private int rows;
    private boolean isDownloadable;
    private boolean isVip;

    public void addEmoji(EmojiAsset emoji) {
        emojis.add(emoji);
    }

    /**
     * Returns the live list, so callers' changes show up in the group.
     */
    public ArrayList<EmojiAsset> getEmojis() {
        return emojis;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getIconPath() {
        return iconPath;
    }

    public int getColumns() {
        return columns;
    }

    public int getRows() {
        return rows;
    }

    public boolean isVip() {
        return isVip;
    }

    public boolean isDownloadable() {
        return isDownloadable;
    }

    public void setVip(boolean vip) {
        isVip = vip;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public void setDownloadable(boolean downloadable) {
        isDownloadable = downloadable;
    }
}
