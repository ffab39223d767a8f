/*
 * Holds one medal or title entry mapped by Gson from the server's field names and offers it to the
 * grids through SpaceItem. Two instances are equal when their ids match, whatever their other
 * fields hold, and hashCode uses the same id so the two stay consistent in sets and maps.
 */
package app.tordazo.personalspace;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class SpaceBadgeItem implements SpaceItem {
    @Expose
    @SerializedName("id")
    public long id;

    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("image")
    public String image;

    @Expose
    @SerializedName("resource")
    public String resource;

    @Expose
    @SerializedName("type")
    public int type;

    @Expose
    @SerializedName("isDefault")
    public boolean isDefault;

    @Expose
    @SerializedName("status")
    public int status;

    @Expose
    @SerializedName("title")
    public String title;

    @Expose
    @SerializedName("endTime")
    public long endTime;


    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getImage() {
        return image;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    @Override
    public long getCount() {
        // Badges carry no count, so the SpaceItem count is always 0.
        return 0;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing exact classes means a subclass instance never equals a SpaceBadgeItem.
        if (null == o || SpaceBadgeItem.class != o.getClass()) return false;
        SpaceBadgeItem that = (SpaceBadgeItem) o;
        return id == that.id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
