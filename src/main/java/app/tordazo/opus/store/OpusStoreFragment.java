/*
 * Reuses the music list screen unchanged, except that getTabType always returns 1.
 */
package app.tordazo.opus.store;

import app.tordazo.music.MusicFragment;

public class OpusStoreFragment extends MusicFragment {

    @Override
    protected int getTabType() {
        return 1;
    }
}
