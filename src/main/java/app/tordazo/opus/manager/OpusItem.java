/*
 * Holds one post as read from JSON, with each JSON key bound to a field by Gson's SerializedName
 * and Expose annotations. A post may carry a song, described by the nested Song class, or an mv,
 * plus an optional Link. isInvalid flags entries that lack an id or have neither payload. The
 * manager adapter, fragment and view model in this package read these fields to show, edit, share
 * and delete posts.
 */
package app.tordazo.opus.manager;

import app.tordazo.main.FeedItem;
import app.tordazo.model.BaseUserInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OpusItem {
    @SerializedName("id")
    @Expose
    public long opusId;
    @SerializedName("type")
    @Expose
    public int type;
    @SerializedName("user_id")
    @Expose
    public long userId;
    @SerializedName("content")
    @Expose
    public String content;
    @SerializedName("ctime")
    @Expose
    public long createTime;
    @SerializedName("like_num")
    @Expose
    public int likeCount;
    @SerializedName("comment_num")
    @Expose
    public int commentCount;
    @SerializedName("has_liked")
    @Expose
    public boolean hasLiked;
    @SerializedName("has_followed")
    @Expose
    public boolean hasFollowed;
    @SerializedName("is_favorite")
    @Expose
    public boolean isFavorite;
    @SerializedName("privacy")
    @Expose
    public int privacy;

    @SerializedName("photos")
    @Expose
    public List<String> photos;
    @SerializedName("thumbnails")
    @Expose
    public List<String> thumbnails;

    @SerializedName("user")
    @Expose
    public BaseUserInfo user;

    @SerializedName("song")
    @Expose
    public Song song;

    @Expose
    @SerializedName("link")
    public Link link;

    @Expose
    @SerializedName("mv")
    public FeedItem.MvInfo mv;

    /**
     * True when opusId is 0 or when neither song nor mv is present; e.g. id 12 with both null is
     * invalid, while id 12 with only an mv is valid.
     */
    public boolean isInvalid() {
        return 0 == opusId || (song == null && mv == null);
    }

    public static class Song {
        @SerializedName("user_id")
        @Expose
        public long userId;
        @SerializedName("post_id")
        @Expose
        public long postId;
        @Expose
        @SerializedName("title")
        public String title;
        @Expose
        @SerializedName("user")
        public BaseUserInfo user;
        @Expose
        @SerializedName("thumbnail_url")
        public String thumbnailUrl;
        @Expose
        @SerializedName("category")
        public int category;
        @Expose
        @SerializedName("visit_num")
        public int visitCount;
        @Expose
        @SerializedName("play_url")
        public String playUrl;
        @Expose
        @SerializedName("duration")
        public int duration;
        @Expose
        @SerializedName("ctime")
        public long createTime;
    }

    public static class Link {
        @Expose
        @SerializedName("title")
        public String title;
        @Expose
        @SerializedName("image")
        public String image;
        @Expose
        @SerializedName("description")
        public String description;
        @Expose
        @SerializedName("link")
        public String url;
    }


}
