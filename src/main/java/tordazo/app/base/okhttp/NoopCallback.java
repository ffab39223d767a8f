/*
 * An okhttp callback that discards results: it closes each response to release the connection and
 * ignores failures.
 */
package tordazo.app.base.okhttp;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class NoopCallback implements Callback {
    @Override
    public void onResponse(Call call, Response response) {
        response.close();
    }

    @Override
    public void onFailure(Call call, IOException e) {
    }
}
