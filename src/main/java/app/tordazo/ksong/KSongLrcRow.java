/*
 * Holds flags for one lyric row, read by Gson from JSON keys that keep an "is" prefix the Java
 * fields drop, plus a prefix text.
 */
package app.tordazo.ksong;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import common.app.base.bean.BaseBean;

public class KSongLrcRow extends BaseBean {
    @Expose
    @SerializedName("isOther")
    public boolean other;
    @Expose
    @SerializedName("isChorus")
    public boolean chorus;
    @Expose
    @SerializedName("isMine")
    public boolean mine;
    @Expose
    @SerializedName("isReady")
    public boolean ready;
    /**
     * Starts as an empty string, so it stays empty rather than null when the JSON has no prefix
     * key.
     */
    @Expose
    @SerializedName("prefix")
    public String prefix = "";

    @Override
    public String toString() {
        return "KSongLrcRow{" +
                "isOther=" + other +
                ", isChorus=" + chorus +
                ", isMine=" + mine +
                ", isReady=" + ready +
                ", prefix='" + prefix + '\'' +
                '}';
    }
}
