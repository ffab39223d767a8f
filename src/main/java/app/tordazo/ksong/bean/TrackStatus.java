/*
 * Gson model of the state of one track, giving its index, a status string and a muted flag.
 */
package app.tordazo.ksong.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TrackStatus
{
    @Expose @SerializedName("index")
    public int index;
    @Expose @SerializedName("status")
    public String status;
    /**
     * 音量是否为 0
     */
    @Expose @SerializedName("muted")
    public boolean muted;
}
