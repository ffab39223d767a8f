/*
 * Runs a song or drama search screen whose keyword comes from the text box, a history row or the
 * launch intent. search resets paging, clears the results and sends the request, and loadMore
 * fetches later pages while the adapter reports more. Each search bumps searchGeneration, and
 * every callback drops its reply when the generation it captured is no longer current, so late
 * replies for an earlier keyword never enter the list. Keyword history lives in searchHistory,
 * newest first, mirrored into the history adapter and stored as JSON under the search_history
 * preference. One data-change listener on both adapters chooses between history, results and the
 * empty view.
 */
package app.tordazo.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.BaseActivity;
import app.tordazo.R;
import app.tordazo.api.ApiClient;
import app.tordazo.ksong.KSongActivity;
import app.tordazo.ksong.KSongHelper;
import app.tordazo.ksong.service.KSongProxy;
import app.tordazo.model.SongInfo;
import app.tordazo.music.MusicAuditionActivity;
import app.tordazo.music.download.DownloadManager;
import app.tordazo.music.list.MusicListAdapter;

import com.google.gson.reflect.TypeToken;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.recyclerview.LoadMoreAdapter;
import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.KeyboardUtil;
import tordazo.app.base.util.PrefsUtil;
import tordazo.app.base.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements KeywordListener, MusicListAdapter.ItemActionListener,
        View.OnClickListener {

    private static final String TAG = SearchActivity.class.getSimpleName();

    /**
     * 1 and 2 pick the chorus and drama hints, and 2 also selects the drama.search API; other
     * values use music.search.
     */
    private int searchType;
    /**
     * 2 marks a drama source, which gets a second query and never pages.
     */
    private int musicFromType;
    /**
     * 1-based page of the current keyword; search resets it to 1, loadMore advances it before
     * requesting and steps it back on failure.
     */
    private int page;
    /**
     * Bumped by each search; callbacks compare it with the value they captured to detect a
     * superseded keyword.
     */
    private int searchGeneration;
    private String keyword;
    private EditText searchEdit;
    private RecyclerView historyRecycler;
    private View historyLayout;
    private SearchHistoryAdapter historyAdapter;
    private RecyclerView resultRecycler;
    private SearchResultAdapter resultAdapter;
    private View progressLayout;
    private View emptyLayout;

    private final List<String> searchHistory = new ArrayList<String>();
    /**
     * A change in either adapter recomputes both views from both counts. The empty view shows only
     * with no history and no results, and history shows only with entries and no results. For
     * example, 3 keywords and 0 results show history, while 3 keywords and 20 results hide both.
     */
    private final LoadMoreAdapter.DataChangeListener adapterListener = new LoadMoreAdapter.DataChangeListener() {

        @Override
        public void onDataChanged(int itemCount) {
            int historyCount = historyAdapter.getDataCount();
            int searchCount = resultAdapter.getDataCount();
            emptyLayout.setVisibility(historyCount == 0 && searchCount == 0 ? View.VISIBLE : View.GONE);
            historyLayout.setVisibility(historyCount == 0 || searchCount != 0 ? View.GONE : View.VISIBLE);
        }
    };

    private void saveHistory(String keyword) {
        // A repeated keyword returns here and keeps its old position, so searching a with history
        // [b, a] leaves [b, a].
        if (searchHistory.contains(keyword)) {
            return;
        }
        // New keywords go to the front, then the whole list is rewritten to preferences.
        searchHistory.add(0, keyword);
        historyAdapter.setItems(searchHistory);
        String text = JSONUtil.toJson(searchHistory);
        PrefsUtil.putString("search_history", text);
    }

    private void clearHistory() {
        searchHistory.clear();
        historyAdapter.clearItems();
        PrefsUtil.remove("search_history");
    }

    private String getSearchApi() {
        return searchType == 2 ? "drama.search" : "music.search";
    }

    public static void launch(Context context, int searchType, int musicFromType) {
        launchWithWords(context, searchType, musicFromType, null);
    }

    public static void launchWithWords(Context context, int searchType, int musicFromType, String words) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("key_type", searchType);
        intent.putExtra("key_music_from_type", musicFromType);
        if (!TextUtils.isEmpty(words)) {
            intent.putExtra("key_search_words", words);
        }
        context.startActivity(intent);
    }

    private boolean isDramaSource() {
        return musicFromType == 2;
    }

    private void loadHistory() {
        String json = PrefsUtil.getString("search_history");
        List<String> keywords = JSONUtil.fromJsonList(json, new TypeToken<List<String>>() {
        });
        searchHistory.clear();
        searchHistory.addAll(keywords);
        historyAdapter.setItems(searchHistory);
    }

    private void loadMore() {
        String api = getSearchApi();
        // The page advances before the call; onError steps it back so the next attempt asks for
        // the same page again.
        page++;
        // Captured without incrementing, since a page belongs to whichever search is current when
        // it is requested.
        final int generation = searchGeneration;
        ApiClient.searchCommand(api, keyword, searchType, page, new BaseRequest.ResponseCallback() {

            @Override
            public void onSuccess(String response) {
                if (generation != searchGeneration) {
                    return;
                }
                List<SongInfo> songs = JSONUtil.fromJsonList(response, new TypeToken<List<SongInfo>>() {
                });
                // A null parse result counts as an empty page, and an empty page turns load-more
                // off.
                if (songs == null) {
                    songs = new ArrayList<>();
                }
                resultAdapter.addAll(songs);
                resultAdapter.setHasMore(songs.size() != 0);
            }

            @Override
            public void onError(int errorCode, String message) {
                // A stale failure must not decrement page, because the newer search has already
                // reset it to 1.
                if (generation != searchGeneration) {
                    return;
                }
                page--;
                ToastUtil.showToast(message);
                resultAdapter.finishLoading();
            }
        });
    }

    private void hideProgress() {
        // History taps run search without showing the overlay, so this can be reached while it is
        // already hidden.
        if (progressLayout.getVisibility() == View.VISIBLE) {
            progressLayout.setVisibility(View.GONE);
        }
    }

    private void search(String keyword) {
        this.keyword = keyword;
        // A new keyword starts from page 1 with a fresh generation, and the old results are
        // cleared at once.
        page = 1;
        final int generation = ++searchGeneration;
        resultAdapter.clearItems();
        BaseRequest.ResponseCallback responseCallback = new BaseRequest.ResponseCallback() {

            @Override
            public void onSuccess(String response) {
                if (generation != searchGeneration) {
                    return;
                }
                List<SongInfo> songs = JSONUtil.fromJsonList(response, new TypeToken<List<SongInfo>>() {
                });
                if (songs == null) {
                    songs = new ArrayList<>();
                }
                resultAdapter.addAll(songs);
                // Drama sources never page; otherwise an empty first page means there is nothing
                // more to load.
                resultAdapter.setHasMore(!isDramaSource() && songs.size() != 0);
                // With two drama queries, the first reply hides the overlay and each reply appends
                // to the same list in arrival order.
                hideProgress();
            }

            @Override
            public void onError(int errorCode, String message) {
                if (generation != searchGeneration) {
                    return;
                }
                ToastUtil.showToast(message);
                hideProgress();
            }
        };
        String api = getSearchApi();
        ApiClient.searchCommand(api, this.keyword, searchType, page, responseCallback);
        // Drama sources are queried a second time, both results go to the same list
        if (isDramaSource()) {
            ApiClient.searchMusicVideo(this.keyword, page, responseCallback);
        }
    }

    @Override
    public void onKeywordClick(String keyword) {
        // Shows the tapped keyword with the cursor at its end; the keyword already comes from
        // history, so it is not saved again.
        searchEdit.setText(keyword);
        searchEdit.setSelection(keyword.length());
        search(keyword);
    }

    @Override
    public void onPlayClick(SongInfo songInfo) {
        MusicAuditionActivity.start(this, songInfo);
    }

    @Override
    public void onAuditionClick(SongInfo songInfo) {
    }

    @Override
    public void onSingClick(SongInfo songInfo) {
        KeyboardUtil.hideKeyboard(searchEdit);
        // The screen moves to the sing room only when joinRoom returns true; otherwise the results
        // stay on screen.
        if (KSongProxy.getInstance().joinRoom(KSongHelper.buildMicJoinMessage(0, songInfo), true)) {
            Intent intent = new Intent(this, KSongActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.search_back) {
            onBackPressed();
        } else if (viewId == R.id.search_button) {
            // Blank or whitespace-only input is ignored; otherwise the overlay is shown, the
            // keyword is saved and the search runs.
            String keyword = searchEdit.getText().toString().trim();
            if (TextUtils.isEmpty(keyword)) {
                return;
            }
            progressLayout.setVisibility(View.VISIBLE);
            saveHistory(keyword);
            search(keyword);
        } else if (viewId == R.id.search_clear_history) {
            clearHistory();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        Intent intent = getIntent();
        searchType = intent.getIntExtra("key_type", 0);
        musicFromType = intent.getIntExtra("key_music_from_type", 0);
        String keywords = intent.getStringExtra("key_search_words");

        findViewById(R.id.search_back).setOnClickListener(this);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        if (searchType == 1) {
            searchEdit.setHint(R.string.music_search_chorus_hint);

        } else if (searchType == 2) {
            searchEdit.setHint(R.string.music_search_drama_hint);
        }
        View searchButton = findViewById(R.id.search_button);
        searchButton.setOnClickListener(this);
        historyLayout = findViewById(R.id.search_history_layout);
        findViewById(R.id.search_clear_history).setOnClickListener(this);
        historyRecycler = (RecyclerView) findViewById(R.id.search_history_recycler);
        historyAdapter = new SearchHistoryAdapter();
        historyRecycler.setAdapter(historyAdapter);
        historyAdapter.setDataChangeListener(adapterListener);
        historyAdapter.setListener(this);

        resultRecycler = (RecyclerView) findViewById(R.id.search_result_recycler);
        resultAdapter = new SearchResultAdapter(musicFromType);
        resultAdapter.setItemListener(this);
        resultRecycler.setAdapter(resultAdapter);
        resultAdapter.bindRecyclerView(resultRecycler);
        // Load-more starts off so nothing pages before the first search; search turns it on after
        // a non-empty page.
        resultAdapter.setHasMore(false);
        resultAdapter.setDataChangeListener(adapterListener);
        resultAdapter.setLoadMoreListener(this::loadMore);

        emptyLayout = findViewById(R.id.empty_layout);
        progressLayout = findViewById(R.id.circle_progressBar_layout);
        // Runs once both adapters and both layouts exist, because the shared data-change listener
        // reads all of them.
        loadHistory();
        // Registered under TAG; onDestroy removes it by the same key.
        DownloadManager.getInstance().addCallback(TAG, resultAdapter);

        if (!TextUtils.isEmpty(keywords)) {
            searchEdit.setText(keywords);
            // performClick takes the search-button path, so launch words are also saved to history
            // and show the overlay.
            searchButton.performClick();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DownloadManager.getInstance().removeCallback(TAG);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Returns focus to the text box each time the window regains focus.
            searchEdit.requestFocus();
        }
    }
}
