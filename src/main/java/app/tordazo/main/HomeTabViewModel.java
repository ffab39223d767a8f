/*
 * Holds per-tab song lists and LiveData for the home tabs and decides, on each loadTab call,
 * whether to answer from cache, the network or local storage. Tabs 0, 1 and 2 go to ApiClient,
 * where page 1 replaces a tab's cache and later pages are appended; tab 3 is rebuilt each time
 * from the local database plus active downloads. Observers receive TabResult objects on the tab's
 * LiveData, carrying the page, the items, a refreshing flag that is true only for cache replays,
 * and hasMore.
 */
package app.tordazo.main;

import android.util.SparseArray;

import androidx.lifecycle.ViewModel;

import app.tordazo.Result;
import app.tordazo.api.ApiClient;
import app.tordazo.dao.TordazoDataBase;
import app.tordazo.model.SongInfo;
import app.tordazo.music.download.DownloadManager;

import com.google.gson.reflect.TypeToken;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页各Tab的缓存数据与加载调度
 */
public class HomeTabViewModel extends ViewModel {
    /**
     * One LiveData per tab 0 to 3, created in the constructor; getLiveData returns null for any
     * other tab number.
     */
    private final SparseArray<androidx.lifecycle.MutableLiveData<TabResult>> liveDataByTab = new SparseArray<>();
    /**
     * Network results by tab; loadCached never writes here, so tab 3 has no entry.
     */
    private final SparseArray<List<SongInfo>> cachedLists = new SparseArray<>();

    public HomeTabViewModel() {
        // 0: music.hot, 1: musicVideo.hot, 2: 广场, 3: 本地
        liveDataByTab.put(0, new androidx.lifecycle.MutableLiveData<>());
        liveDataByTab.put(1, new androidx.lifecycle.MutableLiveData<>());
        liveDataByTab.put(2, new androidx.lifecycle.MutableLiveData<>());
        liveDataByTab.put(3, new androidx.lifecycle.MutableLiveData<>());
    }

    public androidx.lifecycle.MutableLiveData<TabResult> getLiveData(int tab) {
        return liveDataByTab.get(tab);
    }

    /**
     * Compares a page number with getDefaultTab's value 1, so it is true only for page 1, the page
     * that resets a tab's cache.
     */
    public boolean isDefaultTab(int page) {
        int defaultTab = getDefaultTab();
        return page == defaultTab;
    }

    public int getDefaultTab() {
        return 1;
    }

    private void appendCache(int tab, List<SongInfo> infoList) {
        // An empty page changes nothing, so no empty list is stored for a tab that has no data
        // yet.
        if (infoList.isEmpty()) {
            return;
        }
        List<SongInfo> infos = cachedLists.get(tab);
        if (infos == null) {
            infos = new ArrayList<>();
            cachedLists.put(tab, infos);
        }
        // Grows the stored list in place; when that list came from a page 1 result, it is the same
        // object earlier posted to observers.
        infos.addAll(infoList);
    }

    public void loadTab(int tab, int page, boolean forceRefresh, boolean notify) {
        // Tab 3 ignores forceRefresh and notify: loadCached always posts a result.
        if (tab == 3) {
            loadCached(tab, page);
            return;
        }
        List<SongInfo> cached = cachedLists.get(tab);
        // With notify, page 1 first replays the stored list at once, marked refreshing; setValue
        // means this call must run on the main thread. Tab 2 always reports no more pages.
        if (cached != null && notify && isDefaultTab(page)) {
            boolean hasMore = tab != 2;
            getLiveData(tab).setValue(new TabResult(new TabResult.Params(page, cached, true, hasMore), tab));
        }
        // Stops when a non-empty page 1 cache exists and no refresh is forced. Example: tab 0,
        // page 1, 20 cached songs, notify true: with forceRefresh false observers get the 20 songs
        // and no request is sent; with forceRefresh true they get the 20 songs and later the fresh
        // list.
        if (cached != null && !forceRefresh && !cached.isEmpty() && isDefaultTab(page)) {
            return;
        }
        BaseRequest.ResponseCallback callback = new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                List<SongInfo> items;
                // Tab 2's response is a feed list whose entries are each converted to a SongInfo;
                // a null or empty feed gives an empty page.
                if (tab == 2) {
                    items = new ArrayList<>();
                    List<FeedItem> feedData = JSONUtil.fromJsonList(data, new TypeToken<List<FeedItem>>() {
                    });
                    if (feedData != null && !feedData.isEmpty()) {
                        for (FeedItem feedItem : feedData) {
                            items.add(feedItem.toMusicItem());
                        }
                    }
                } else {
                    items = JSONUtil.fromJsonList(data, new TypeToken<List<SongInfo>>() {
                    });
                    // A response that does not parse to a list counts as an empty page.
                    if (items == null) {
                        items = new ArrayList<>();
                    }
                }
                if (isDefaultTab(page)) {
                    cachedLists.put(tab, items);
                } else {
                    appendCache(tab, items);
                }
                if (notify) {
                    // An empty page ends paging for tabs 0 and 1. postValue is used because the
                    // callback may run off the main thread.
                    boolean hasMore = !items.isEmpty() && tab != 2;
                    getLiveData(tab).postValue(new TabResult(new TabResult.Params(page, items, false, hasMore), tab));
                }
            }

            @Override
            public void onError(int errorNo, String msg) {
                // The error text is toasted even when notify is false; only the LiveData post
                // depends on notify.
                ToastUtil.showToast(msg);
                if (notify) {
                    getLiveData(tab).postValue(new TabResult(errorNo, msg, tab));
                }
            }
        };
        // Tab 2 ignores page and always fetches the whole chorus list; any tab number other than
        // 0, 1 or 2 sends no request and posts nothing.
        switch (tab) {
            case 0:
                ApiClient.searchCommand("music.hot", null, 0, page, callback);
                break;
            case 1:
                ApiClient.fetchCommandPage("musicVideo.hot", page, callback);
                break;
            case 2:
                ApiClient.getChorusMvs(callback);
                break;
            default:
                break;
        }
    }

    private void loadCached(int tab, int page) {
        if (isDefaultTab(page)) {
            // 第一页：本地数据与下载任务合并，并在首位插入清唱项
            List<SongInfo> infos =
                    TordazoDataBase.getInstance().opusDao().findByType(0);
            // The list from findByType is modified in place. The final order is the cappella
            // entry, then active downloads, then local items of type 0; for example 2 downloads
            // and 3 local items give 6 entries, with the downloads at indexes 1 and 2 and the
            // local items at 3 to 5.
            infos.addAll(0, DownloadManager.getInstance().getActiveTasks());

            SongInfo cappella = new SongInfo();
            // Only songId is set; this fixed id is what marks the entry as the cappella item.
            cappella.songId = "cappella_id";
            infos.add(0, cappella);

            getLiveData(tab).postValue(new TabResult(new TabResult.Params(page, infos, false, false), tab));
        } else {
            // Later pages are always empty with hasMore false, so local data never pages.
            getLiveData(tab).postValue(new TabResult(new TabResult.Params(page, new ArrayList<SongInfo>(), false, false), tab));
        }
    }

    /**
     * Wraps either Params or an error number and message, and records which tab it belongs to in
     * both cases.
     */
    public static class TabResult extends Result<TabResult.Params> {
        final int tab;

        public TabResult(Params data, int tab) {
            super(data);
            this.tab = tab;
        }

        public TabResult(int errorNo, String msg, int tab) {
            super(errorNo, msg);
            this.tab = tab;
        }

        public static class Params {
            int page;
            List<SongInfo> items;
            /**
             * True only for a cache replay sent before a possible network reload.
             */
            boolean refreshing;
            boolean hasMore;

            public Params(int page, List<SongInfo> items, boolean refreshing, boolean hasMore) {
                this.page = page;
                this.items = items;
                this.refreshing = refreshing;
                this.hasMore = hasMore;
            }
        }
    }
}
