/*
 * A MusicFragment whose only change is reporting tab type 1.
 */
package app.tordazo.opus.song;

import app.tordazo.music.MusicFragment;

public class SongOpusList extends MusicFragment {

    @Override
    protected int getTabType() {
        return 1;
    }

}
