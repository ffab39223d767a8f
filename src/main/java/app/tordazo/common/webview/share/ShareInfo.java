/*
 * Share payload that Gson maps to and from the JSON keys title, link, image and description, with
 * one public string field for each.
 */
package app.tordazo.common.webview.share;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ShareInfo {
    @SerializedName("title")
    @Expose
    public String title;
    @SerializedName("link")
    @Expose
    public String link;
    @SerializedName("image")
    @Expose
    public String image;
    @SerializedName("description")
    @Expose
    public String description;
}
