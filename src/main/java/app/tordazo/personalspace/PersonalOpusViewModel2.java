/*
 * Loads one user's posts through ApiClient and publishes them as a Result on a single LiveData
 * that a screen reads through getPosts. A successful response is parsed from its "posts" field,
 * passed through OpusUtils.removeDeleted, and posted as a success. An unparsable body is routed
 * into the same onError path as a request failure, so observers see one error shape for both
 * cases: a toast plus an error Result carrying the code and message.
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

public class PersonalOpusViewModel2 extends ViewModel {

    private final MutableLiveData<Result<List<OpusItem>>> postsLiveData = new MutableLiveData<>();

    public void loadPosts(long userId) {
        ApiClient.getUserPostsNoRefer(userId, 1, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    List<OpusItem> posts = JSONUtil.fromJsonList(new JSONObject(data).getString("posts"), new TypeToken<List<OpusItem>>() {
                    });
                    OpusUtils.removeDeleted(posts);
                    // postValue may be called from any thread and delivers on the main thread; if
                    // several values are posted before delivery, only the latest reaches
                    // observers.
                    postsLiveData.postValue(new Result<>(posts));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // -100001: local code for an unparsable response
                    onError(-100001, AppContext.getContext().getString(R.string.public_json_error));
                }
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtil.showToast(msg);
                postsLiveData.postValue(new Result<>(code, msg));
            }
        });
    }

    public MutableLiveData<Result<List<OpusItem>>> getPosts() {
        return postsLiveData;
    }
}
