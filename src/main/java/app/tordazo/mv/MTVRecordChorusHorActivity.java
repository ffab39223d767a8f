/*
 * Records the singer's camera side by side with the source MTV and scrolls the song lyrics in step
 * with the recording. Setup, recording control and release come from MTVRecordSoloActivity; this
 * class overrides the layout, the aspect mode and the final join. The join places the MTV on the
 * left at its own size and the recording to its right, so the canvas is twice the MTV width. When
 * the params carry lyric JSON, onCreate parses and shows it, and each progress callback moves the
 * lyrics at most once per whole second.
 */
package app.tordazo.mv;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.tordazo.R;
import app.tordazo.ksong.view.KSongLrcLayout;
import app.tordazo.ksong.view.KSongLrcView;

import com.tencent.ugc.TXRecordCommon;
import com.tencent.ugc.TXVideoEditConstants;

import tordazo.app.base.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * MTV 录制 左右分屏演唱
 */
public class MTVRecordChorusHorActivity extends MTVRecordSoloActivity {
    /**
     * Parsed in onCreate only when hasLyrics() is true and null otherwise, so every use sits
     * behind that check.
     */
    private MvHelper.LyricsData lyricsInfo;
    private KSongLrcView lyricsView;
    /**
     * Last whole second sent to the lyrics view; null until the first progress callback, so the
     * first callback always updates.
     */
    private Integer lastSecond;

    /**
     * Left half of the canvas at the MTV's own size; x and y are left unset.
     */
    private TXVideoEditConstants.TXAbsoluteRect createMtvRect() {
        TXVideoEditConstants.TXAbsoluteRect rect = new TXVideoEditConstants.TXAbsoluteRect();
        rect.width = videoInfo.width;
        rect.height = videoInfo.height;
        return rect;
    }

    /**
     * Same size as the MTV but shifted right by its width: for a 720x1280 MTV the recording covers
     * x 720 to 1440.
     */
    private TXVideoEditConstants.TXAbsoluteRect createVideoRect() {
        TXVideoEditConstants.TXAbsoluteRect rect = new TXVideoEditConstants.TXAbsoluteRect();
        int width = videoInfo.width;
        rect.width = width;
        rect.height = videoInfo.height;
        rect.x = width;
        return rect;
    }

    public static void launch(Context context, MvRecordParams params) {
        Intent intent = new Intent(context, MTVRecordChorusHorActivity.class);
        intent.setData(Uri.parse(JSONUtil.toJson(params)));
        context.startActivity(intent);
    }

    /**
     * 是否有歌词
     */
    private boolean hasLyrics() {
        return !TextUtils.isEmpty(mvParams.lyricInfo);
    }

    // region implementation methods

    @Override
    protected int getAspectRatioMode() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mtv_record_chorus_hor_activity;
    }

    /**
     * Builds three lists whose entries match by index: source path, target rect and volume. When
     * the occlude clip is shown, it reuses the recording's rect and is muted, so it covers that
     * area without adding sound.
     */
    @Override
    protected void onRecordSuccess(TXRecordCommon.TXRecordResult result) {
        mvParams.coverPath = result.coverPath;
        final boolean occludeVisible = isOccludeVisible();
        List<String> srcList = new ArrayList<>();
        srcList.add(mvParams.mtvPath);
        srcList.add(result.videoPath);
        if (occludeVisible) {
            srcList.add(MvHelper.getOccludePath());
        }
        final List<TXVideoEditConstants.TXAbsoluteRect> rectList = new ArrayList<>();
        final TXVideoEditConstants.TXAbsoluteRect mtvRect = createMtvRect();
        rectList.add(mtvRect);
        final TXVideoEditConstants.TXAbsoluteRect videoRect = createVideoRect();
        rectList.add(videoRect);
        if (occludeVisible) {
            rectList.add(videoRect);
        }
        // Two equal panes side by side: 720 + 720 = 1440 wide and 1280 high for a 720x1280 MTV.
        final int canvasWidth = mtvRect.width + videoRect.width;
        final int canvasHeight = mtvRect.height;
        List<Float> volumeList = new ArrayList<>();
        volumeList.add(getBgmVolume());
        volumeList.add(1F);
        if (occludeVisible) {
            volumeList.add(0F);
        }
        joiner.setVideoPathList(srcList);
        joiner.setSplitScreenList(rectList, canvasWidth, canvasHeight);
        joiner.setVideoVolumes(volumeList);
        startJoin();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up even when there are no lyrics, but it is only made visible when lyrics exist.
        lyricsView = findViewById(R.id.mv_record_lyrics);
        if (hasLyrics()) {
            lyricsInfo = JSONUtil.fromJson(mvParams.lyricInfo, MvHelper.LyricsData.class);
            lyricsView.setVisibility(View.VISIBLE);
            lyricsView.setIcons(lyricsInfo.creatorAvatar, mvParams.recordType);
            lyricsView.setColors(
                    getResources().getColor(R.color.mv_lyrics_chorus_mine),
                    getResources().getColor(R.color.mv_lyrics_chorus_other),
                    getResources().getColor(R.color.mv_lyrics_chorus_all)
            );
            lyricsView.setDisplayRowCount(5);
            lyricsView.setLrcRows(lyricsInfo.toLyricLines());
        }
    }

    @Override
    public void onRecordProgress(long progress) {
        super.onRecordProgress(progress);
        int seconds = (int) (progress / 1000);
        // Integer division truncates, so callbacks at 2000 and 2999 ms both map to second 2 and
        // only the first reaches the lyrics view.
        if (lastSecond != null && lastSecond == seconds) {
            return;
        }
        lastSecond = seconds;

        if (hasLyrics()) {
            // 按歌词起始时间与前导时长换算当前歌词位置
            int offset = lyricsInfo.start - KSongLrcLayout.leadInMs;
            lyricsView.updateCurrentLine(((int) (offset + progress)), false);
        }
    }

    // endregion implementation methods
}
