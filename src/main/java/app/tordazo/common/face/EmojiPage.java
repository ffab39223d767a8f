/*
 * One page of emojis for display: the Emoji list, a thumbnail, the page's index, its grid rows and
 * columns, and a loaded flag. The list is null until setEmojis, and loaded stays false until
 * setLoaded(true).
 */
package app.tordazo.common.face;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class EmojiPage {
    private ArrayList<Emoji> emojis;
    private Bitmap thumbnail;
    private int pageIndex;
    private int rows;
    private int columns;
    private boolean loaded;

    public ArrayList<Emoji> getEmojis() {
        return emojis;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getRows() {
        return rows;
    }

    public int getColumns() {
        return columns;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * Keeps the given list itself, so later changes to it are seen by the page.
     */
    public void setEmojis(ArrayList<Emoji> emojis) {
        this.emojis = emojis;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public void setLabel(String emptyLabel) {

    }

    public void setCompact(boolean b) {
    }
}
