/*
 * Song list for drama content. It pages from the server with api key drama.hot, request type 2 and
 * source type 0, and uses its own search hint.
 */
package app.tordazo.music;

import app.tordazo.R;

import tordazo.app.base.AppContext;

public class DramaMusicFragment extends BaseMusicFragment {

    @Override
    public String getPageTitle() {
        return AppContext.getContext().getString(R.string.music_drama_title);
    }

    @Override
    public String getSearchHint() {
        return AppContext.getContext().getString(R.string.music_search_drama_hint);
    }

    @Override
    protected int getSourceType() {
        return 0;
    }

    @Override
    protected int getRequestType() {
        return 2;
    }

    @Override
    protected String getApiKey() {
        return "drama.hot";
    }


}
