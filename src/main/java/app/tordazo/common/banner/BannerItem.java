/*
 * Gson model for one banner entry; each field is read from the JSON key of the same name.
 */
package app.tordazo.common.banner;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BannerItem {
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
