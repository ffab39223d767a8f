/*
 * Shows karaoke lyrics for a song and highlights them as playback advances. loadLrc looks for
 * lyrics first in the local file, then in a shared three-song cache, and otherwise starts a
 * download; the download hub reports back through onDownloaded or onFailed. parseLrcFile turns the
 * parsed lines into rows, adding a "ready" row before the first line and before every long gap.
 * When chorus data is given, it marks each row as mine, other, or chorus by matching its times
 * against sorted time ranges. setProgress then moves the current line in the child view.
 */
package app.tordazo.ksong.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;

import app.tordazo.R;
import app.tordazo.ksong.KSongLrcRow;
import app.tordazo.ksong.bean.SongCredits;
import app.tordazo.ksong.download.LottieDownloadHub;
import app.tordazo.util.FileUtils;

import tordazo.app.base.AppContext;
import common.app.base.bean.BaseBean;
import core.app.common.lrc.LrcParser;

import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KSongLrcLayout extends AnimatedFrameLayout implements LottieDownloadHub.DownloadCallback {
    public static int maxLineGapMs = 15000; // 歌词间隔时间超过15s则显示‘准备’状态
    public static int leadInMs = 3000; // 歌词中断后直接跳到‘准备’状态，然后在3s后显示正常的歌词

    /**
     * Static and shared by every instance; it holds parsed rows for at most three lyric file
     * names.
     */
    private static final LruCache<String, List<KSongLrcRow>> lrcCache = new LruCache<>(3);

    private KSongLrcView lrcView;
    private View progressView;
    private String currentSongId;
    private String chorusJson;
    /**
     * Number of visible lyric rows, read from the first styleable attribute with a default of 5.
     */
    private final int rowCount;

    public KSongLrcLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the child views and registers this layout with the download hub;
     * onDetachedFromWindow undoes the registration.
     */
    private void initAnimations() {
        LayoutInflater.from(getContext()).inflate(R.layout.ksong_lrc_layout, this);
        lrcView = findViewById(R.id.ksong_lrc_view);
        lrcView.setDisplayRowCount(rowCount);
        progressView = findViewById(R.id.ksong_lrc_progress);
        // 添加到观察者
        LottieDownloadHub.getInstance().addListener(this);
    }

    /**
     * Each entry is expected to look like "{start,end}" in milliseconds, so "{12000,18000}"
     * becomes a part from 12000 to 18000 tagged with isCreator.
     */
    public static void parseChorusParts(List<ChorusPart> parts, List<String> chorus, boolean isCreator) {
        if (chorus == null || chorus.isEmpty()) {
            return;
        }

        for (String str : chorus) {
            str = str.replace("{", "");
            str = str.replace("}", "");
            // An entry with a non-number or a missing second value throws inside the try, so that
            // entry is skipped and the rest are still parsed.
            String[] times = str.split(",");
            try {
                int startTime = Integer.parseInt(times[0]);
                int endTime = Integer.parseInt(times[1]);
                parts.add(new ChorusPart(startTime, endTime, isCreator));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The prefix appears only on the first row of a run; a ready row carries none of these flags
     * and so ends a run, and the next line gets the prefix again.
     */
    private static void markChorusLine(BaseBean bean, KSongLrcRow row, List<KSongLrcRow> rows) {
        row.chorus = true;
        row.setWords(bean.getWords());
        // 上一行不是对唱就添加‘对唱’前缀
        if (rows.isEmpty() || !rows.get(rows.size() - 1).chorus) {
            row.prefix = AppContext.getInstance().getString(R.string.ksong_lrc_chorus_prefix);
        }
    }

    private static void markMineLine(BaseBean bean, KSongLrcRow row, List<KSongLrcRow> rows) {
        row.mine = true;
        row.setWords(bean.getWords());
        // 上一行不是‘我’的就添加‘我’前缀
        if (rows.isEmpty() || !rows.get(rows.size() - 1).mine) {
            row.prefix = AppContext.getInstance().getString(R.string.ksong_lrc_mine_prefix);
        }
    }

    private static void markOtherLine(BaseBean bean, KSongLrcRow row, List<KSongLrcRow> rows) {
        row.other = true;
        row.setWords(bean.getWords());
        // 上一行不是‘他’的就添加‘他’前缀
        if (rows.isEmpty() || !rows.get(rows.size() - 1).other) {
            row.prefix = AppContext.getInstance().getString(R.string.ksong_lrc_other_prefix);
        }
    }

    public static void applyChorusPart(BaseBean bean, List<ChorusPart> parts, List<KSongLrcRow> rows, KSongLrcRow row) {
        // Once every part has been removed, later rows get no flag and no words.
        if (parts.isEmpty()) {
            return;
        }
        ChorusPart part = parts.get(0);
        if (part.startTime > bean.getStartTime()) {
            markOtherLine(bean, row, rows);
            return;
        }

        if (part.endTime >= bean.getEndTime()) {
            if (part.isCreator) {
                markMineLine(bean, row, rows);
            } else {
                markChorusLine(bean, row, rows);
            }
            return;
        }

        // The head part ended before this line did, so it can match no later line either; the
        // recursion goes as deep as the number of parts.
        parts.remove(0);
        applyChorusPart(bean, parts, rows, row);
    }

    /**
     * Parse errors, including bad chorus JSON, are caught and printed, and the view then keeps its
     * previous rows.
     */
    private void parseLrcFile(String lrcPath) {
        File lrcFile = new File(lrcPath);
        try {
            List<BaseBean> lrcList = LrcParser.parse(lrcFile);
            List<ChorusPart> parts = new ArrayList<>();
            if (!TextUtils.isEmpty(chorusJson)) {
                SongCredits credits = JSONUtil.fromJson(chorusJson, SongCredits.class);
                parseChorusParts(parts, credits.creators, true);
                parseChorusParts(parts, credits.chorus, false);
            }
            boolean needChorus = !parts.isEmpty();
            if (needChorus) {
                // applyChorusPart only ever inspects the head of the list, so the creator and
                // chorus parts must be merged into start-time order first.
                Collections.sort(parts);
            }

            List<KSongLrcRow> rows = new ArrayList<>(lrcList.size());
            int pos = 0;
            int lastTime = 0;

            KSongLrcRow row;
            for (BaseBean bean : lrcList) {
                // 第一行或者超过最大间隔时间时添加等待行
                if (pos == 0 || bean.getStartTime() - lastTime > maxLineGapMs) {
                    row = new KSongLrcRow();
                    row.setContent("ready");
                    row.setStartTime(bean.getStartTime() - leadInMs);
                    row.setDuration(leadInMs);
                    row.ready = true;
                    rows.add(row);
                }

                // The gap is measured between start times, so a long-lasting line can still
                // trigger a ready row after it.
                lastTime = bean.getStartTime();
                row = new KSongLrcRow();
                row.setContent(bean.getContent());
                row.setStartTime(bean.getStartTime());
                row.setDuration(bean.getDuration());
                if (needChorus) {
                    // 给歌词添加对唱标识
                    applyChorusPart(bean, parts, rows, row);
                } else {
                    // Without chorus data every line counts as the singer's own and gets no
                    // prefix.
                    row.mine = true;
                    row.setWords(bean.getWords());
                }
                rows.add(row);
                pos++;
            }

            // Keyed only by file name, so the cached rows keep the chorus marks from the chorus
            // data used when they were parsed.
            lrcCache.put(lrcFile.getName(), rows);
            lrcView.setLrcRows(rows);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDownloaded(String songId, String lrcPath) {
        // The spinner is hidden before the id check, so any finished download clears it, even one
        // for an earlier song.
        progressView.setVisibility(GONE);
        if (!TextUtils.equals(currentSongId, songId)) { // 歌曲id不一致
            return;
        }
        parseLrcFile(lrcPath);
    }

    @Override
    public void onFailed(String songId) {
        if (!TextUtils.equals(currentSongId, songId)) return;
        progressView.setVisibility(GONE);
        ToastUtil.showToast(R.string.ksong_lrc_download_fail);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The hub calls back until the view leaves the window.
        LottieDownloadHub.getInstance().removeListener(this);
    }

    /**
     * A null or empty song id is ignored, and so is an unchanged one while its file is present or
     * still downloading, so new chorus data for the current song has no effect. Lookup order is
     * local file, then cache, then download.
     */
    public KSongLrcLayout loadLrc(String songId, String chorusJson) {
        if (TextUtils.isEmpty(songId)) {
            return this;
        }
        String lrcPath = FileUtils.lrcPath(songId);
        File lrcFile = new File(lrcPath);
        if (TextUtils.equals(songId, currentSongId)
                && (lrcFile.exists() || progressView.getVisibility() == VISIBLE)) { // 同一首歌
            return this;
        }
        currentSongId = songId;
        this.chorusJson = chorusJson;
        if (lrcFile.exists()) { // 读取本地文件即可
            parseLrcFile(lrcPath);
            return this;
        }
        // The cache is only consulted when the file is missing from disk, since an existing file
        // is always parsed again.
        List<KSongLrcRow> cached = lrcCache.get(lrcFile.getName());
        if (cached != null) {
            lrcView.setLrcRows(cached);
            return this;
        }
        // The spinner being visible is also the "still downloading" signal that the same-song
        // check above relies on.
        progressView.setVisibility(VISIBLE);
        // 开启下载的任务
        LottieDownloadHub.getInstance().start(songId, lrcPath);
        return this;
    }

    /**
     * Forwards the playback position in milliseconds; the second argument is always false here.
     */
    public void setProgress(int milliseconds) {
        lrcView.updateCurrentLine(milliseconds, false);
    }

    public KSongLrcLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.KSongLrcLayout, defStyleAttr, 0);
        rowCount = typedArray.getInteger(0, 5);
        typedArray.recycle();
        // Runs after rowCount is assigned, because initAnimations passes it to the lyric view.
        initAnimations();
    }

    public static class ChorusPart implements Comparable<ChorusPart> {
        public int startTime;
        public int endTime;
        public boolean isCreator;

        public ChorusPart(int startTime, int endTime, boolean isCreator) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.isCreator = isCreator;
        }

        @Override
        public int compareTo(ChorusPart o) {
            // Orders parts by start time only; the end time and isCreator do not take part in the
            // ordering.
            return startTime - o.startTime;
        }

        @Override
        public String toString() {
            return "ChorusPart{" +
                    "startTime=" + startTime +
                    ", endTime=" + endTime +
                    ", isCreator=" + isCreator +
                    '}' + "\n";
        }
    }
}
