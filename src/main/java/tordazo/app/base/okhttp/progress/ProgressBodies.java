/*
 * Wraps an OkHttp request body in a ProgressRequestBody so a listener is told how many bytes have
 * been written while the body is sent.
 */
package tordazo.app.base.okhttp.progress;

import okhttp3.RequestBody;

import tordazo.app.base.okhttp.progress.body.ProgressRequestBody;
import tordazo.app.base.okhttp.progress.listener.ProgressListener;

public class ProgressBodies {

    public static ProgressRequestBody wrap(RequestBody requestBody,
                                           ProgressListener listener) {
        return new ProgressRequestBody(requestBody, listener);
    }

}
