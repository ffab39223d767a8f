/*
 * Serializable emoji ready for display: a bitmap with its filter text, a VIP flag and a pixel
 * size. A new instance starts square at DEFAULT_SIZE until setWidth or setHeight changes it.
 */
package app.tordazo.common.face;

import android.graphics.Bitmap;

import tordazo.app.base.util.DensityUtil;

import java.io.Serializable;

public class Emoji implements Serializable {
    /**
     * Computed once, when the class loads, from DensityUtil.dp2px(32); EmojiProvider also uses it
     * for asset sizes.
     */
    public static final int DEFAULT_SIZE = DensityUtil.dp2px(32);

    private String desc;
    private String filter;
    private boolean isVip;
    private Bitmap icon;
    private int width;
    private int height;

    public Emoji() {
        height = width = DEFAULT_SIZE;
    }

    public String getFilter() {
        return filter;
    }

    public int getHeight() {
        return height;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public int getWidth() {
        return width;
    }

    public boolean isVip() {
        return isVip;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public void setVip(boolean vip) {
        isVip = vip;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
