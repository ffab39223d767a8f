package app.tordazo.common.webview;

import android.webkit.JavascriptInterface;

import app.tordazo.common.webview.share.ShareInfo;

import tordazo.app.base.AppContext;
import tordazo.app.base.util.JSONUtil;

/**
 * The bridge that web pages reach as {@code window.tordazo}. Pages call it on the WebView's bridge
 * thread; each call is handed to the JsApiHandler on the main thread, since the handler opens
 * screens, dialogs and shows the loading view.
 */
public class TordazoJSInterface {
    private final JsApiHandler handler;

    public TordazoJSInterface(JsApiHandler handler) {
        this.handler = handler;
    }

    @JavascriptInterface
    public void callJsWithDeviceId(String callback) {
        AppContext.getInstance().post(() -> handler.callJsWithDeviceId(callback));
    }

    /**
     * The page passes the share info as JSON text with the keys title, link, image and
     * description.
     */
    @JavascriptInterface
    public void showInfoDialog(String info) {
        ShareInfo shareInfo = JSONUtil.fromJson(info, ShareInfo.class);
        AppContext.getInstance().post(() -> handler.showInfoDialog(shareInfo));
    }

    @JavascriptInterface
    public void openOpusDetail(long opusId) {
        AppContext.getInstance().post(() -> handler.openOpusDetail(opusId));
    }

    @JavascriptInterface
    public void openKSong(long roomId) {
        AppContext.getInstance().post(() -> handler.openKSong(roomId));
    }

    @JavascriptInterface
    public void showKSongDialog(long userId) {
        AppContext.getInstance().post(() -> handler.showKSongDialog(userId));
    }

    /**
     * callback names the page function that receives {"result":true|false} when the purchase
     * ends.
     */
    @JavascriptInterface
    public void startPay(String id, String orderId, String callback) {
        AppContext.getInstance().post(() -> handler.startPay(id, orderId, callback));
    }
}
