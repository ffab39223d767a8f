/*
 * Gson-mapped record for one feed entry, with a nested MvInfo for its video. fromOpus builds an
 * entry from an OpusItem, and toMusicItem turns the entry's mv into a SongInfo that the music side
 * can play. Both conversions copy field by field, so a field added here also has to be added to
 * whichever conversion should carry it.
 */
package app.tordazo.main;

import app.tordazo.model.BaseUserInfo;
import app.tordazo.model.SongInfo;
import app.tordazo.opus.manager.OpusItem;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FeedItem {
    @Expose
    @SerializedName("id")
    public long id;

    @Expose
    @SerializedName("user_id")
    public long userId;

    @Expose
    @SerializedName("content")
    public String content;

    /**
     * Defaults to 5. Gson keeps this value when the JSON has no "type" key, and fromOpus never
     * sets it, so every entry built from an OpusItem has type 5.
     */
    @Expose
    @SerializedName("type")
    public int type = 5;

    @Expose
    @SerializedName("like_num")
    public int likeNum;
    @Expose
    @SerializedName("comment_num")
    public int commentNum;
    @Expose
    @SerializedName("has_liked")
    public boolean hasLiked;
    @Expose
    @SerializedName("is_favorite")
    public boolean isFavorite;
    @Expose
    @SerializedName("privacy")
    public int privacy;
    @Expose
    @SerializedName("user")
    public BaseUserInfo user;

    @Expose
    @SerializedName("mv")
    public MvInfo mv;

    /**
     * The user and mv references are shared with the OpusItem, not copied, so a later change to
     * either object shows up in both.
     */
    public static FeedItem fromOpus(OpusItem item) {
        FeedItem feedItem = new FeedItem();
        feedItem.id = item.opusId;
        feedItem.userId = item.userId;
        feedItem.content = item.content;
        feedItem.likeNum = item.likeCount;
        feedItem.commentNum = item.commentCount;
        feedItem.hasLiked = item.hasLiked;
        feedItem.isFavorite = item.isFavorite;
        feedItem.privacy = item.privacy;
        feedItem.user = item.user;
        feedItem.mv = item.mv;
        return feedItem;
    }

    /**
     * mv must be non-null, because every line below reads it. mv.type picks the family: 1 gives
     * PLATE, 2 gives WORKS, and any other value gives MV_SOLO. For the first two, direction 1
     * gives HOR and any other value gives VER; for example, type 2 with direction 0 gives
     * "MV_CHORUS_VER_WORKS".
     */
    public SongInfo toMusicItem() {
        SongInfo song = new SongInfo();
        song.songId = String.valueOf(mv.id);
        if (mv.type == 1) {
            song.musicType = mv.direction == 1 ? "MV_CHORUS_HOR_PLATE" :
                    "MV_CHORUS_VER_PLATE";
        } else if (mv.type == 2) {
            song.musicType = mv.direction == 1 ? "MV_CHORUS_HOR_WORKS" :
                    "MV_CHORUS_VER_WORKS";
        } else {
            song.musicType = "MV_SOLO";
        }
        song.name = mv.title;
        song.icon = mv.thumbnailUrl;
        song.lyric = mv.lyricUrl;
        song.duration = mv.duration;
        song.mvFile = mv.playUrl;
        song.lyricInfo = mv.lyricInfo;
        song.chorusUrl = mv.chorusUrl;
        // Uploader and artist both get the same default. The size below uses integer division and
        // is truncated, so 5,000,000 gives "4" and anything under 1,048,576 gives "0".
        song.uploader = song.artist = MainConstants.DEFAULT_ARTIST;
        // size in megabytes
        song.size = String.valueOf(mv.size / 1024 / 1024);
        return song;
    }

    /**
     * Video details for a feed entry. type and direction decide the musicType that toMusicItem
     * sets.
     */
    public static class MvInfo {
        @Expose
        @SerializedName("id")
        public long id;
        @Expose
        @SerializedName("title")
        public String title;
        @Expose
        @SerializedName("duration")
        public int duration;
        @Expose
        @SerializedName("size")
        public int size;
        @Expose
        @SerializedName("type")
        public int type;
        @Expose
        @SerializedName("create_time")
        public long createTime;
        @Expose
        @SerializedName("play_times")
        public int playTimes;
        @Expose
        @SerializedName("play_url")
        public String playUrl;
        @Expose
        @SerializedName("thumbnail_url")
        public String thumbnailUrl;
        @Expose
        @SerializedName("lyric_url")
        public String lyricUrl;
        @Expose
        @SerializedName("lyric_info")
        public String lyricInfo;
        @Expose
        @SerializedName("chorus_url")
        public String chorusUrl;
        @Expose
        @SerializedName("direction")
        public int direction;
        @Expose
        @SerializedName("user_id")
        public long userId;
        @Expose
        @SerializedName("user")
        public BaseUserInfo user;
    }

}
