/*
 * Runs the network calls behind the post manager screen and publishes their outcomes as Result
 * values in two LiveData fields. loadOpus fetches the current user's posts, parses the posts
 * array, filters it with OpusUtils.removeDeleted and posts it to listResult. deleteOpus deletes
 * one post on the server and, on success, unlinks any local SongRecord that points at it before
 * posting the list position to deleteResult. Failures show a toast and post a Result that carries
 * the code and message.
 */
package app.tordazo.opus.manager;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.tordazo.R;
import app.tordazo.Result;
import app.tordazo.api.ApiClient;
import app.tordazo.dao.TordazoDataBase;
import app.tordazo.model.SongRecord;
import app.tordazo.opus.OpusUtils;
import app.tordazo.user.UserManager;

import com.google.gson.reflect.TypeToken;

import tordazo.app.base.AppContext;
import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.ToastUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OpusManagerViewModel extends ViewModel {

    private final MutableLiveData<Result<List<OpusItem>>> listResult = new MutableLiveData<>();
    private final MutableLiveData<Result<Integer>> deleteResult = new MutableLiveData<>();

    public void loadOpus() {
        ApiClient.getUserPostsType2(UserManager.getInstance().getUid(), new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject json = new JSONObject(res);
                    List<OpusItem> list = JSONUtil.fromJsonList(json.getString("posts"), new TypeToken<List<OpusItem>>() {
                    });
                    OpusUtils.removeDeleted(list);
                    // postValue may be called from any thread and delivers the value to observers
                    // on the main thread.
                    listResult.postValue(new Result(list));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed body goes to this callback's own onError, so the user sees the
                    // same toast, and the observer the same failed Result, as for a server error.
                    onError(-100001, AppContext.getContext().getString(R.string.public_json_error));
                }

            }

            @Override
            public void onError(int code, String message) {
                ToastUtil.showToast(message);
                listResult.postValue(new Result(code, message));
            }
        });
    }

    public void deleteOpus(final int position,final long opusId) {
        ApiClient.deletePost(opusId, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String res) {
                // Matches the local record by server id; setting serverId to 0 keeps the record
                // but detaches it from the deleted post.
                SongRecord songRecord = TordazoDataBase.getInstance().userInfoDao().findByServerId(opusId);
                if (songRecord != null) {
                    songRecord.serverId = 0;
                    TordazoDataBase.getInstance().userInfoDao().update(songRecord);
                }
                // Posts the caller's list position rather than the id, so the fragment can remove
                // the row directly.
                deleteResult.postValue(new Result(position));
            }

            @Override
            public void onError(int code, String message) {
                ToastUtil.showToast(message);
                deleteResult.postValue(new Result(code, message));
            }
        });
    }

    public MutableLiveData<Result<Integer>> getDeleteResult() {
        return deleteResult;
    }

    public MutableLiveData<Result<List<OpusItem>>> getListResult() {
        return listResult;
    }
}
