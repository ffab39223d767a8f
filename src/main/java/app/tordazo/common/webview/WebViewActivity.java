/*
 * Shows a web page either full screen or under a top bar. onCreate reads the title, url and
 * full_screen extras, configures the WebView, wires the page and chrome clients, exposes jsApi to
 * page scripts and loads the url. Each page load drives a SmoothProgressTracker whose changes
 * reach the progress bar through applyProgress, while a self-posting runnable keeps the bar
 * creeping toward 80 between updates. Scripts from elsewhere in the app arrive as EXECUTE_JS
 * broadcasts and run in this WebView, which is how payment results reach the page. File chooser
 * requests are stored and answered from onActivityResult under request code 100.
 */
package app.tordazo.common.webview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.tordazo.BaseActivity;
import app.tordazo.R;
import app.tordazo.common.webview.dialog.TextDialog;
import app.tordazo.common.webview.share.ShareInfo;
import app.tordazo.util.BroadcastUtils;
import app.tordazo.vip.VipHelper;

import tordazo.app.base.AppContext;

import tordazo.app.base.util.NetworkUtil;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {
    private WebView webView;
    private ProgressBar progressBar;
    private String title;
    private String url;
    private TextView titleView;
    private View loadingLayout;
    private View topBar;
    private View fullscreenClose;
    private boolean fullScreen;
    private ValueCallback<Uri[]> filePathCallback;
    private SmoothProgressTracker progressAnimator;
    private View networkErrorLayout;
    private TextView networkErrorDesc;
    private View refreshButton;
    private WebChromeClient.FileChooserParams fileChooserParams;
    /**
     * Cleared at each page start and set on any error in that load, so onPageFinished hides the
     * error overlay only for loads that succeeded.
     */
    private boolean pageError;

    /**
     * Moves the bar one step from its current value. applyProgress re-posts this every 50 ms while
     * progress stays below 80, so the bar keeps moving when WebView progress stalls.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            applyProgress(progressBar.getProgress() + 1);
        }
    };
    /**
     * Binds the shared JS actions to this screen. The share dialog and the device-id callback use
     * this activity and its webView, and the loading hooks toggle loadingLayout. It is built with
     * the field initialisers, before onCreate, and reads the views only when a page calls it.
     */
    private JsApiHandler jsApi = new JsApiBase(this) {
        @Override
        public void showInfoDialog(ShareInfo info) {
            showDialog(WebViewActivity.this, info);
        }

        @Override
        public void callJsWithDeviceId(String callback) {
            invokeJsCallback(webView, callback);
        }

        @Override
        protected void hideLoading() {
            loadingLayout.setVisibility(View.GONE);
        }

        @Override
        protected void showLoading() {
            loadingLayout.setVisibility(View.VISIBLE);
        }
    };
    /**
     * For EXECUTE_JS broadcasts, runs the script carried in msg_key_data, such as the string built
     * by WebViewUtils.sendJsCallback. Other actions and empty payloads are ignored. It is
     * registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver jsReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            switch (action) {
                case "app.tordazo.EXECUTE_JS":
                    String jsData = intent.getStringExtra("msg_key_data");
                    if (!TextUtils.isEmpty(jsData)) {
                        WebViewUtils.executeJs(webView, jsData);
                    }
                    break;
            }
        }
    };

    /**
     * Uses request code 100, the code onActivityResult checks. ACTION_PICK with the page's accept
     * type is tried first. If starting it throws, for example when no activity handles it, a
     * GET_CONTENT request for any type is launched instead.
     */
    private void launchFilePicker() {
        if (filePathCallback == null) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            String acceptType = getAcceptType();
            intent.setType(acceptType);
            startActivityForResult(intent, 100);
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            startActivityForResult(intent, 100);
        }
    }

    /**
     * Answers an outstanding chooser with an empty array so the page sees the request end, then
     * drops the stored params.
     */
    private void resetFileCallback() {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(new Uri[]{});
            filePathCallback = null;
        }
        fileChooserParams = null;
    }

    private void stopProgressAnimator() {
        if (progressAnimator == null) {
            return;
        }
        progressAnimator.reset();
        progressAnimator = null;
    }

    /**
     * Each page start gets a fresh tracker, and the old one is reset so its queued ticks and
     * listener no longer reach the bar. At speed 1000 a 30 ms tick advances by elapsed ms × 0.1,
     * capped at 10. setProgress(0) is applied directly because 0 is below the tracker's initial
     * 100. The listener is attached afterwards, so the bar is not told of that 0.
     */
    private void startProgressAnimator() {
        stopProgressAnimator();
        progressAnimator = new SmoothProgressTracker();
        progressAnimator.setSpeed(1000);
        progressAnimator.setProgress(0);
        progressAnimator.setProgressListener(new ProgressTracker.ProgressListener() {
            @Override
            public void onProgressChanged(int progress) {
                applyProgress(progress);
            }
        });
    }

    private String getAcceptType() {
        String acceptType = null;
        if (fileChooserParams != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            acceptType = fileChooserParams.createIntent().getType();
        }
        if (TextUtils.isEmpty(acceptType)) {
            acceptType = "*/*";
        }
        return acceptType;
    }

    private void setupChromeClient() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Raw WebView progress only sets the tracker's target, and the tracker animates
                // toward it. Events that arrive while no tracker exists are dropped.
                if (progressAnimator != null) {
                    progressAnimator.setProgress(progress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The title extra, when given, takes precedence over the page's own title.
                titleView.setText(!TextUtils.isEmpty(WebViewActivity.this.title)
                        ? WebViewActivity.this.title : title);
            }

            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true claims the request, so the stored callback has to be answered
                // later in onActivityResult or resetFileCallback.
                setFileCallback(filePathCallback, fileChooserParams);
                launchFilePicker();
                return true;
            }

        });
    }

    private void setupWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (!pageError) {
                    setNetworkErrorVisible(false);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A new tracker replaces the old one before the bar is reset to 0. The creep
                // runnable is removed first so it cannot fire against the new load.
                pageError = false;
                startProgressAnimator();
                progressBar.removeCallbacks(progressRunnable);
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                // Targets 1, so the tracker's first tick moves the bar off zero through
                // applyProgress, which also restarts the creep runnable.
                progressAnimator.setProgress(1);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String errorUrl) {
                // Chooses the overlay message. A valid URL with a network connection shows the
                // server-error text, and one without a connection shows the no-network text; both
                // enable refresh. An invalid URL hides refresh.
                pageError = true;
                setNetworkErrorVisible(true);
                boolean b = URLUtil.isValidUrl(errorUrl);
                if (b) {
                    if (NetworkUtil.isNetworkAvailable(AppContext.getInstance())) {
                        refreshButton.setVisibility(View.VISIBLE);
                        // Clickable is restored here because the refresh button disables itself
                        // when tapped.
                        refreshButton.setClickable(true);
                        networkErrorDesc.setText(R.string.webview_server_error);
                    } else {
                        refreshButton.setVisibility(View.VISIBLE);
                        refreshButton.setClickable(true);
                        networkErrorDesc.setText(R.string.webview_no_network);
                    }
                } else {
                    refreshButton.setVisibility(View.GONE);
                    networkErrorDesc.setText(R.string.webview_url_invalid);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

        });
    }

    private void setFileCallback(ValueCallback<Uri[]> filePathCallback,
                                 WebChromeClient.FileChooserParams fileChooserParams) {
        this.filePathCallback = filePathCallback;
        this.fileChooserParams = fileChooserParams;
    }

    private void setNetworkErrorVisible(boolean b) {
        networkErrorLayout.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    /**
     * url must not be null, because it is searched for "/games/"; any url containing that segment
     * opens full screen. An empty title is not sent, so the page's own title is shown.
     */
    public static void open(Context context, String title, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("title", title);
        }
        intent.putExtra("url", url);
        // Game pages are shown full screen
        if (url.contains("/games/")) {
            intent.putExtra("full_screen", true);
        }
        context.startActivity(intent);
    }

    /**
     * The bar never moves backwards, because a lower value is raised to the current one. Example:
     * with the bar at 40, a call with 35 keeps 40 and re-posts the creep, which calls back with 41
     * after 50 ms. A call with 100 sets 100, posts nothing and hides the bar.
     */
    private void applyProgress(int progress) {
        int curProgress = progressBar.getProgress();
        if (curProgress >= progress) {
            progress = curProgress;
        }
        progressBar.removeCallbacks(progressRunnable);
        progressBar.setProgress(progress);
        if (progress < 80) {
            progressBar.postDelayed(progressRunnable, 50);
        }
        if (100 == progress) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // On success the picked URI is delivered and the callback cleared, so resetFileCallback
        // then only drops the params. On cancel or with no data, the page receives an empty array
        // instead.
        if (requestCode == 100 && filePathCallback != null) {
            if (resultCode == RESULT_OK && intent != null) {
                Uri[] uris = new Uri[]{intent.getData()};
                filePathCallback.onReceiveValue(uris);
                filePathCallback = null;
            }
            resetFileCallback();
        }
    }

    @Override
    public final void onBackPressed() {
        // Back steps through page history first and closes the screen only when there is none.
        if (this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            this.finish();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.fullscreen_close:
            case R.id.webview_close:
                finish();
                break;
            case R.id.webview_back:
                onBackPressed();
                break;
            // Shows the current page URL in a text dialog.
            case R.id.webview_more:
                TextDialog dialog = new TextDialog(view.getContext());
                dialog.setText(webView.getUrl());
                dialog.show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        fullScreen = getIntent().getBooleanExtra("full_screen", false);
        // Window features must be requested before setContentView, so full-screen setup comes
        // first.
        if (fullScreen) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.webview_activity);
        findViewById(R.id.webview_back).setOnClickListener(this);
        findViewById(R.id.webview_close).setOnClickListener(this);
        findViewById(R.id.webview_more).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.webview_title);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.webview_progress_bar);
        loadingLayout = findViewById(R.id.circle_progressBar_layout);
        topBar = findViewById(R.id.webview_top_bar);
        fullscreenClose = findViewById(R.id.fullscreen_close);
        networkErrorLayout = findViewById(R.id.network_error_layout);
        networkErrorDesc = (TextView) findViewById(R.id.network_error_desc);
        refreshButton = findViewById(R.id.web_app_refresh);
        // Disables itself until onReceivedError enables it again, so repeated taps during a retry
        // do not queue more reloads.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshButton.setClickable(false);
                webView.reload();
            }
        });
        // Registered before the first page loads, so scripts broadcast during that load can reach
        // webView.
        BroadcastUtils.register(jsReceiver, "app.tordazo.EXECUTE_JS");
        // Settings and the session cookie are applied before loadUrl, so the first request already
        // carries them.
        WebViewUtils.configureWebView(webView);
        setupWebViewClient();
        setupChromeClient();
        // Exposes jsApi to page JavaScript as the global object tordazo.
        webView.addJavascriptInterface(new TordazoJSInterface(jsApi), "tordazo");
        webView.loadUrl(url);
        if (this.fullScreen) {
            topBar.setVisibility(View.GONE);
            fullscreenClose.setOnClickListener(this);
            fullscreenClose.setVisibility(View.VISIBLE);
        } else {
            topBar.setVisibility(View.VISIBLE);
            fullscreenClose.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The JS interface is removed and the WebView cleared and blanked, then the receiver is
        // unregistered so later EXECUTE_JS broadcasts are not run.
        webView.removeJavascriptInterface("tordazo");
        WebViewUtils.clearWebView(webView);
        BroadcastUtils.unregister(jsReceiver);
        VipHelper.logout();
    }

}
