/*
 * Shows one web page, taken from the "url" argument, in a WebView with a progress bar, a loading
 * overlay and an error panel with a reload button. onCreateView wires up the views, a
 * WebViewClient, a WebChromeClient, a "tordazo" JavaScript interface and a broadcast receiver that
 * runs script sent with the EXECUTE_JS action. onDestroyView takes down the interface, the WebView
 * and the receiver. Page callbacks drive the shared hasError flag and the progress bar. File
 * requests from the page go out through openFileChooser and are answered in onActivityResult under
 * request code 100.
 */
package app.tordazo.common.webview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.tordazo.BaseFragment;
import app.tordazo.R;
import app.tordazo.util.BroadcastUtils;
import core.app.base.MainThread;
import common.app.core.log.Logger;

public class WebViewFragment extends BaseFragment {
    WebView webView;
    ProgressBar progressBar;
    ProgressTimer timer;

    View loadingLayout, refreshButton;
    private View errorLayout;
    TextView errorDesc;
    protected String url;
    /**
     * Set by a main-frame load error and cleared when a page starts; onPageFinished reads it to
     * show or hide the error panel.
     */
    boolean hasError;

    /**
     * Posted again by updateProgress every 50 ms while progress is under 80; it feeds the timer
     * value back into updateProgress only when a timer exists.
     */
    Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            if (timer != null) {
                updateProgress((int) timer.getValue());
            }
        }
    };

    /**
     * Page calls through the JavaScript interface land here; the handler moves to the main thread
     * and only logs the method name, ignoring the data.
     */
    private JsCallback jsCallback = new JsCallback(getActivity()) {
        @Override
        public void onJsCallback(final String methodName, Object data) {
            MainThread.get().post(new Runnable() {
                @Override
                public void run() {
                    String tempMethodName = methodName;
                    Logger.debug("WebViewFragment", "doJsCallback: " + tempMethodName);
                }
            });
        }
    };

    /**
     * Registered in onCreateView and unregistered in onDestroyView; an intent with the EXECUTE_JS
     * action has its "msg_key_data" extra evaluated as script in the page, with no result
     * callback.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("app.tordazo.EXECUTE_JS".equals(action)) {
                String js = intent.getStringExtra("msg_key_data");
                webView.evaluateJavascript(js, null);
            }
        }
    };

    final void openFileChooser() {
        // Does nothing unless the page has asked for a file through onShowFileChooser.
        if (null == filePathCallback) return;
        try {
            Intent i = new Intent(Intent.ACTION_PICK);
            i.setType(getAcceptType());
            startActivityForResult(i, 100);
        } catch (Exception ex) {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.setType("*/*");
            startActivityForResult(i, 100);
        }
    }

    private void cancelTimer() {
        if (timer == null) return;
        timer.cancel();
        timer = null;
    }

    final void startTimer() {
        // Cancelling first keeps at most one timer in the field.
        cancelTimer();

        timer = new ProgressTimer();
        timer.setDuration(1000);
        timer.setStartValue(0.0F);
        timer.setTerminalHandler(new ProgressTimer.ProgressTerminalHandler() {
            @Override
            public void handle() {

            }
        });
    }

    private void setErrorVisible(boolean visible) {
        errorLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private ValueCallback<Uri[]> filePathCallback;

    private WebChromeClient.FileChooserParams fileChooserParams;

    private void setFileChooserCallback(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        this.filePathCallback = filePathCallback;
        this.fileChooserParams = fileChooserParams;
    }

    private String getAcceptType() {
        String type = null;
        if (fileChooserParams != null && Build.VERSION.SDK_INT >= 21) {
            type = fileChooserParams.createIntent().getType();
        }
        if (TextUtils.isEmpty(type)) {
            type = "*/*";
        }
        return type;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request 100 with a pending callback is answered. A cancelled pick or a missing
        // intent sends an empty array, so the page is not left waiting. The callback is then
        // cleared, so each request is answered once.
        if (requestCode == 100 && filePathCallback != null) {
            filePathCallback.onReceiveValue(resultCode == Activity.RESULT_OK && intent != null
                    ? new Uri[]{intent.getData()} : new Uri[]{});
            filePathCallback = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The interface name removed here must match the one added in onCreateView.
        webView.removeJavascriptInterface("tordazo");
        WebViewUtils.clearWebView(webView);
        BroadcastUtils.unregister(receiver);
    }

    /**
     * Subclasses can return true to keep a navigation out of the WebView; false lets the WebView
     * load the URL itself.
     */
    protected boolean shouldOverrideUrl(WebView view, WebResourceRequest request) {
        return false;
    }

    private void initChromeClient() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Dialogs from the page pass an empty URL, instead of the page's address, to the
                // default handling.
                return super.onJsAlert(view, "", message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, "", message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, "", message, defaultValue, result);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                updateProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {

            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // The callback is stored before openFileChooser runs, because that method bails
                // out when it is null; returning true tells the WebView that the app will deliver
                // the result.
                setFileChooserCallback(filePathCallback, fileChooserParams);
                WebViewFragment.this.openFileChooser();
                return true;
            }
        });
    }

    private void updateProgress(int progress) {

        // The bar never moves backward: with the bar at 60 and a report of 40, it stays at 60.
        int last = progressBar.getProgress();
        progress = last < progress ? progress : last;

        // Dropping any pending tick before possibly posting a new one keeps only one tick queued.
        progressBar.removeCallbacks(progressTicker);
        progressBar.setProgress(progress);

        // Below 80 the ticker keeps polling the timer. At 80 and above, progress moves only on
        // WebView reports, and the bar hides at exactly 100.
        if (progress < 80) {
            progressBar.postDelayed(progressTicker, 50L);
        }

        if (100 == progress) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void initWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return shouldOverrideUrl(view, request);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                loadingLayout.setVisibility(View.GONE);

                // The loading overlay is hidden in either case; the error panel follows the flag
                // set during this load.
                if(hasError) {
                    setErrorVisible(true);
                } else {
                    setErrorVisible(false);
                }
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                loadingLayout.setVisibility(View.VISIBLE);
                // Each new page starts the bar from zero and clears the error flag, so an error
                // from an earlier page does not carry over.
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                hasError = false;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failures of sub-resources are ignored; only a failure of the main document marks
                // the page as failed.
                if (!request.isForMainFrame()) return;
                hasError = true;
                errorDesc.setText(R.string.common_network_error_tip);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);

            }

            @Override
            public void doUpdateVisitedHistory(WebView webView, String s, boolean b) {

            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A WebView left over from an earlier view of this fragment is destroyed before a new
        // layout is inflated.
        if (null != webView) {
            webView.destroy();
        }

        View view = inflater.inflate(R.layout.webview_fragment, container, false);

        Bundle data = getArguments();
        // getArguments() is used without a null check, so arguments must be set; a missing key
        // gives a null url, which is handled below.
        url = data.getString("url");

        webView = (WebView) view.findViewById(R.id.webview);
        progressBar = (ProgressBar) view.findViewById(R.id.webview_progress_bar);
        loadingLayout = view.findViewById(R.id.circle_progressBar_layout);
        errorLayout = view.findViewById(R.id.network_error_layout);
        errorDesc = (TextView) view.findViewById(R.id.network_error_desc);
        refreshButton = view.findViewById(R.id.web_app_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });
        //注册app用于和webView交互的广播
        BroadcastUtils.register(receiver, "app.tordazo.EXECUTE_JS");
        // Configuration and both clients are set before loadUrl, so the first page already reports
        // progress and errors.
        WebViewUtils.configureWebView(webView);
        initWebViewClient();
        initChromeClient();

        //调用js的中间人
        webView.addJavascriptInterface(new TordazoJSInterface(jsCallback), "tordazo");
        // Without a URL the error panel is shown with its own message, and the reload button is
        // hidden since there is nothing to reload.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else {
            setErrorVisible(true);
            refreshButton.setVisibility(View.GONE);
            errorDesc.setText(R.string.webview_url_invalid);
        }
        return view;
    }

}
