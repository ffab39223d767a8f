/*
 * Holds the comment list of a friend-circle post, the result of posting a comment and the result
 * of deleting one, each as its own LiveData filled by ApiClient callbacks. Each request method
 * starts a call and posts a Result to its LiveData on success or error, and shows a toast with the
 * server message on errors. Observers get the LiveData through the getters.
 */
package app.tordazo.friendcircle.comment;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.tordazo.R;
import app.tordazo.Result;
import app.tordazo.api.ApiClient;

import com.google.gson.reflect.TypeToken;

import tordazo.app.base.AppContext;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.ToastUtil;

import java.util.List;

import org.json.JSONObject;

public class CommentViewModel extends ViewModel {
    /**
     * postValue is used throughout, so the callbacks may run on any thread while observers still
     * receive values on the main thread.
     */
    private MutableLiveData<Result<List<FriendCircleComment>>> dataList = new MutableLiveData<>();
    private MutableLiveData<Result<Void>> postResult = new MutableLiveData<>();
    private MutableLiveData<Result<Integer>> updateStatus = new MutableLiveData<>();

    public CommentViewModel(){

    }

    /**
     * Deletes a comment and, on success, posts back the status value the caller passed, so an
     * observer can tell which status change finished.
     */
    public void updateStatus(long id, long commentId, int status) {
        ApiClient.deleteComment(id, commentId, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                updateStatus.postValue(new Result<>(status));
            }

            @Override
            public void onError(int code, String message) {
                ToastUtil.showToast(message);
                updateStatus.postValue(new Result<>(code, message));
            }
        });
    }

    public void loadComments(long id){

        ApiClient.getPostComments(id, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject object = new JSONObject(data);
                    // The server wraps the list under a comments key; a missing key or malformed
                    // JSON throws and is sent to the error path.
                    String array = object.getString("comments");
                    List<FriendCircleComment> list = JSONUtil.fromJsonList(array, new TypeToken<List<FriendCircleComment>>(){});
                    dataList.postValue(new Result<>(list));
                } catch (Exception e) {
                    e.printStackTrace();
                    // -100001: JSON parse error
                    onError(-100001, AppContext.getContext().getString(R.string.public_json_error));
                }
            }

            @Override
            public void onError(int code, String message) {
                ToastUtil.showToast(message);
                dataList.postValue(new Result<>(code, message));
            }
        });
    }

    public MutableLiveData<Result<List<FriendCircleComment>>> getComments(){
        return dataList;
    }

    public MutableLiveData<Result<Integer>> getStatus() {
        return updateStatus;
    }

    public MutableLiveData<Result<Void>> getPostResult() {
        return postResult;
    }

    public void postComment(long id, long replyToUserId, String text) {
        ApiClient.commentPost(id, replyToUserId, text, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                // A success carries no value; the Result itself is the signal that the comment was
                // posted.
                postResult.postValue(new Result<>());
            }

            @Override
            public void onError(int code, String message) {
                ToastUtil.showToast(message);
                postResult.postValue(new Result<>(code, message));
            }
        });
    }
}
