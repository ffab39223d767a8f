/*
 * Delivers a response to the caller. A 2xx body goes raw to onSuccess, an empty error body becomes
 * a network error, and any other error body is read as JSON.
 */
package tordazo.app.base.okhttp;

import android.text.TextUtils;

import org.json.JSONObject;

class ReasonResponseRunnable implements Runnable {
    final ReasonCallback owner;
    final boolean success;
    final String body;

    ReasonResponseRunnable(ReasonCallback owner, boolean success, String body) {
        this.owner = owner;
        this.success = success;
        this.body = body;
    }

    @Override
    public void run() {
        if (success) {
            owner.callback.onSuccess(body);
        } else if (TextUtils.isEmpty(body)) {
            owner.request.notifyNetworkError(owner.callback);
        } else {
            try {
                JSONObject errorJson = new JSONObject(body);

                // Both reason and message are required; a missing key or a non-JSON body falls
                // back to the -100000 network error. For example, reason UserNotLogin yields
                // onError(-200002, message).
                String reason = errorJson.getString("reason");
                String message = errorJson.getString("message");
                int errorCode = BaseRequest.errorCodeOf(reason);
                owner.callback.onError(errorCode, message);
            } catch (Exception e) {
                e.printStackTrace();
                owner.request.notifyNetworkError(owner.callback);
            }
        }
    }
}
