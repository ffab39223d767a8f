/*
 * An overlay holding a WebView that is set up by the shared helper, given a transparent
 * background, and paired with a close button that hides the whole overlay. setUrl only stores the
 * address. show loads it only when a URL is set and the overlay is not already visible.
 */
package app.tordazo.ksong.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import app.tordazo.R;
import app.tordazo.common.webview.WebViewUtils;

public class KSongGameWebView extends FrameLayout {

  private WebView webView;
  private String url;

  public KSongGameWebView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public KSongGameWebView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  private void initView(Context context) {
    inflate(context, R.layout.ksong_game_web_view, this);
    webView = findViewById(R.id.game_web);
    WebViewUtils.configureWebView(webView);
    webView.setBackgroundColor(Color.TRANSPARENT);
    // Both clients here only call through to their super implementations.
    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
      }
    });
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String _url) {
        super.onPageFinished(view, _url);
      }

      @Override
      public void onPageStarted(WebView view, String _url, Bitmap favicon) {
        super.onPageStarted(view, _url, favicon);
      }
    });
    // Close only hides the overlay. The next show call passes the visibility check again and
    // reloads the stored URL.
    findViewById(R.id.game_close).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        setVisibility(GONE);
      }
    });
  }

  public void show() {
    if (TextUtils.isEmpty(url)) {
      return;
    }
    // Repeated show calls while visible do not reload the current page.
    if (getVisibility() == VISIBLE) {
      return;
    }
    setVisibility(VISIBLE);
    webView.loadUrl(url);
  }

  public void setUrl(String url) {
    this.url = url;
  }
}
