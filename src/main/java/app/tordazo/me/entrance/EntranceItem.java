/*
 * Gson model for one entrance entry, mapped from the JSON keys image, title and link.
 */
package app.tordazo.me.entrance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EntranceItem {

    @SerializedName("image")
    @Expose
    public String imageUrl;
    @SerializedName("title")
    @Expose
    public String title;
    @SerializedName("link")
    @Expose
    public String link;

}
