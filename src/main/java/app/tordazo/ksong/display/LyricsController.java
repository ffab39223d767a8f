/*
 * Switches a lyrics display between two views based on a song type string. Types containing
 * "-WEB-" use the drama layout, and all others use the line-lyrics layout. setSong records the
 * type, sets the title, loads the lyrics into the chosen layout and, if the other layout was
 * showing, swaps which one is visible. The show, toggle and progress methods then act on whichever
 * layout the stored type selects. Until setSong runs the type is null, so every call goes to the
 * line-lyrics layout.
 */
package app.tordazo.ksong.display;

import android.text.TextUtils;
import android.widget.TextView;

import app.tordazo.R;
import app.tordazo.ksong.view.KSongDramaLayout;
import app.tordazo.ksong.view.KSongLrcLayout;

public class LyricsController {
    private String songType;
    private TextView lyricsTitle;
    private KSongLrcLayout lrcLayout;
    private KSongDramaLayout dramaLayout;

    /**
     * This only decides the title text, and it is independent of the web check. For example,
     * "A-WEB-DRAMA" counts as both drama and web.
     */
    private boolean isDrama() {
        return !TextUtils.isEmpty(songType) && songType.contains("DRAMA");
    }

    private boolean isWebSong() {
        return !TextUtils.isEmpty(songType) && songType.contains("-WEB-");
    }

    public LyricsController(TextView lyricsTitle, KSongLrcLayout lrcLayout, KSongDramaLayout dramaLayout) {
        this.lyricsTitle = lyricsTitle;
        this.lrcLayout = lrcLayout;
        this.dramaLayout = dramaLayout;
    }

    /**
     * This constructor leaves the title view null, and setSong checks for that before using it.
     */
    public LyricsController(KSongLrcLayout lrcLayout, KSongDramaLayout dramaLayout) {
        this.lrcLayout = lrcLayout;
        this.dramaLayout = dramaLayout;
    }

    public void showLayouts() {
        lrcLayout.hide(true);
        dramaLayout.hide(true);
    }

    /**
     * Web songs get no progress updates, because only the line-lyrics layout receives them.
     */
    public void updateProgress(int ms) {
        if (isWebSong()) {
            return;
        }
        lrcLayout.setProgress(ms);
    }

    public void setSong(String type, String lrcPath, String lyrics) {
        this.songType = type;
        if (this.lyricsTitle != null) {
            this.lyricsTitle.setText(isDrama() ? R.string.ksong_lyrics_drama : R.string.ksong_lyrics);
        }
        if (isWebSong()) {
            this.dramaLayout.loadLrc(lrcPath);
            if (this.lrcLayout.isShowing()) {
                this.lrcLayout.hide(false);
                this.dramaLayout.show(false);
            }
        } else {
            this.lrcLayout.loadLrc(lrcPath, lyrics);
            if (this.dramaLayout.isShowing()) {
                this.dramaLayout.hide(false);
                this.lrcLayout.show(false);
            }
        }
    }

    public void showCurrent() {
        setCurrentVisible(true);
    }

    public void setCurrentVisible(boolean visible) {
        if (isWebSong()) {
            this.dramaLayout.show(visible);
        } else {
            this.lrcLayout.show(visible);
        }
    }

    public void toggleCurrent() {
        if (isWebSong()) {
            if (this.dramaLayout.isShowing()) {
                this.dramaLayout.hide(true);
            } else {
                this.dramaLayout.show(true);
            }
        } else if (this.lrcLayout.isShowing()) {
            this.lrcLayout.hide(true);
        } else {
            this.lrcLayout.show(true);
        }
    }
}
