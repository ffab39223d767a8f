/*
 * Song list paged from the server with the default api key music.hot, request type 0 and source
 * type 0, titled with music_tamper_title.
 */
package app.tordazo.music;

import app.tordazo.R;

import tordazo.app.base.AppContext;

public class TamperMusicFragment extends BaseMusicFragment {

    @Override
    public String getPageTitle() {
        return AppContext.getContext().getString(R.string.music_tamper_title);
    }

    @Override
    public String getSearchHint() {
        return AppContext.getContext().getString(R.string.music_search_hint);
    }

    @Override
    protected int getSourceType() {
        return 0;
    }

    @Override
    protected int getRequestType() {
        return 0;
    }


}
