/*
 * Turns a response body that has already been read into a result for the caller's callback,
 * expecting a JSON envelope with an integer code and a string data field.
 */
package tordazo.app.base.okhttp;

import org.json.JSONException;
import org.json.JSONObject;

class DataResponseRunnable implements Runnable {
    final DataCallback owner;
    final boolean success;
    final String body;

    DataResponseRunnable(DataCallback owner, boolean success, String body) {
        this.owner = owner;
        this.success = success;
        this.body = body;
    }

    @Override
    public void run() {
        if (!success) {
            owner.request.notifyNetworkError(owner.callback);
        } else {
            try {
                JSONObject json = new JSONObject(body);
                int resultCode = json.getInt("code");
                String resultMsg = json.getString("data");
                // A zero code means success, and data is passed on. Otherwise data is the error
                // message, and code 4004 is rewritten to -200002, the code BaseRequest maps from
                // UserNotLogin.
                if (resultCode != 0) {
                    if (resultCode == 4004) {
                        resultCode = -200002;
                    }
                    owner.callback.onError(resultCode, resultMsg);
                } else {
                    owner.callback.onSuccess(resultMsg);
                }
            } catch (JSONException e) {
                owner.request.notifyJsonError(owner.callback);
            }
        }
    }
}
