package app.tordazo.ksong.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import app.tordazo.R;
import app.tordazo.common.webview.WebViewUtils;
import app.tordazo.ksong.download.LottieDownloadHub;
import app.tordazo.util.FileUtils;

import tordazo.app.base.util.ToastUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * 歌词剧情View，根据LRC文件的下载情况显示下载进度或者显示歌词
 */
public class KSongDramaLayout extends AnimatedFrameLayout
        implements LottieDownloadHub.DownloadCallback {

    private WebView webView;
    private View progressView;

    private String currentLrcUrl;

    public KSongDramaLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimations();
    }

    private void initAnimations() {
        LayoutInflater.from(getContext()).inflate(R.layout.ksong_lrc_drama_layout, this);
        webView = findViewById(R.id.lrc_drama_webview);
        WebViewUtils.configureWebView(webView);
        // Wide viewport and overview mode are off so the page is laid out at the view's own width
        // instead of zoomed out.
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(false);
        webView.setBackgroundColor(0);
        progressView = findViewById(R.id.lrc_drama_progress);
        // Registers with the shared download hub, so this view is called back for every download
        // that finishes or fails, not only its own, until it leaves the window.
        LottieDownloadHub.getInstance().addListener(this);
    }

    private void loadLrcFile(String filePath) {
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(filePath));
            String line;
            // readLine drops line breaks, so lines are joined with nothing between them. On a read
            // error, whatever was read so far is still loaded.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        webView.loadDataWithBaseURL(null, builder.toString(), "text/html", "UTF-8", null);
    }

    @Override
    public void onDownloaded(String url, String filePath) {
        //下载完成且url一致时，显示下载完成的lrc
        progressView.setVisibility(GONE);
        // A finished download for another url is ignored, so a late download cannot replace the
        // lyrics currently chosen.
        if (!TextUtils.equals(currentLrcUrl, url)) return;
        loadLrcFile(filePath);
    }

    @Override
    public void onFailed(String url) {
        if (!TextUtils.equals(currentLrcUrl, url)) return;
        progressView.setVisibility(GONE);
        ToastUtil.showToast(R.string.ksong_lrc_download_fail);
    }

    /**
     * 加载LRC文件，根据LRC文件是否已经下载到本地进行不同处理
     *
     * @param lrcUrl 远端LRC文件地址
     */
    public KSongDramaLayout loadLrc(String lrcUrl) {
        if (TextUtils.isEmpty(lrcUrl)) return this;
        // The cache path is derived from the url, so a file downloaded once is read from disk the
        // next time.
        String cachePath = FileUtils.lrcPath(lrcUrl);
        File cacheFile = new File(cachePath);
        // Repeat calls with the same url do nothing while its file is cached or still downloading,
        // which avoids a second read or download.
        if (TextUtils.equals(lrcUrl, currentLrcUrl)
                && (cacheFile.exists() || progressView.getVisibility() == VISIBLE)) return this;
        currentLrcUrl = lrcUrl;
        if (cacheFile.exists()) {
            loadLrcFile(cachePath);
        } else {
            progressView.setVisibility(VISIBLE);
            LottieDownloadHub.getInstance().start(lrcUrl, cachePath);
        }
        return this;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the WebView when the view leaves the window, and stops the hub's callbacks.
        WebViewUtils.clearWebView(webView);
        LottieDownloadHub.getInstance().removeListener(this);
    }
}
