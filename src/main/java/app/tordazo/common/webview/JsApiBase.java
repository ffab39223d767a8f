/*
 * Implements the page-facing JavaScript actions shared by web screens: opening a room or an opus,
 * showing a user card, starting a payment, and passing the device id back to a page callback. The
 * host activity is held only weakly and fetched again at the moment each action needs it, so
 * actions that arrive after it has been collected do nothing. Network-backed actions go through
 * ApiClient and finish in its callbacks. Subclasses decide how loading is shown and supply the
 * remaining handler methods.
 */
package app.tordazo.common.webview;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import app.tordazo.common.billing.BillingManager;
import app.tordazo.common.webview.dialog.WebShareDialog;
import app.tordazo.common.webview.share.ShareInfo;
import app.tordazo.ksong.KSongActivity;
import app.tordazo.ksong.dialog.UserCardDialog;
import app.tordazo.opus.detail.OpusDetailActivity;
import app.tordazo.opus.manager.OpusItem;
import app.tordazo.api.ApiClient;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.DeviceUtil;
import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.ToastUtil;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsApiBase implements JsApiHandler {

    /**
     * Weak, so that a pending network callback does not keep a closed activity alive; every use
     * has to check get() for null.
     */
    private WeakReference<Activity> activityRef;

    public JsApiBase(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * Stricter than a null check: a finishing or destroyed activity also counts as gone, and
     * startPay relies on this before it launches a purchase.
     */
    private boolean isActivityGone(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * Calls the page function named by callback with a JSON object holding the device id. For
     * example, callback "onId" yields the script onId({"deviceId":"..."}). A JSON error only logs,
     * and no script runs.
     */
    public static void invokeJsCallback(WebView webView, String callback) {
        try {
            JSONObject json = new JSONObject();
            json.put("deviceId", DeviceUtil.getDeviceId());
            String jsCallback = String.format("%s(%s)", callback, json);
            WebViewUtils.executeJs(webView, jsCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void showDialog(Context context, ShareInfo info) {
        WebShareDialog dialog = new WebShareDialog(context);
        dialog.setInfo(info);
        dialog.show();
    }

    @Override
    public void openKSong(long roomId) {
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        KSongActivity.startRoom(activity, roomId);
    }

    @Override
    public void openOpusDetail(long opusId) {
        // The overlay is shown before the request. It is hidden in the error branch, and in the
        // success branch only when the activity is still present.
        showLoading();
        ApiClient.getPost(opusId, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                Activity activity = activityRef.get();
                if (activity == null) {
                    return;
                }
                hideLoading();
                OpusItem opusItem = JSONUtil.fromJson(result, OpusItem.class);
                OpusDetailActivity.startWithOpus(activity, opusItem);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                hideLoading();
                ToastUtil.showToast(errMsg);
            }
        });
    }

    @Override
    public void showKSongDialog(long userId) {
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        UserCardDialog dialog = new UserCardDialog(activity);
        dialog.setUser(userId);
        dialog.show();
    }

    @Override
    public void startPay(String id, String orderId, String callback) {
        // Works in two steps. The server first creates an order whose response must carry
        // payHistoryId, and only then does BillingManager start the purchase, with callback passed
        // on so the billing result can reach the page.
        ApiClient.createOrder(id, orderId, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                Activity activity = activityRef.get();
                if (isActivityGone(activity)) {
                    return;
                }
                try {
                    JSONObject jo = new JSONObject(result);
                    // getString throws when the key is missing, which lands in the catch and
                    // reports failure to the page; an empty value stops here.
                    String payHistoryId = jo.getString("payHistoryId");
                    if (TextUtils.isEmpty(payHistoryId)) {
                        return;
                    }
                    BillingManager.getInstance().startPurchase(activity, id, orderId, payHistoryId, callback);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Failure reaches the page as callback({"result":false}) through the broadcast
                    // route in WebViewUtils.sendJsCallback.
                    WebViewUtils.sendJsCallback(callback, false);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                ToastUtil.showToast(errMsg);
                WebViewUtils.sendJsCallback(callback, false);
            }
        });
    }

    /**
     * Host-supplied loading UI that openOpusDetail uses around its request.
     */
    protected abstract void showLoading();
    protected abstract void hideLoading();
}
