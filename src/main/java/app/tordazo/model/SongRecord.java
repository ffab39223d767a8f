/*
 * A song record with both a local id and a server id, plus its name, category, thumbnail, local
 * file path, remote url, duration, owner user id and update and create times. Gson maps each field
 * to a snake_case JSON key, and the class carries no behaviour.
 */
package app.tordazo.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SongRecord {

    @SerializedName("local_id")
    @Expose
    public long localId;

    @SerializedName("server_id")
    @Expose
    public long serverId;

    @SerializedName("name")
    @Expose
    public String songName;

    @SerializedName("category")
    @Expose
    public int category;

    @SerializedName("thumbnail")
    @Expose
    public String thumbnail;

    @SerializedName("path")
    @Expose
    public String localPath;

    @SerializedName("url")
    @Expose
    public String url;

    @SerializedName("duration")
    @Expose
    public int duration;

    @SerializedName("user_id")
    @Expose
    public long userId;

    @SerializedName("update_time")
    @Expose
    public long updateTime;

    @SerializedName("create_time")
    @Expose
    public long createTime;

}
