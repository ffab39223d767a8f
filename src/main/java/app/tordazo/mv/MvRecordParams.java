/*
 * Holds the MV record parameters that MvRecordActivity reads from its intent as JSON using Gson.
 * Every field is marked @Expose and serialized under its own name. recordType selects the screen
 * variant, and videoPath is filled in by the activity after a successful join before the object is
 * passed to the edit screen.
 */
package app.tordazo.mv;

import app.tordazo.ksong.KSongLrcRow;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 录制 MV 的参数
 */
public class MvRecordParams {
    /**
     * 录制类型
     */
    @Expose
    @SerializedName("recordType")
    public int recordType;
    /**
     * 歌曲名字
     */
    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("startPosition")
    public int startPosition;
    @Expose
    @SerializedName("endPosition")
    public int endPosition;
    @Expose
    @SerializedName("lyricUrl")
    public String lyricUrl;
    @Expose
    @SerializedName("lrcRows")
    public List<KSongLrcRow> lrcRows;
    @Expose
    @SerializedName("lyricInfo")
    public String lyricInfo;
    @Expose
    @SerializedName("music")
    public String music;
    @Expose
    @SerializedName("mtvPath")
    public String mtvPath;
    @Expose
    @SerializedName("direction")
    public int direction;
    /**
     * 合唱下载地址
     */
    @Expose
    @SerializedName("chorusUrl")
    public String chorusUrl;
    /**
     * 录制视频的合成地址
     */
    @Expose
    @SerializedName("videoPath")
    public String videoPath;
    @Expose
    @SerializedName("coverPath")
    public String coverPath;
    /**
     * 录制视频的长度
     */
    @Expose
    @SerializedName("duration")
    public long duration;
    @Expose
    @SerializedName("type")
    public int type;
    @Expose
    @SerializedName("saveLocalPath")
    public String saveLocalPath;
    @Expose
    @SerializedName("saveMilliseconds")
    public long saveMilliseconds;
}
