/*
 * Fetches the recommended MV feed and sends like requests, publishing each outcome as a Result on
 * LiveData that MvListFragment observes. Both use postValue, so the callbacks may run off the main
 * thread, and observers see only the latest value. Errors show a toast and post a failed Result
 * with the status code and description.
 */
package app.tordazo.mvlist;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import app.tordazo.Result;
import app.tordazo.api.ApiClient;
import app.tordazo.main.FeedItem;

import com.google.gson.reflect.TypeToken;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 请求 mv 列表
 */
public class MvListViewModel extends ViewModel {

    private final MutableLiveData<Result<List<FeedItem>>> songs = new MutableLiveData<>();
    private final MutableLiveData<Result<long[]>> playRecords = new MutableLiveData<>();

    public void loadSongs() {
        ApiClient.getRecommendMvs(new BaseRequest.ResponseCallback() {
            @Override
            public void onError(int statusCode, String desc) {
                ToastUtil.showToast(desc);
                songs.postValue(new Result<>(statusCode, desc));
            }

            @Override
            public void onSuccess(String response) {
                // 如果 mv 字段为 null，则过滤掉
                List<FeedItem> list = JSONUtil.fromJsonList(response, new TypeToken<List<FeedItem>>() {
                });
                // A null parse result becomes an empty list, so a successful Result always holds a
                // list.
                if (list == null) {
                    list = new ArrayList<>();
                }
                // The iterator's remove deletes entries while walking the list; the fragment reads
                // item.mv without a null check, so every item it receives has one.
                Iterator<FeedItem> iterator = list.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().mv == null) {
                        iterator.remove();
                    }
                }
                songs.postValue(new Result<>(list));
            }
        });
    }

    public MutableLiveData<Result<List<FeedItem>>> getSongs() {
        return songs;
    }

    public MutableLiveData<Result<long[]>> getPlayRecords() {
        return playRecords;
    }

    public void reportPlayed(final long songId, final int position) {
        ApiClient.likePost(songId, new BaseRequest.ResponseCallback() {
            @Override
            public void onError(int statusCode, String desc) {
                ToastUtil.showToast(desc);
                playRecords.postValue(new Result<>(statusCode, desc));
            }

            @Override
            public void onSuccess(String response) {
                // Posts {songId, position}; the fragment checks that the item at that position
                // still has this id before marking it liked.
                playRecords.postValue(new Result<>(new long[]{songId, position}));
            }
        });
    }

}
