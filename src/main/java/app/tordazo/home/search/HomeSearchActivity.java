/*
 * Runs the home search screen: the user types a keyword or taps a saved one, the keyword goes to
 * the home search API, and the returned channels and users become rows in a result list. Past
 * keywords are kept newest first in an in-memory list. That list is mirrored to the history
 * adapter and saved as JSON in preferences, so loadHistory in onCreate restores it on the next
 * visit. Both adapters report count changes to one listener, which decides whether the history
 * block, the empty view, or neither is shown. A progress overlay appears only for button searches
 * and is hidden when the request ends either way.
 */
package app.tordazo.home.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.BaseActivity;
import app.tordazo.R;
import app.tordazo.api.ApiClient;
import app.tordazo.ksong.bean.ChannelInfo;
import app.tordazo.model.BaseUserInfo;
import app.tordazo.search.KeywordListener;
import app.tordazo.search.SearchHistoryAdapter;

import com.google.gson.reflect.TypeToken;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.recyclerview.LoadMoreAdapter;
import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.PrefsUtil;
import tordazo.app.base.util.ToastUtil;

import common.app.core.log.Logger;
import tordazo.app.base.util.KeyboardUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeSearchActivity extends BaseActivity implements KeywordListener, View.OnClickListener {
    private static final String TAG = "HomeSearchActivity";
    /**
     * Preference key under which the history list is stored as a JSON array of strings.
     */
    private static final String SEARCH_HISTORY = "home_search_history";

    private EditText searchEdit;
    private RecyclerView historyRecycler;
    private SearchHistoryAdapter historyAdapter;
    private View historyLayout;
    private RecyclerView resultRecycler;
    private SearchResultAdapter resultAdapter;
    private View emptyLayout;
    private View progressLayout;

    private String keyword;
    /**
     * Backing list for the history adapter; index 0 is the most recently added keyword, and
     * loadHistory overwrites it from preferences.
     */
    private List<String> historyList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);

        View backView = findViewById(R.id.search_back);
        backView.setOnClickListener(this);

        searchEdit = findViewById(R.id.search_edit);
        searchEdit.setHint(R.string.home_top_search_hint);

        View searchButton = findViewById(R.id.search_button);
        searchButton.setOnClickListener(this);

        historyLayout = findViewById(R.id.search_history_layout);
        View clearView = findViewById(R.id.search_clear_history);
        clearView.setOnClickListener(this);

        historyRecycler = findViewById(R.id.search_history_recycler);
        historyAdapter = new SearchHistoryAdapter();
        historyRecycler.setAdapter(historyAdapter);
        // The history adapter shares the result listener, so adding or clearing history also
        // re-evaluates which block is visible.
        historyAdapter.setDataChangeListener(resultChangeListener);
        historyAdapter.setListener(this);

        resultRecycler = findViewById(R.id.search_result_recycler);
        resultAdapter = new SearchResultAdapter(this);
        resultRecycler.setAdapter(resultAdapter);
        // Results come from one request with no paging, so the adapter is told there is nothing
        // more to load.
        resultAdapter.setHasMore(false);
        resultAdapter.setDataChangeListener(resultChangeListener);

        emptyLayout = findViewById(R.id.empty_layout);
        progressLayout = findViewById(R.id.circle_progressBar_layout);

        loadHistory();

        // The keyboard opens at once so the user can start typing without tapping the field.
        KeyboardUtil.showKeyboard(searchEdit);
    }

    // Shared by both adapters: toggles the empty and history views from their item counts
    private LoadMoreAdapter.DataChangeListener resultChangeListener = new LoadMoreAdapter.DataChangeListener() {
        @Override
        public void onDataChanged(int currentSize) {
            // currentSize is ignored; both counts are read fresh, so a change in either adapter
            // gives the same outcome. Example: 3 history entries and 0 results show the history
            // block and hide the empty view; any result count above 0 hides both.
            int historySize = historyAdapter.getItemCount();
            int resultSize = resultAdapter.getItemCount();
            emptyLayout.setVisibility((historySize == 0 && resultSize == 0) ? View.VISIBLE : View.GONE);
            historyLayout.setVisibility((historySize != 0 && resultSize == 0) ? View.VISIBLE : View.GONE);
        }
    };

    /**
     * Puts a new keyword at the front of the history and saves the whole list. A keyword already
     * present stays where it is rather than moving, so repeated searches neither reorder nor
     * duplicate entries. Matching is exact, so "abc" and "ABC" become separate entries.
     */
    private void addHistory(String keyword) {
        if (historyList.contains(keyword)) return;
        historyList.add(0, keyword);
        historyAdapter.setItems(historyList);
        String str = JSONUtil.toJson(historyList);
        PrefsUtil.putString(SEARCH_HISTORY, str);
    }

    /**
     * Empties memory, the adapter and the stored preference together, so the history is still gone
     * when the screen is reopened.
     */
    private void clearHistory() {
        historyList.clear();
        historyAdapter.clearItems();
        PrefsUtil.remove(SEARCH_HISTORY);
    }

    /**
     * Replaces the in-memory history with the list decoded from preferences and hands it to the
     * adapter.
     */
    private void loadHistory() {
        List<String> list;
        String json = PrefsUtil.getString(SEARCH_HISTORY);
        TypeToken<List<String>> type = new TypeToken<List<String>>(){};
        list = JSONUtil.fromJsonList(json, type);
        // The list is cleared before adding, so a repeated call does not append a second copy of
        // the stored entries.
        historyList.clear();
        historyList.addAll(list);
        historyAdapter.setItems(historyList);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus is requested each time the window regains focus, so typing goes to the search
        // field after returning from another screen or dialog.
        if (hasFocus) {
            searchEdit.requestFocus();
        }
    }

    /**
     * A tapped history entry is placed in the field with the cursor at its end and searched
     * directly. It is not re-added to history, and the progress overlay is not shown.
     */
    @Override
    public void onKeywordClick(String value) {
        searchEdit.setText(value);
        searchEdit.setSelection(value.length());
        search(value);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_back:
                onBackPressed();
                break;
            case R.id.search_button:
                // Input is trimmed, so text made only of spaces counts as empty and starts no
                // search.
                String key = searchEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(key)) {
                    progressLayout.setVisibility(View.VISIBLE);
                    addHistory(key);
                    search(key);
                }
                break;
            case R.id.search_clear_history:
                clearHistory();
                break;
        }
    }

    private void hideProgress() {
        // The check lets both callbacks call this even when the overlay was never shown, as for
        // searches started from history.
        if (progressLayout.getVisibility() == View.VISIBLE) {
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the keyword to the home search API and rebuilds the result list from the response's
     * "channels" and "users" strings. Channels are added first, so they always come before users.
     * Example: a response with 2 channels and 3 users gives 5 rows, and the first 2 have type
     * SEARCH_CHANNEL.
     */
    private void search(String keyword) {
        this.keyword = keyword;
        ApiClient.searchHome(keyword, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                Logger.log(TAG, "homeSearch:" + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    String channels = obj.optString("channels");
                    List<SearchItem> items = new ArrayList<>();
                    // A missing or empty key is skipped, so a response with neither key gives an
                    // empty list, which the change listener turns into the history or empty view.
                    if (!TextUtils.isEmpty(channels)) {
                        TypeToken<List<ChannelInfo>> type = new TypeToken<List<ChannelInfo>>(){};
                        List<ChannelInfo> list = JSONUtil.fromJsonList(channels, type);
                        for (ChannelInfo channel : list) {
                            SearchItem<ChannelInfo> item = new SearchItem<ChannelInfo>(SearchResultAdapter.SEARCH_CHANNEL, channel);
                            items.add(item);
                        }
                    }
                    String users = obj.optString("users");
                    if (!TextUtils.isEmpty(users)) {
                        TypeToken<ArrayList<BaseUserInfo>> type = new TypeToken<ArrayList<BaseUserInfo>>(){};
                        List<BaseUserInfo> list = JSONUtil.fromJsonList(users, type);
                        for (BaseUserInfo user : list) {
                            SearchItem<BaseUserInfo> item = new SearchItem<BaseUserInfo>(SearchResultAdapter.SEARCH_USER, user);
                            items.add(item);
                        }
                    }
                    resultAdapter.setItems(items);
                } catch (JSONException e) {
                    // On malformed JSON the previous results stay on screen; the progress overlay
                    // is still hidden below.
                    e.printStackTrace();
                }
                hideProgress();
            }

            @Override
            public void onError(int code, String error) {
                // Errors show the server message as a toast and leave the current results
                // unchanged.
                ToastUtil.showToast(error);
                hideProgress();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the soft keyboard that onCreate opened, when the screen is torn down.
        KeyboardUtil.hideKeyboard(searchEdit);
    }
}
