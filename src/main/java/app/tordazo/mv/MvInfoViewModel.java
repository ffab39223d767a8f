/*
 * Loads one post by id through ApiClient.updatePost and publishes the outcome as a Result in a
 * LiveData that getResult exposes to observers. The response is parsed as an OpusItem and
 * converted to a FeedItem; on error the message is shown as a toast and the code and message are
 * posted instead.
 */
package app.tordazo.mv;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.tordazo.Result;
import app.tordazo.api.ApiClient;
import app.tordazo.main.FeedItem;
import app.tordazo.opus.manager.OpusItem;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.ToastUtil;

public class MvInfoViewModel extends ViewModel {

    private final MutableLiveData<Result<FeedItem>> result = new MutableLiveData<>();

    public void requestInfo(long id, int type, String isMine) {
        ApiClient.updatePost(id, type, isMine, null, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                OpusItem item = JSONUtil.fromJson(response, OpusItem.class);
                FeedItem feedItem = FeedItem.fromOpus(item);
                // postValue lets the network callback deliver from any thread, and observers
                // receive it on the main thread.
                result.postValue(new Result<>(feedItem));
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ToastUtil.showToast(errorMsg);
                result.postValue(new Result<>(errorCode, errorMsg));
            }
        });
    }

    public MutableLiveData<Result<FeedItem>> getResult() {
        return result;
    }
}
