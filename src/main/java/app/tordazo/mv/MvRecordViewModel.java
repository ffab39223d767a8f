/*
 * Runs two server calls for an MV recording and reports each through its own LiveData.
 * fetchSignature reads the signature field of the response into signatureResult, and submitRecord
 * forwards the recording's fields to ApiClient.publishMv and posts to submitResult. Every failure
 * shows its message as a toast and posts a Result carrying the error code and message.
 */
package app.tordazo.mv;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.tordazo.R;
import app.tordazo.Result;
import app.tordazo.api.ApiClient;

import tordazo.app.base.AppContext;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MvRecordViewModel extends ViewModel {

    /**
     * Each LiveData holds only the latest outcome of its request; a later call replaces it.
     */
    private final MutableLiveData<Result<String>> signatureResult = new MutableLiveData<>();
    private final MutableLiveData<Result<Void>> submitResult = new MutableLiveData<>();

    public void fetchSignature() {
        ApiClient.getMvSignature(new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String signature = jsonObject.getString("signature");
                    signatureResult.postValue(new Result<>(signature));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response that is not valid JSON or has no signature field is sent through
                    // onError with code -100001 and a localized message, so observers get a
                    // failure and the user sees a toast.
                    this.onError(-100001, AppContext.getContext().getString(R.string.public_json_error));
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ToastUtil.showToast(errorMsg);
                signatureResult.postValue(new Result<>(errorCode, errorMsg));
            }
        });
    }

    public MutableLiveData<Result<String>> getSignature() {
        return signatureResult;
    }

    public MutableLiveData<Result<Void>> getSubmitResult() {
        return submitResult;
    }

    public void submitRecord(String lrcJson, String title, long userId, String imagePath,
                             String videoPath, int mediaDuration, String lrcPath,
                             String voicePath, int direction, long songId, String opusId,
                             int isPrivate) {
        ApiClient.publishMv(lrcJson, title, userId, imagePath, videoPath, mediaDuration, lrcPath, voicePath, direction, songId, opusId, isPrivate, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // Success carries no data; the Result built without arguments only signals that
                // the publish finished.
                submitResult.postValue(new Result<>());
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ToastUtil.showToast(errorMsg);
                submitResult.postValue(new Result<>(errorCode, errorMsg));
            }
        });
    }
}
