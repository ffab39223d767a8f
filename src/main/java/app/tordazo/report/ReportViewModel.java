package app.tordazo.report;

import androidx.lifecycle.p;
import androidx.lifecycle.x;

import app.tordazo.R;
import app.tordazo.Result;
import app.tordazo.api.ApiClient;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.ToastUtil;

/**
 * Holds the outcome of the last report submission for ReportActivity.
 */
public class ReportViewModel extends x {

    private p<Result<Void>> result = new p<>();

    public p<Result<Void>> getResult() {
        return result;
    }

    public void submitReport(String reportType, long reportId, String content) {
        // Both callbacks show their own toast, so the screen only reacts to the posted result.
        ApiClient.reportTipoff(reportType, reportId, content, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                ToastUtil.showToast(R.string.report_success);
                result.l(new Result<Void>());
            }

            @Override
            public void onError(int errorCode, String message) {
                ToastUtil.showToast(message);
                result.l(new Result<Void>(errorCode, message));
            }
        });
    }
}
