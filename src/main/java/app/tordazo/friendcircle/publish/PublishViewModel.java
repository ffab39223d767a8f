/*
 * Holds the outcome of publishing a post for the activity to observe. submitPost sends the
 * visibility code, text and picture files through ApiClient. It posts a Result to the LiveData: an
 * empty one on success, or one carrying the error state and message on failure.
 */
package app.tordazo.friendcircle.publish;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.tordazo.Result;
import app.tordazo.api.ApiClient;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.ToastUtil;

import java.io.File;
import java.util.List;

public class PublishViewModel extends ViewModel {
    private MutableLiveData<Result<Void>> result = new MutableLiveData<>();

    public MutableLiveData<Result<Void>> getResult() {
        return result;
    }

    public void submitPost(int permit, String content, List<File> picList) {
        ApiClient.publishTextPhotos(permit, content, picList, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                // postValue hands the value to the main thread, so it works whichever thread the
                // callback runs on.
                result.postValue(new Result<Void>());
            }

            @Override
            public void onError(int state, String error) {
                ToastUtil.showToast(error);
                result.postValue(new Result<Void>(state, error));
            }
        });
    }
}
