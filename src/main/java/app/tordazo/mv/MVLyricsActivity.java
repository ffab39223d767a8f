/*
 * Lets the user choose lyric lines of a song for a music video, in solo or chorus mode, and then
 * opens the recorder. The song arrives as JSON in the intent. Its lyric file comes from the shared
 * MvHelper.cache, or is downloaded through LottieDownloadHub, whose listener parses the file and
 * stores it in that cache. The lyric fragment is built from the cached rows and reports the user's
 * selection through onLyricsReady, which keeps the chosen rows and their total seconds.
 * proceedToRecord checks the selection length and passes the range, lyrics and music path to
 * MVRecordActivity.
 */
package app.tordazo.mv;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import app.tordazo.R;
import app.tordazo.BaseActivity;
import app.tordazo.ksong.KSongLrcRow;
import app.tordazo.ksong.download.LottieDownloadHub;
import app.tordazo.music.MusicAuditionActivity;
import app.tordazo.model.SongInfo;
import app.tordazo.util.FileUtils;

import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.ToastUtil;

import common.app.base.bean.BaseBean;
import core.app.common.lrc.LrcParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MVLyricsActivity extends BaseActivity implements View.OnClickListener,
        LyricsCallback {

    /**
     * The song is serialized to JSON, carried as the intent data, and rebuilt with
     * JSONUtil.fromJson in onCreate.
     */
    public static void start(Context context, SongInfo song) {
        Intent intent = new Intent(context, MVLyricsActivity.class);
        intent.setData(Uri.parse(JSONUtil.toJson(song)));
        context.startActivity(intent);
    }

    private SongInfo songInfo;
    private BaseLyricsFragment lyricsFragment;
    private View chorusButton;
    private View soloButton;
    private TextView totalSecondsText;
    private TextView selectedSecondsText;
    private View loadingLayout;
    private final List<KSongLrcRow> lyricRows = new ArrayList<>();
    private int totalSeconds;
    private int selectedSeconds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mv_lyrics_activity);
        //读取参数
        songInfo = JSONUtil.fromJson(getIntent().getDataString(), SongInfo.class);
        // duration is in milliseconds, and integer division drops the remainder; for example,
        // 215800 gives 215.
        totalSeconds = songInfo.duration / 1000;
        //初始化控件
        findViewById(R.id.mv_lyrics_back).setOnClickListener(this);
        findViewById(R.id.mv_lyrics_next).setOnClickListener(this);
        selectedSecondsText = findViewById(R.id.mv_lyrics_seconds_selected);
        totalSecondsText = findViewById(R.id.mv_lyrics_seconds_total);
        chorusButton = findViewById(R.id.mv_lyrics_bottom_chorus);
        chorusButton.setOnClickListener(this);
        soloButton = findViewById(R.id.mv_lyrics_bottom_solo);
        soloButton.setOnClickListener(this);
        findViewById(R.id.mv_lyrics_bottom_audition).setOnClickListener(this);
        loadingLayout = findViewById(R.id.circle_progressBar_layout);
        TextView title = findViewById(R.id.mv_lyrics_title);
        title.setText(songInfo.name);
        updateSecondsText();
        //下载歌词并显示
        LottieDownloadHub.getInstance().addListener(lyricsListener);
        // The download listener was registered just before this, ahead of any download this may
        // start; onDestroy removes it.
        loadLyrics();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LottieDownloadHub.getInstance().removeListener(lyricsListener);
    }

    /**
     * The hub is shared, so both callbacks ignore any URL other than this song's lyric.
     */
    private final LottieDownloadHub.DownloadCallback lyricsListener = new LottieDownloadHub.DownloadCallback() {

        @Override
        public void onDownloaded(String url, String path) {
            if (!TextUtils.equals(songInfo.lyric, url)) {
                return;
            }
            File lrcFile = new File(path);
            try {
                if (lrcFile.exists()) {
                    // A missing file, an empty parse result or any exception counts as a failure.
                    // Only a non-empty parse is cached, keyed by the file name.
                    List<BaseBean> lyrics = LrcParser.parse(lrcFile);
                    if (lyrics.isEmpty()) {
                        onFailed(url);
                    } else {
                        MvHelper.cache.put(lrcFile.getName(), lyrics);
                        showLyricsReady();
                    }
                } else {
                    onFailed(url);
                }
            } catch (Exception e) {
                e.printStackTrace();
                onFailed(url);
            }
        }

        @Override
        public void onFailed(String url) {
            if (!TextUtils.equals(songInfo.lyric, url)) {
                return;
            }
            loadingLayout.setVisibility(View.GONE);
            ToastUtil.showToast(R.string.ksong_lrc_download_fail);
        }
    };

    private void loadLyrics() {
        // With no lyric URL, the failure path runs at once. onFailed's check passes because the
        // value is compared with itself, so the spinner hides and a toast shows.
        if (TextUtils.isEmpty(songInfo.lyric)) {
            lyricsListener.onFailed(songInfo.lyric);
            return;
        }
        List<BaseBean> lyrics = findCachedLyrics();
        if (null != lyrics) {
            showLyricsReady();
        } else {
            // On a cache miss, the file downloads to FileUtils.lrcPath, and the listener finishes
            // the work when it arrives.
            LottieDownloadHub.getInstance().start(songInfo.lyric, FileUtils.lrcPath(songInfo.lyric));
        }
    }

    /**
     * Does nothing without a lyric URL. The solo tab is selected even when the current fragment is
     * kept. The fragment is replaced only when none exists or the current one reports chorus. The
     * selection is first cleared to zero seconds, so rows chosen in the previous fragment do not
     * carry over.
     */
    private void showSolo() {
        if (TextUtils.isEmpty(songInfo.lyric)) {
            return;
        }
        selectTabs(false, true);
        if (null != lyricsFragment && !lyricsFragment.isChorus()) {
            return;
        }
        onLyricsReady(new ArrayList<>());
        lyricsFragment = new DuetLyricsFragment();
        lyricsFragment.setArguments(buildFragmentArgs());
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.mv_lyrics_layout, lyricsFragment);
        ft.commit();
    }

    /**
     * Mirrors showSolo: a ChorusFragment replaces the fragment only when none exists or the
     * current one does not report chorus.
     */
    private void showChorus() {
        if (TextUtils.isEmpty(songInfo.lyric)) {
            return;
        }
        selectTabs(true, false);
        if (null != lyricsFragment && lyricsFragment.isChorus()) {
            return;
        }
        onLyricsReady(new ArrayList<>());
        lyricsFragment = new ChorusFragment();
        lyricsFragment.setArguments(buildFragmentArgs());
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.mv_lyrics_layout, lyricsFragment);
        ft.commit();
    }

    private void selectTabs(boolean chorus, boolean solo) {
        chorusButton.setSelected(chorus);
        soloButton.setSelected(solo);
    }

    private void showLyricsReady() {
        loadingLayout.setVisibility(View.GONE);
        // Solo is the mode shown first once the lyrics are available.
        showSolo();
    }

    /**
     * The fragment gets the lyric rows as a JSON string under "keyLrcRows", and an empty array
     * when nothing is cached, never null.
     */
    private Bundle buildFragmentArgs() {
        List<BaseBean> lyrics = findCachedLyrics();
        if (null == lyrics) {
            lyrics = new ArrayList<>();
        }
        Bundle args = new Bundle();
        args.putString("keyLrcRows", JSONUtil.toJson(lyrics));
        return args;
    }

    private List<BaseBean> findCachedLyrics() {
        if (TextUtils.isEmpty(songInfo.lyric)) {
            return null;
        }
        // Builds the key the download listener uses when the downloaded path is this lyric's
        // FileUtils.lrcPath: that file's name.
        File lrcFile = new File(FileUtils.lrcPath(songInfo.lyric));
        String fileName = lrcFile.getName();
        return MvHelper.cache.get(fileName);
    }

    private void openAudition() {
        MusicAuditionActivity.start(this, songInfo);
    }

    private void proceedToRecord() {
        // Nothing happens until a fragment exists. The selection must last from 15 to 120 seconds
        // inclusive; for example, 14 shows the minimum prompt and 121 the maximum one.
        if (null == lyricsFragment) {
            return;
        }
        if (selectedSeconds < 15) {
            ToastUtil.showToast(getString(R.string.mv_lyrics_crop_min_prompt, 15));
            return;
        }
        if (selectedSeconds > 120) {
            ToastUtil.showToast(getString(R.string.mv_lyrics_crop_max_prompt, 120));
            return;
        }
        MvRecordParams params = new MvRecordParams();
        // At least 15 selected seconds need at least one row, so lyricRows is not empty here. The
        // range runs from the first row's start to the last row's end, and recordType is 1 for
        // chorus and 2 otherwise.
        params.recordType = lyricsFragment.isChorus() ? 1 : 2;
        params.startPosition = lyricRows.get(0).getStartTime();
        params.endPosition = lyricRows.get(lyricRows.size() - 1).getEndTime();
        params.lyricUrl = songInfo.lyric;
        params.lrcRows = lyricRows;
        params.lyricInfo = MvHelper.LyricsData.buildLyricsJson(params.lrcRows);
        params.name = songInfo.name;
        params.music = FileUtils.musicPath(songInfo.songId, songInfo.getPlayUrl(), false);
        MVRecordActivity.start(this, params);
        finish();
    }

    @Override
    public void onLyricsReady(List<KSongLrcRow> rows) {
        // Replaces the kept rows with the reported ones and sums their durations in milliseconds.
        // Integer division then gives whole seconds; for example, rows of 4200, 5300 and 6100 ms
        // total 15600 ms, which shows as 15.
        lyricRows.clear();
        lyricRows.addAll(rows);
        int millis = 0;
        for (KSongLrcRow row : rows) {
            millis += row.getDuration();
        }
        selectedSeconds = millis / 1000;
        updateSecondsText();
    }

    private void updateSecondsText() {
        // Both counters use the same format with whole seconds.
        selectedSecondsText.setText(getString(R.string.mv_lyrics_seconds_format, selectedSeconds));
        totalSecondsText.setText(getString(R.string.mv_lyrics_seconds_format, totalSeconds));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mv_lyrics_back) {
            onBackPressed();
        } else if (id == R.id.mv_lyrics_next) {
            proceedToRecord();
        } else if (id == R.id.mv_lyrics_bottom_chorus) {
            showChorus();
        } else if (id == R.id.mv_lyrics_bottom_solo) {
            showSolo();
        } else if (id == R.id.mv_lyrics_bottom_audition) {
            openAudition();
        }
    }
}
