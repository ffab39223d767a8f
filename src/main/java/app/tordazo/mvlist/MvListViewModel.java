package app.tordazo.mvlist;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.p;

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

    /**
     * Every load posts a new Result. On failure it carries the status code and description, after
     * a toast.
     */
    private final p<Result<List<FeedItem>>> songs = new p<>();
    private final p<Result<long[]>> playRecords = new p<>();

    public void loadSongs() {
        ApiClient.getRecommendMvs(new BaseRequest.Callback() {
            @Override
            public void onError(int statusCode, String desc) {
                ToastUtil.showToast(desc);
                songs.l(new Result<>(statusCode, desc));
            }

            @Override
            public void onSuccess(String response) {
                // 如果 mv 字段为 null，则过滤掉
                List<FeedItem> list = JSONUtil.fromJsonList(response, new TypeToken<List<FeedItem>>() {
                });
                // A null parse result becomes an empty list, so observers always receive a list on
                // success.
                if (list == null) {
                    list = new ArrayList<>();
                }
                // Removing through the iterator avoids a ConcurrentModificationException while
                // filtering.
                Iterator<FeedItem> iterator = list.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().mv == null) {
                        iterator.remove();
                    }
                }
                songs.l(new Result<>(list));
            }
        });
    }

    public p<Result<List<FeedItem>>> getSongs() {
        return songs;
    }

    public p<Result<long[]>> getPlayRecords() {
        return playRecords;
    }

    public void reportPlayed(final long songId, final int position) {
        ApiClient.unlikePost(songId, new BaseRequest.Callback() {
            @Override
            public void onError(int statusCode, String desc) {
                ToastUtil.showToast(desc);
                playRecords.l(new Result<>(statusCode, desc));
            }

            @Override
            public void onSuccess(String response) {
                // The position is widened to long, and the fragment reads index 0 as id and index
                // 1 as position.
                playRecords.l(new Result<>(new long[]{songId, position}));
            }
        });
    }

}
