/*
 * Reads the full response body as a string on okhttp's thread and closes it in finally. It then
 * posts a ReasonResponseRunnable with the HTTP success flag through AppContext. A failed read or a
 * transport failure posts a ReasonFailureRunnable instead. BaseRequest.execute attaches this
 * callback to each request it sends.
 */
package tordazo.app.base.okhttp;

import java.io.IOException;

import tordazo.app.base.AppContext;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

class ReasonCallback implements Callback {
    final BaseRequest request;
    final BaseRequest.ResponseCallback callback;

    ReasonCallback(BaseRequest request, BaseRequest.ResponseCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        boolean success = response.isSuccessful();
        ResponseBody rBody = response.body();
        String body;
        try {
            body = rBody == null ? "" : rBody.string();
        } catch (IOException e) {
            onFailure(call, e);
            return;
        } finally {
            if (rBody != null) rBody.close();
        }

        AppContext.getInstance().post(new ReasonResponseRunnable(this, success, body));
    }

    @Override
    public void onFailure(Call call, IOException e) {
        AppContext.getInstance().post(new ReasonFailureRunnable(this));
    }
}
