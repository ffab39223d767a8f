/*
 * Single-method callback through which a finished list of lyric rows is handed to a listener.
 */
package app.tordazo.mv;

import app.tordazo.ksong.KSongLrcRow;

import java.util.List;

public interface LyricsCallback {

    void onLyricsReady(List<KSongLrcRow> lyrics);
}
