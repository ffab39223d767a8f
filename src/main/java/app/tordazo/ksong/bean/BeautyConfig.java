/*
 * Carries face-beauty filter settings read by Gson. The constructor gives the defaults: enabled,
 * contrast level 1, whitening 70, smoothing 50 and redness 10.
 */
package app.tordazo.ksong.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BeautyConfig {

    @Expose
    @SerializedName("enabled")
    public boolean enabled;

    @Expose
    @SerializedName("contrastLevel")
    public int contrastLevel; // 对比度

    @Expose
    @SerializedName("lightening")
    public int lightening; // 美白

    @Expose
    @SerializedName("smoothness")
    public int smoothness; // 磨皮

    @Expose
    @SerializedName("redness")
    public int redness; // 红润

    public BeautyConfig() {
        // On by default, so an object built with no matching JSON key reports the filter as
        // enabled.
        enabled = true;
        contrastLevel = 1;
        lightening = 70;
        smoothness = 50;
        redness = 10;
    }
}
