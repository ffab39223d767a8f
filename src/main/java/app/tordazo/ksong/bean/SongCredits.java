/*
 * Lists the names of a song's chorus singers and creators. The JSON key "creator" fills creators.
 */
package app.tordazo.ksong.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SongCredits {

    @Expose
    @SerializedName("chorus")
    public List<String> chorus; // 合唱

    @Expose
    @SerializedName("creator")
    public List<String> creators; // 制作者

}
