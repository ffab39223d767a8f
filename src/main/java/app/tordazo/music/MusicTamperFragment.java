package app.tordazo.music;

import app.tordazo.R;

import core.app.base.MainThread;

/**
 * Tamper tab: category 0 with tab type 0 and the default "music.hot" request key; its title and
 * the general search hint come from string resources.
 */
public class MusicTamperFragment extends MusicBaseFragment {
    @Override
    public String getPageName() {
        return MainThread.getContext().getString(R.string.music_tamper_title);
    }

    @Override
    public String getSearchHint() {
        return MainThread.getContext().getString(R.string.music_search_hint);
    }

    @Override
    protected int getTabType() {
        return 0;
    }

    @Override
    protected int getCategory() {
        return 0;
    }
}
