package app.tordazo.friendcircle.detail;

import androidx.lifecycle.p;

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

/**
 * Holds the post, delete, praise-user and praise results for the detail screen. Comment loading,
 * posting and deletion come from CommentViewModel. Each request reports either a data Result or an
 * error Result carrying code and message, and shows the message as a toast first.
 */
public class FriendCircleDetailViewModel extends CommentViewModel {
    private p<Result<FriendCircleBase>> friendCircleResult = new p<>();

    private p<Result<Void>> deleteResult = new p<>();

    private p<Result<List<BaseUserInfo>>> praiseUsersResult = new p<>();

    private p<Result<Void>> praiseResult = new p<>();

    public void deleteFriendCircle(long opusId){
        ApiClient.removePost(opusId, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // Success carries no data, so an empty Result is posted.
                deleteResult.l(new Result<>());
            }

            @Override
            public void onError(int errorCode, String message) {
                ToastUtil.showToast(message);
                deleteResult.l(new Result<>(errorCode, message));
            }
        });
    }

    public p<Result<Void>> getDeleteResult(){
        return deleteResult;
    }

    public void loadFriendCircle(long opusId){
        ApiClient.getPost(opusId, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                FriendCircleBase bean = JSONUtil.fromJson(response, FriendCircleBase.class);
                friendCircleResult.l(new Result<>(bean));
            }
            @Override
            public void onError(int errorCode, String message) {
                ToastUtil.showToast(message);
                friendCircleResult.l(new Result<>(errorCode, message));
            }
        });
    }

    public p<Result<FriendCircleBase>> getFriendCircleResult(){
        return friendCircleResult;
    }

    public void loadPraiseUsers(long opusId){
        ApiClient.getLikeUsers(opusId, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // The user list sits under the "users" key of the response object. A missing key
                // or malformed JSON goes to onError with code -100001, so observers receive a
                // single error result and a toast.
                try{
                    JSONObject json = new JSONObject(response);
                    List<BaseUserInfo> users = JSONUtil.fromJsonList(json.getString("users")
                            , new TypeToken<List<BaseUserInfo>>(){});
                    praiseUsersResult.l(new Result<>(users));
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
                praiseUsersResult.l(new Result<>(errorCode, message));
            }
        });
    }

    public p<Result<List<BaseUserInfo>>> getPraiseUsersResult(){
        return praiseUsersResult;
    }

    public void praise(long opusId){
        ApiClient.likePost(opusId, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                praiseResult.l(new Result<>());
            }

            @Override
            public void onError(int errorCode, String message) {
                ToastUtil.showToast(message);
                praiseResult.l(new Result<>(errorCode, message));
            }
        });
    }

    public p<Result<Void>> getPraiseResult(){
        return praiseResult;
    }
}
