package app.tordazo.music;

import app.tordazo.R;

import core.app.base.MainThread;

/**
 * Drama tab: category 2 with tab type 0, and the "drama.hot" request key in place of the default
 * "music.hot"; its title and search hint come from string resources.
 */
public class MusicDramaFragment extends MusicBaseFragment {
    @Override
    public String getPageName() {
        return MainThread.getContext().getString(R.string.music_drama_title);
    }

    @Override
    public String getSearchHint() {
        return MainThread.getContext().getString(R.string.music_search_drama_hint);
    }

    @Override
    protected int getTabType() {
        return 0;
    }

    @Override
    protected String getRequestKey() {
        return "drama.hot";
    }

    @Override
    protected int getCategory() {
        return 2;
    }
}
