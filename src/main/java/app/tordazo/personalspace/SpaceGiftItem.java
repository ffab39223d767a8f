/*
 * Adapts one received-gift entry, a GiftItem plus its quantity, to SpaceItem. Name and image are
 * read from gift, so gift must be non-null before a grid binds the item.
 */
package app.tordazo.personalspace;

import app.tordazo.ksong.bean.GiftItem;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SpaceGiftItem implements SpaceItem {
    @Expose
    @SerializedName("gift")
    public GiftItem gift;

    @Expose
    @SerializedName("giftQty")
    public long giftQty;

    public int type = 3;

    @Override
    public int getType() {
        return type;
    }

    @Override
    public String getName() {
        return gift.name;
    }

    @Override
    public String getImage() {
        return gift.icon;
    }

    @Override
    public long getEndTime() {
        return 0;
    }

    @Override
    public long getCount() {
        return giftQty;
    }
}
