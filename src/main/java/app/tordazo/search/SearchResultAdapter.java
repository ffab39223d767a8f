/*
 * Music list adapter for search results, created with 0 and the caller's source type.
 */
package app.tordazo.search;

import app.tordazo.music.list.MusicListAdapter;

public class SearchResultAdapter extends MusicListAdapter {

    public SearchResultAdapter(int musicFromType) {
        super(0, musicFromType);
    }
}
