package app.tordazo.music;

import app.tordazo.R;

import core.app.base.MainThread;

/**
 * Chorus tab: category 1 with the default "music.hot" request key and tab type 0; its title and
 * search hint come from string resources.
 */
public class MusicChorusFragment extends MusicBaseFragment {
    @Override
    public String getPageName() {
        return MainThread.getContext().getString(R.string.music_chorus_title);
    }

    @Override
    public String getSearchHint() {
        return MainThread.getContext().getString(R.string.music_search_chorus_hint);
    }

    @Override
    protected int getTabType() {
        return 0;
    }

    @Override
    protected int getCategory() {
        return 1;
    }
}
