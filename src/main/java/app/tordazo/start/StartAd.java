/*
 * Gson model of one start-screen ad. The title, image and link fields come from the server, while
 * file holds the local path of the downloaded image.
 */
package app.tordazo.start;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StartAd {
    @SerializedName("title")
    @Expose
    public String title;

    @SerializedName("image")
    @Expose
    public String image;

    @SerializedName("link")
    @Expose
    public String link;

    /** 本地文件*/
    @SerializedName("file")
    @Expose
    public String file;
}
