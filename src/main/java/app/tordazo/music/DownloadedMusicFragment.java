/*
 * Shows local downloads instead of server pages. refresh reads records of type 0 from the local
 * database, drops MV items, places DownloadManager's active tasks first and shows the result. It
 * reports source type 1 and request type 3.
 */
package app.tordazo.music;

import app.tordazo.R;
import app.tordazo.dao.TordazoDataBase;
import app.tordazo.model.SongInfo;
import app.tordazo.music.download.DownloadManager;
import app.tordazo.mv.MvHelper;

import tordazo.app.base.AppContext;

import java.util.Iterator;
import java.util.List;

public class DownloadedMusicFragment extends BaseMusicFragment {

    @Override
    public String getPageTitle() {
        return AppContext.getContext().getString(R.string.music_downloaded_title);
    }

    @Override
    public String getSearchHint() {
        return AppContext.getContext().getString(R.string.music_search_hint);
    }

    /**
     * Overridden with an empty body, so this list never requests further pages from the server.
     */
    @Override
    protected void loadMore() {

    }


    @Override
    protected int getSourceType() {
        return 1;
    }

    @Override
    protected int getRequestType() {
        return 3;
    }


    @Override
    protected void refresh() {
        List<SongInfo> downloaded = TordazoDataBase.getInstance().opusDao().findByType(0);
        Iterator<SongInfo> iterator = downloaded.iterator();
        // An explicit iterator is used so that MV entries can be removed while the list is being
        // walked.
        while (iterator.hasNext()) {
            SongInfo song = iterator.next();
            if (MvHelper.isMvType(song.musicType)) {
                iterator.remove();
            }
        }
        // The active tasks are inserted at index 0, so downloads in progress appear above finished
        // ones.
        downloaded.addAll(0, DownloadManager.getInstance().getActiveTasks());
        adapter.setItems(downloaded);
        finishLoading();
    }

}
