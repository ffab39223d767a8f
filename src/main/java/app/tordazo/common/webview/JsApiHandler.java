/*
 * Lists the actions a web page can request from the app; WebViewActivity supplies them through a
 * JsApiBase subclass.
 */
package app.tordazo.common.webview;

import app.tordazo.common.webview.share.ShareInfo;

public interface JsApiHandler {
    
    void callJsWithDeviceId(String callback);
    
    void showInfoDialog(ShareInfo obj);

    void openOpusDetail(long opusId);

    void openKSong(long roomId);

    void showKSongDialog(long userId);

    void startPay(String id, String orderId, String callback);
    
}
