/*
 * Metadata for one emoji image in the app's assets: its asset path, display name, pixel size and a
 * "new" flag. EmojiProvider fills it in.
 */
package app.tordazo.common.face;

public class EmojiAsset {
    private String path;
    private String name;
    private int width;
    private int height;
    /**
     * EmojiProvider sets this true only for entries of the "emoji_new" group.
     */
    private boolean isNew;

    public String getPath() {
        return path;
    }

    public int getHeight() {
        return height;
    }

    public String getName() {
        return name;
    }

    public int getWidth() {
        return width;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setLoadable(boolean b) {

    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }
}
