/*
 * Row model for the local list that holds either a song or an MV. Each constructor sets one and
 * leaves the other null, and the adapter treats a non-null song as a song row; timeText and
 * durationText arrive preformatted.
 */
package app.tordazo.opus.local;

import app.tordazo.mv.MvRecordParams;
import app.tordazo.model.SongRecord;

public class OpusLocalItem {

    public SongRecord song;
    public MvRecordParams mv;
    public String timeText;
    public String durationText;

    public OpusLocalItem(SongRecord song, String timeText, String durationText) {
        this.song = song;
        this.timeText = timeText;
        this.durationText = durationText;
    }

    public OpusLocalItem(MvRecordParams mv, String timeText, String durationText) {
        this.mv = mv;
        this.timeText = timeText;
        this.durationText = durationText;
    }
}
