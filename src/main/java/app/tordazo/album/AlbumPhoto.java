/*
 * Album photo record that Gson fills from the album response; it is also used as the grid's
 * add-photo placeholder. Ordering puts higher ids first, and equality compares id and url.
 */
package app.tordazo.album;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class AlbumPhoto implements Comparable<AlbumPhoto> {
    @SerializedName("id")
    @Expose
    public long id;

    @SerializedName("creator")
    @Expose
    public long creatorId;

    @SerializedName("thumbnail_url")
    @Expose
    public String thumbnailUrl;

    @SerializedName("url")
    @Expose
    public String url;

    private static final String KEY_ADD_PHOTO_HOLDER = "key_add_photo";
    /**
     * The placeholder is built here with its key as both url and thumbnailUrl, which leaves id and
     * creatorId at 0.
     */
    public AlbumPhoto(String url) {
        this.url = url;
        thumbnailUrl = url;
    }

    public static AlbumPhoto addPhotoPlaceholder() {
        return new AlbumPhoto(KEY_ADD_PHOTO_HOLDER);
    }

    @Override
    public int compareTo(AlbumPhoto o) {
        // Higher ids sort first. Equal ids return 1, never 0.
        return id > o.id ? -1 : 1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || AlbumPhoto.class != o.getClass()) return false;
        AlbumPhoto that = (AlbumPhoto) o;
        return id == that.id && Objects.equals(url, that.url);
    }

    public boolean isAddPhoto() {
        // Matches the placeholder key case-insensitively, on url alone.
        return KEY_ADD_PHOTO_HOLDER.equalsIgnoreCase(url);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, url);
    }
}
