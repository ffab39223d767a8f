package app.tordazo.common.webview;

import android.app.Activity;

import app.tordazo.common.webview.share.ShareInfo;

import java.lang.ref.WeakReference;

/**
 * A JsApiHandler that reports every page call through one method, onJsCallback, named after the
 * call and carrying its argument (startPay's three arguments as an Object[] in call order).
 */
public abstract class JsCallback implements JsApiHandler {
    /**
     * The host activity; held weakly so the page's handler does not keep a closed screen alive.
     */
    protected final WeakReference<Activity> activityRef;

    public JsCallback(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public abstract void onJsCallback(String methodName, Object data);

    @Override
    public void callJsWithDeviceId(String callback) {
        onJsCallback("callJsWithDeviceId", callback);
    }

    @Override
    public void showInfoDialog(ShareInfo obj) {
        onJsCallback("showInfoDialog", obj);
    }

    @Override
    public void openOpusDetail(long opusId) {
        onJsCallback("openOpusDetail", opusId);
    }

    @Override
    public void openKSong(long roomId) {
        onJsCallback("openKSong", roomId);
    }

    @Override
    public void showKSongDialog(long userId) {
        onJsCallback("showKSongDialog", userId);
    }

    @Override
    public void startPay(String id, String orderId, String callback) {
        onJsCallback("startPay", new Object[]{id, orderId, callback});
    }
}
