/*
 * An okhttp callback that reads the whole response body as a string on the calling thread and
 * closes it in finally. It then posts a DataResponseRunnable with the HTTP success flag through
 * AppContext, while transport failures post a DataFailureRunnable instead. A failed body read is
 * routed to onFailure, so the caller receives the network error rather than a partial body.
 */
package tordazo.app.base.okhttp;

import java.io.IOException;

import tordazo.app.base.AppContext;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

class DataCallback implements Callback {
    final BaseRequest request;
    final BaseRequest.ResponseCallback callback;

    DataCallback(BaseRequest request, BaseRequest.ResponseCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        boolean success = response.isSuccessful();
        ResponseBody body = response.body();
        String strBody;
        try {
            strBody = body == null ? "" : body.string();
        } catch (IOException e) {
            onFailure(call, e);
            return;
        } finally {
            if (body != null) body.close();
        }
        AppContext.getInstance().post(new DataResponseRunnable(this, success, strBody));
    }

    @Override
    public void onFailure(Call call, IOException e) {
        AppContext.getInstance().post(new DataFailureRunnable(this));
    }
}
