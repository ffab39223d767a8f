/*
 * Fetches a user's MV posts and publishes them on one LiveData as a Result. The response's "posts"
 * field is parsed into FeedItems and passed through filterValid before posting. A request failure
 * is shown as a toast and posted as an error Result with its code and message.
 */
package app.tordazo.personalspace;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.tordazo.Result;
import app.tordazo.api.ApiClient;
import app.tordazo.main.FeedItem;

import com.google.gson.reflect.TypeToken;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SpaceOpusViewModel extends ViewModel {

    private final MutableLiveData<Result<List<FeedItem>>> opusLiveData = new MutableLiveData<>();

    // keeps only feed items that carry an MV
    private List<FeedItem> filterValid(List<FeedItem> src) {
        List<FeedItem> items =new ArrayList<>();
        // Null or empty input yields a fresh empty list, never null.
        if (null == src || src.isEmpty()) {
            return items;
        }
        for (FeedItem item : src) {
            if (null == item.mv) {
                continue;
            }
            items.add(item);
        }
        return items;
    }

    public void loadOpus(long userId) {
        ApiClient.getUserPostsType5(userId, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                List<FeedItem> items = null;
                try {
                    items = JSONUtil.fromJsonList(new JSONObject(data).getString("posts"), new TypeToken<List<FeedItem>>() {});
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Running the filter in finally turns a parse failure into an empty list, so
                    // an unparsable body is posted as a success with no items rather than as an
                    // error. For example, posts [a with mv, b without] become [a].
                    items = filterValid(items);
                }
                opusLiveData.postValue(new Result<>(items));
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtil.showToast(msg);
                opusLiveData.postValue(new Result<>(code, msg));
            }
        });
    }

    public MutableLiveData<Result<List<FeedItem>>> getOpus() {
        return opusLiveData;
    }
}
