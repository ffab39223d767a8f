/*
 * Activity page of the square screen, built as a web view fragment. Navigation stays inside its
 * own page, and other addresses open in a separate WebViewActivity; newInstance stores the start
 * address in the arguments under the key url.
 */
package app.tordazo.main;

import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import app.tordazo.common.webview.WebViewActivity;
import app.tordazo.common.webview.WebViewFragment;

/**
 * 广场页 - 活动页
 */
public class SquareActivityFragment extends WebViewFragment {

    public static WebViewFragment newInstance(String url) {
        SquareActivityFragment fragment = new SquareActivityFragment();

        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected boolean shouldOverrideUrl(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        // Substring test against this page's url: a request whose address does not contain it
        // opens in WebViewActivity and returns true, while any other request falls through to the
        // parent's handling.
        if (!url.contains(this.url)) {
            WebViewActivity.open(getContext(), null, url);
            return true;
        }
        return super.shouldOverrideUrl(view, request);
    }
}
