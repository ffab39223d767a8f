/*
 * Gson model for one floating button entry, read from JSON keys "title", "image" and "link".
 */
package app.tordazo.common.fab;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FloatItem {
    @Expose
    @SerializedName(value = "title")
    public String title;

    @Expose
    @SerializedName(value = "image")
    public String image;

    @Expose
    @SerializedName(value = "link")
    public String link;
}
