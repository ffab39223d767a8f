/*
 * Fetches a user's posts from the API and publishes either the list or the error through one
 * LiveData that the activity observes. loadPosts calls getUserPostsNoRefer with the id and a fixed
 * 1. On success it reads the "posts" field of the response object, removes deleted entries through
 * OpusUtils and posts a successful Result. A parse failure is sent through the same onError path
 * as a network error, which shows a toast and posts a failed Result.
 */
package app.tordazo.personalspace;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.tordazo.R;
import app.tordazo.Result;
import app.tordazo.api.ApiClient;
import app.tordazo.opus.OpusUtils;
import app.tordazo.opus.manager.OpusItem;

import com.google.gson.reflect.TypeToken;

import tordazo.app.base.AppContext;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.ToastUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalOpusViewModel extends ViewModel {
    /**
     * postValue can be called from any thread, so the callbacks need not run on the main thread.
     */
    private MutableLiveData<Result<List<OpusItem>>> postsData = new MutableLiveData<>();

    public void loadPosts(long userId) {
        ApiClient.getUserPostsNoRefer(userId, 1, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String dataJson) {
                try {
                    JSONObject obj = new JSONObject(dataJson);
                    // getString returns the JSON text of the "posts" value, which JSONUtil then
                    // parses as a list; a missing key throws JSONException and is handled below.
                    List<OpusItem> posts = JSONUtil.fromJsonList(obj.getString("posts"), new TypeToken<List<OpusItem>>(){});
                    OpusUtils.removeDeleted(posts);
                    postsData.postValue(new Result<>(posts));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // this is the anonymous callback, so a malformed body ends like a server
                    // error: a toast plus a failed Result carrying -100001 and the JSON error
                    // string.
                    this.onError(-100001, AppContext.getInstance().getString(R.string.public_json_error));
                }
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                ToastUtil.showToast(errorMsg);
                postsData.postValue(new Result<>(statusCode, errorMsg));
            }
        });
    }

    public MutableLiveData<Result<List<OpusItem>>> getPostsData() {
        return postsData;
    }
}
