/*
 * Static helpers for web screens. One configures a WebView's settings, user agent and cookies. The
 * others run a script in a view, blank a view, and build or broadcast page callbacks.
 * sendJsCallback touches no view; it sends the script as an EXECUTE_JS broadcast that the open web
 * screen's receiver runs.
 */
package app.tordazo.common.webview;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.tordazo.AppConfig;
import app.tordazo.user.UserManager;
import app.tordazo.util.BroadcastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewUtils {
    private static final int WEBVIEW_TEXT_SIZE = 100;

    /**
     * Stops loading and clears cache, form data, history, SSL choices and find matches, then loads
     * about:blank so the old page is replaced. Disk cache files are kept, because clearCache is
     * passed false.
     */
    public static void clearWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        webView.stopLoading();
        webView.clearCache(false);
        webView.clearFormData();
        webView.clearHistory();
        webView.clearSslPreferences();
        webView.clearMatches();
        webView.loadUrl("about:blank");
    }

    public static void executeJs(WebView webView, String jsString) {
        if (webView == null) {
            return;
        }
        // Runs asynchronously and discards the result; WebView requires this call on the UI
        // thread.
        String script = String.format("javascript:%s", jsString);
        webView.evaluateJavascript(script, result -> {
        });
    }

    /**
     * Example: callback "payDone" with true gives payDone({"result":true}). A JSON failure returns
     * an empty string.
     */
    public static String buildJsCallback(String callback, boolean result) {
        String cb = "";
        try {
            JSONObject jo = new JSONObject();
            jo.put("result", result);
            cb = String.format("%s(%s)", callback, jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cb;
    }

    public static void configureWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        webView.setHorizontalScrollBarEnabled(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings settings = webView.getSettings();
        String appVersion = "1.4.2";
        String channelId = "gp001";
        // The app token is appended to the default user agent, giving "<default>
        // tordazo-android/<version> (<channel>)" so pages can recognise the app.
        String commonUserAgent = String.format("tordazo-android/%s (%s)", appVersion, channelId);
        String originUA = settings.getUserAgentString();
        String appendedUA = originUA + " " + commonUserAgent;
        settings.setUserAgentString(appendedUA);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setTextZoom(WEBVIEW_TEXT_SIZE);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDatabaseEnabled(true);
        settings.setSaveFormData(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(false);
        settings.setSavePassword(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
        syncCookies(cookieManager);
    }

    public static void sendJsCallback(String callback, boolean result) {
        String data = buildJsCallback(callback, result);
        BroadcastUtils.sendStringBroadcast("app.tordazo.EXECUTE_JS", data);
    }

    /**
     * Sets the token cookie for AppConfig.serverHost from the session id, using an empty value
     * when there is no session. The flush stores the cookie before the first request.
     */
    private static void syncCookies(CookieManager cookieManager) {
        String sessionId = UserManager.getInstance().getSessionId();
        if (sessionId == null) {
            sessionId = "";
        }
        cookieManager.setCookie(AppConfig.serverHost, "token=" + sessionId + ";httponly");
        cookieManager.flush();
    }
}
