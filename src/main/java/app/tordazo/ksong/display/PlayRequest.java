/*
 * Mutable holder for one song playback request: identity, lyrics and tracks, favorite flag,
 * duration, playback settings and an ended flag. The identity, favorite and duration setters
 * return this so calls can be chained. The lyrics, playback, mode and ended setters return
 * nothing. reset puts every field back to its starting value, so one instance can be reused
 * between songs.
 */
package app.tordazo.ksong.display;

import app.tordazo.model.SongInfo;

import java.util.List;

public class PlayRequest {
    private String songId; // 歌曲ID
    private String songName; // 歌曲名称
    private String artist; // 歌曲歌手
    private String lyrics; // 歌词
    private List<SongInfo> tracks; // 音轨
    private boolean favorite; // 收藏标志
    private long duration; // 播放时长

    /**
     * Starts at 2, and reset also sets it back to 2, so both places must change together.
     */
    private int mode = 2;
    private boolean muted;
    private String format;
    private int quality;
    private String url;
    private long timestamp;

    private boolean ended;

    /**
     * Lyrics and tracks are cleared too, so a reused request carries nothing over from the
     * previous song.
     */
    public void reset() {
        songId = null;
        songName = null;
        artist = null;
        duration = 0;

        favorite = false;

        mode = 2;
        muted = false;
        format = null;
        quality = 0;
        url = null;
        timestamp = 0;
        tracks = null;
        lyrics = null;

        ended = false;
    }

    public String getSongName() {
        return songName;
    }

    public String getSongId() {
        return songId;
    }

    public String getArtist() {
        return artist;
    }

    public String getLyrics() {
        return lyrics;
    }

    public List<SongInfo> getTracks() {
        return tracks;
    }

    public String getUrl() {
        return url;
    }

    public String getFormat() {
        return format;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getQuality() {
        return quality;
    }

    public int getMode() {
        return mode;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isEnded() {
        return ended;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setEnded(boolean ended) {
        this.ended = ended;
    }

    /**
     * Passing null tracks drops any tracks set earlier. Use setLyricsTracks to set both together.
     */
    public void setLyrics(String lyrics) {
        setLyricsTracks(lyrics, null);
    }

    public void setLyricsTracks(String lyrics, List<SongInfo> tracks) {
        this.lyrics = lyrics;
        this.tracks = tracks;
    }

    public PlayRequest setFavorite(boolean favorite) {
        this.favorite = favorite;
        return this;
    }

    /**
     * Sets all five playback values in one call; none of them has a separate setter.
     */
    public void setPlayback(boolean muted, String format, int quality, String url, long timestamp) {
        this.muted = muted;
        this.format = format;
        this.quality = quality;
        this.url = url;
        this.timestamp = timestamp;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public PlayRequest setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public PlayRequest setArtist(String artist) {
        this.artist = artist;
        return this;
    }

    public PlayRequest setSongName(String songName) {
        this.songName = songName;
        return this;
    }

    public PlayRequest setSongId(String songId) {
        this.songId = songId;
        return this;
    }
}
