/*
 * Loads, caches and updates friend-circle posts per tab and reports each outcome through LiveData.
 * postsByTab holds the list for each tab; loadPosts replays that list, then requests a first or
 * next page and replaces or extends the cache with it. Delete and like requests change the cached
 * posts in their callbacks and publish the adapter position they were given, so the observer can
 * update that row.
 */
package app.tordazo.square.friendcircle;

import android.util.ArrayMap;
import android.util.SparseArray;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.tordazo.R;
import app.tordazo.Result;
import app.tordazo.api.ApiClient;
import app.tordazo.friendcircle.FriendCircleBase;
import app.tordazo.user.UserManager;

import com.google.gson.reflect.TypeToken;

import tordazo.app.base.AppContext;
import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendCircleViewModel extends ViewModel {

    /**
     * Keys 0 to 3 are filled in the constructor; getTabResults returns null for any other tab.
     */
    private ArrayMap<Integer, MutableLiveData<FriendCircleResult>> tabResults = new ArrayMap<>();
    private MutableLiveData<Result<Integer>> deleteResult = new MutableLiveData<>();
    private MutableLiveData<Result<Integer>> hideResult = new MutableLiveData<>();
    private MutableLiveData<Result<Integer>> likeResult = new MutableLiveData<>();
    /**
     * Per-tab post lists: a first page replaces the list, later pages are appended, and delete and
     * like change its entries in place.
     */
    private SparseArray<List<FriendCircleBase>> postsByTab = new SparseArray<>();

    public FriendCircleViewModel() {
        tabResults.put(0, new MutableLiveData<>());
        tabResults.put(1, new MutableLiveData<>());
        tabResults.put(2, new MutableLiveData<>());
        tabResults.put(3, new MutableLiveData<>());
    }

    private void appendPosts(int tab, List<FriendCircleBase> posts) {
        // An empty page leaves the cache as it is and creates no entry.
        if (posts.isEmpty()) {
            return;
        }
        List<FriendCircleBase> list = postsByTab.get(tab);
        if (list == null) {
            list = new ArrayList<>();
            postsByTab.put(tab, list);
        }
        list.addAll(posts);
    }

    private void removePost(int tab, long postId) {
        List<FriendCircleBase> list = postsByTab.get(tab);
        if (list == null || list.isEmpty()) {
            return;
        }
        int index = 0;
        for (FriendCircleBase p : list) {
            if (p.opusId == postId) {
                // Only the first post with a matching id is removed; the loop breaks right after,
                // because iterating on after a removal would throw.
                list.remove(index);
                break;
            }
            index++;
        }
    }

    public void deletePost(long postId, int index) {
        ApiClient.removePost(postId, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String msg) {
                // The post is removed from the caches of tabs 0 and 2 only.
                removePost(0, postId);
                removePost(2, postId);

                deleteResult.postValue(new Result<>(index));
            }

            @Override
            public void onError(int errorCode, String msg) {
                ToastUtil.showToast(msg);
                deleteResult.postValue(new Result<>(errorCode, msg));
            }
        });
    }

    public MutableLiveData<Result<Integer>> getDeleteResult() {
        return deleteResult;
    }

    public void loadPosts(int tab, long userId, boolean isLoadMore, boolean showLoading, boolean onlyCurrentTab) {
        List<FriendCircleBase> cachedPosts = postsByTab.get(tab);
        // emit the cached posts before asking the server
        if (cachedPosts != null && onlyCurrentTab && !isLoadMore) {
            // setValue needs the main thread, so loadPosts must be called from it; the replay is
            // marked isEnd so the fragment can tell it from a fetched page.
            getTabResults(tab).setValue(new FriendCircleResult(new FriendCircleResult.FriendCirclePage(false, cachedPosts, true), tab));
        }

        // With a non-empty cache and showLoading false, the replay is the whole answer and no
        // request is made.
        if (cachedPosts != null && !showLoading && !cachedPosts.isEmpty() && !isLoadMore) {
            return;
        }

        // id of the last cached post, used as the paging cursor
        Long ts;
        // Example: cached ids 30, 29, 28 give ts 28; an empty or missing cache leaves ts null and
        // the first page is fetched.
        if (isLoadMore && cachedPosts != null && !cachedPosts.isEmpty()) {
            ts = cachedPosts.get(cachedPosts.size() - 1).opusId;
        } else {
            ts = null;
        }

        BaseRequest.ResponseCallback cb = new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String msg) {
                try {
                    JSONObject json = new JSONObject(msg);
                    List<FriendCircleBase> posts = JSONUtil.fromJsonList(json.getString("posts"), new TypeToken<List<FriendCircleBase>>() {

                    });
                    // A null cursor means a first page, which replaces the cache even when the
                    // list is empty.
                    if (ts == null) {
                        postsByTab.put(tab, posts);
                    } else {
                        appendPosts(tab, posts);
                    }
                    if (onlyCurrentTab) {
                        // Pages fetched with a cursor are flagged isRefresh so the fragment
                        // appends them.
                        getTabResults(tab).postValue(new FriendCircleResult(new FriendCircleResult.FriendCirclePage(ts != null, posts, false), tab));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse failures go through onError with a fixed code and the JSON error
                    // string.
                    onError(-100001, AppContext.getInstance().getString(R.string.public_json_error));
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                ToastUtil.showToast(msg);
                if (onlyCurrentTab) {
                    getTabResults(tab).postValue(new FriendCircleResult(errorCode, msg, tab));
                }
            }
        };
        if (tab == 0) {
            ApiClient.getPosts(ts, cb);
        } else if (tab == 1) {
            ApiClient.getFeed(ts, cb);
        } else if (tab == 2) {
            // Tab 2 fetches the signed-in user's posts and tab 3 those of userId; neither passes
            // the cursor, and any other tab sends no request.
            ApiClient.getUserPosts(UserManager.getInstance().getUid(), cb);
        } else if (tab == 3) {
            ApiClient.getUserPosts(userId, cb);
        }
    }

    public MutableLiveData<FriendCircleResult> getTabResults(int tab) {
        return tabResults.get(tab);
    }

    public MutableLiveData<Result<Integer>> getLikeResult() {
        return likeResult;
    }

    public MutableLiveData<Result<Integer>> getHideResult() {
        return hideResult;
    }

    public void likePost(int tab, long postId, int index) {
        ApiClient.likePost(postId, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String msg) {
                // Only the given tab's cache is updated: the first post with the id gets one more
                // like and is marked liked.
                List<FriendCircleBase> cachedPosts = postsByTab.get(tab);
                if (cachedPosts != null && !cachedPosts.isEmpty()) {
                    for (FriendCircleBase p : cachedPosts) {
                        if (p.opusId == postId) {
                            p.likeCount++;
                            p.hasLiked = true;
                            break;
                        }
                    }
                }
                likeResult.postValue(new Result<>(index));
            }

            @Override
            public void onError(int errorCode, String msg) {
                ToastUtil.showToast(msg);
                likeResult.postValue(new Result<>(errorCode, msg));
            }
        });
    }
}
