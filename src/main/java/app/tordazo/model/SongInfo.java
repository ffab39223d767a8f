/*
 * Song metadata read from JSON by Gson. getPlayUrl picks one of three URL fields from musicType,
 * and equality and hashing use songId alone. createTime, updateTime and status have no
 * SerializedName annotation.
 */
package app.tordazo.model;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SongInfo {

    @SerializedName("id")
    @Expose
    public String songId;

    @SerializedName("name")
    @Expose
    public String name;

    @SerializedName("icon")
    @Expose
    public String icon;

    @SerializedName("music")
    @Expose
    public String music;

    @SerializedName("lyric")
    @Expose
    public String lyric;

    @SerializedName("size")
    @Expose
    public String size;

    @SerializedName("artist")
    @Expose
    public String artist;

    @SerializedName("musicType")
    @Expose
    public String musicType;

    @SerializedName("chorusInfo")
    @Expose
    public String chorusInfo;

    @SerializedName("original")
    @Expose
    public String original;

    @SerializedName("uploader")
    @Expose
    public String uploader;

    @SerializedName("duration")
    @Expose
    public int duration;

    public long createTime;

    public long updateTime;

    @SerializedName("path")
    @Expose
    public String path;

    @SerializedName("originalPath")
    @Expose
    public String originalPath;

    public int status;

    @SerializedName("mvFile")
    @Expose
    public String mvFile;

    @SerializedName("lyricInfo")
    @Expose
    public String lyricInfo;

    @SerializedName("chorusUrl")
    @Expose
    public String chorusUrl;

    /**
     * "MV" and "MV_SOLO" play mvFile, the four MV_CHORUS_ types play chorusUrl, and anything else,
     * including a null musicType, plays music. Putting the constant first keeps a null musicType
     * from throwing; for example, "MV_CHORUS_VER_WORKS" returns chorusUrl.
     */
    public String getPlayUrl() {
        if ("MV".equals(musicType) || "MV_SOLO".equals(musicType)) {
            return mvFile;
        } else if ("MV_CHORUS_HOR_PLATE".equals(musicType) ||
                "MV_CHORUS_HOR_WORKS".equals(musicType) ||
                "MV_CHORUS_VER_PLATE".equals(musicType) ||
                "MV_CHORUS_VER_WORKS".equals(musicType)) {
            return chorusUrl;
        } else {
            return music;
        }
    }

    /**
     * Requires the exact class SongInfo and a non-null songId on this object. If the other
     * object's songId is null, the two compare unequal.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }

        if (null != obj && SongInfo.class == obj.getClass()) {
            SongInfo other = (SongInfo) obj;
            return songId.equals(other.songId);
        }

        return false;
    }

    /**
     * songId must be set before an instance is hashed or used as a map key.
     */
    @Override
    public int hashCode() {
        return songId.hashCode();
    }
}
