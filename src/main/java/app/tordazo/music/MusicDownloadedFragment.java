package app.tordazo.music;

import app.tordazo.R;
import app.tordazo.dao.TordazoDataBase;
import app.tordazo.model.Song;
import app.tordazo.music.manager.MusicManager;

import core.app.base.MainThread;

import java.util.List;

/**
 * Downloaded tab, category 3 with tab type 1, built from local data instead of network pages.
 */
public class MusicDownloadedFragment extends MusicBaseFragment {
    @Override
    public String getPageName() {
        return MainThread.getContext().getString(R.string.music_downloaded_title);
    }

    @Override
    public String getSearchHint() {
        return MainThread.getContext().getString(R.string.music_search_hint);
    }

    @Override
    protected int getTabType() {
        return 1;
    }

    @Override
    protected int getCategory() {
        return 3;
    }

    @Override
    protected void requestData() {
    }

    @Override
    protected void refresh() {
        // In-progress downloads from MusicManager go before the stored songs of type 0.
        List<Song> songs = TordazoDataBase.getInstance().songDao().queryByType(0);
        songs.addAll(0, MusicManager.getInstance().getDownloadingSongs());
        adapter.setSongs(songs);
        // No network callback runs here, so the indicators are cleared directly.
        hideLoading();
    }
}
