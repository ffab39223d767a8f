/*
 * Sends a report through ApiClient.tipOff and publishes the outcome as a LiveData Result. It shows
 * a toast either way: the success string, or the server's error message.
 */
package app.tordazo.report;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.tordazo.R;
import app.tordazo.Result;
import app.tordazo.api.ApiClient;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.ToastUtil;

public class ReportViewModel extends ViewModel {

    private MutableLiveData<Result<Void>> result = new MutableLiveData<>();

    public MutableLiveData<Result<Void>> getResult() {
        return result;
    }

    public void submitReport(String reportType, long reportId, String content) {
        ApiClient.tipOff(reportType, reportId, content, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                ToastUtil.showToast(R.string.report_success);
                // postValue may be called from any thread, and observers receive the value on the
                // main thread.
                result.postValue(new Result<Void>());
            }

            @Override
            public void onError(int errorCode, String message) {
                ToastUtil.showToast(message);
                result.postValue(new Result<Void>(errorCode, message));
            }
        });
    }
}
