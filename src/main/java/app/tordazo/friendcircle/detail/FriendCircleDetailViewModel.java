/*
 * Issues the detail screen's network requests and exposes each outcome as LiveData of Result,
 * alongside the comment streams and calls inherited from CommentViewModel. Each method starts an
 * ApiClient call; on success it posts a Result carrying the data, or an empty one for Void, and on
 * failure it shows the message as a toast and posts a Result with the error code and message.
 * postValue lets the callbacks publish from any thread, and the detail Activity observes each
 * stream.
 */
package app.tordazo.friendcircle.detail;

import androidx.lifecycle.MutableLiveData;

import app.tordazo.R;
import app.tordazo.Result;
import app.tordazo.friendcircle.FriendCircleBase;
import app.tordazo.friendcircle.comment.CommentViewModel;
import app.tordazo.api.ApiClient;
import app.tordazo.model.BaseUserInfo;

import com.google.gson.reflect.TypeToken;

import tordazo.app.base.AppContext;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.ToastUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendCircleDetailViewModel extends CommentViewModel {
    /**
     * Latest server copy of the post; the Activity closes itself when a failure arrives here.
     */
    private MutableLiveData<Result<FriendCircleBase>> friendCircleResult = new MutableLiveData<>();

    private MutableLiveData<Result<Void>> deleteResult = new MutableLiveData<>();

    private MutableLiveData<Result<List<BaseUserInfo>>> praiseUsersResult = new MutableLiveData<>();

    private MutableLiveData<Result<Void>> praiseResult = new MutableLiveData<>();

    public void deleteFriendCircle(long opusId){
        ApiClient.removePost(opusId, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // The response body is not read; an empty Result marks success.
                deleteResult.postValue(new Result<>());
            }

            @Override
            public void onError(int errorCode, String message) {
                ToastUtil.showToast(message);
                deleteResult.postValue(new Result<>(errorCode, message));
            }
        });
    }

    public MutableLiveData<Result<Void>> getDeleteResult(){
        return deleteResult;
    }

    public void loadFriendCircle(long opusId){
        ApiClient.getPost(opusId, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // The whole response body is parsed as one FriendCircleBase and posted unchanged.
                FriendCircleBase bean = JSONUtil.fromJson(response, FriendCircleBase.class);
                friendCircleResult.postValue(new Result<>(bean));
            }
            @Override
            public void onError(int errorCode, String message) {
                ToastUtil.showToast(message);
                friendCircleResult.postValue(new Result<>(errorCode, message));
            }
        });
    }

    public MutableLiveData<Result<FriendCircleBase>> getFriendCircleResult(){
        return friendCircleResult;
    }

    public void loadPraiseUsers(long opusId){
        ApiClient.getPostLikes(opusId, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // A missing or malformed users field throws JSONException; the error path then
                // toasts a localized JSON error text and posts a failed Result, which the
                // Activity's liker observer ignores.
                try{
                    JSONObject json = new JSONObject(response);
                    // The TypeToken carries the generic element type, so the users array parses
                    // into BaseUserInfo objects.
                    List<BaseUserInfo> users = JSONUtil.fromJsonList(json.getString("users")
                            , new TypeToken<List<BaseUserInfo>>(){});
                    praiseUsersResult.postValue(new Result<>(users));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // a malformed response is reported through the error path
                    onError(-100001
                            , AppContext.getContext().getString(R.string.public_json_error));
                }
            }
            @Override
            public void onError(int errorCode, String message) {
                ToastUtil.showToast(message);
                praiseUsersResult.postValue(new Result<>(errorCode, message));
            }
        });
    }

    public MutableLiveData<Result<List<BaseUserInfo>>> getPraiseUsersResult(){
        return praiseUsersResult;
    }

    /**
     * Likes the post: the POST to /like is ApiClient's likePost; its GET (getPostLikes) lists the
     * users who liked it.
     */
    public void praise(long opusId){
        // The reply body is not read; on success the Activity sets hasLiked and likeCount itself
        // and reloads the liker list.
        ApiClient.likePost(opusId, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                praiseResult.postValue(new Result<>());
            }

            @Override
            public void onError(int errorCode, String message) {
                ToastUtil.showToast(message);
                praiseResult.postValue(new Result<>(errorCode, message));
            }
        });
    }

    public MutableLiveData<Result<Void>> getPraiseResult(){
        return praiseResult;
    }
}
