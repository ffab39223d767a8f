/*
 * Records the singer's camera while the MTV plays silently in a player and its file also feeds the
 * recorder as background music, then joins the MTV above a 16:9 strip of the recording. onCreate
 * starts a VideoInfoThread on the MTV path. Its callback stores videoInfo and only then sets up
 * the recorder, the record config, the camera preview and the player, so anything that reads
 * videoInfo must run after it. toggleRecord first starts the player, BGM and recorder together,
 * and later pauses or resumes all three. Subclasses override the layout, the aspect mode, the
 * aspect handling and onRecordSuccess.
 */
package app.tordazo.mv;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;

import app.tordazo.R;
import app.tordazo.mv.widget.MTVSoloFrameView;

import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXRecordCommon;
import com.tencent.ugc.TXUGCRecord;
import com.tencent.ugc.TXVideoEditConstants;

import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * MTV 录制 独唱
 */
public class MTVRecordSoloActivity extends MvRecordActivity implements TXRecordCommon.ITXBGMNotify {
    private ImageView coverView;
    /**
     * Keeps startCameraPreview from starting a second preview when onResume and the info callback
     * both call it.
     */
    private boolean cameraPreviewing;

    private TXRecordCommon.TXUGCCustomConfig recordConfig;
    private TXVodPlayer vodPlayer;
    protected TXCloudVideoView mtvView;
    /**
     * Null until the info callback sets it; the rect builders, progress text and duration limits
     * all read it.
     */
    protected TXVideoEditConstants.TXVideoInfo videoInfo;

    private final MvHelper.VideoInfoThread.VideoInfoCallback infoCallback = videoInfo -> {
        // The thread can finish after the activity is gone, so the callback does nothing in that
        // case.
        if (isActivityGone()) {
            return;
        }
        if (videoInfo == null) {
            ToastUtil.showToast(R.string.mv_parse_fail);
            finish();
        } else {
            progressLayout.setVisibility(View.GONE);
            this.videoInfo = videoInfo;
            coverView.setImageBitmap(videoInfo.coverImage);
            // Called after videoInfo is stored because subclasses read its width and height.
            updateAspectRatio();

            ugcRecord = TXUGCRecord.getInstance(getApplicationContext());
            ugcRecord.setVideoRecordListener(this);
            ugcRecord.setBGMNofify(this);
            ugcRecord.setHomeOrientation(1);
            ugcRecord.setRenderRotation(0);
            ugcRecord.setRecordSpeed(2);

            recordConfig = new TXRecordCommon.TXUGCCustomConfig();
            // Both limits read videoInfo, which is set a few lines above.
            recordConfig.minDuration = getMinDuration();
            recordConfig.maxDuration = getMaxDuration();
            // The fps value is cast and its fraction dropped.
            recordConfig.videoFps = (int) videoInfo.fps;
            recordConfig.audioSampleRate = videoInfo.audioSampleRate;
            recordConfig.videoBitrate = 1000;
            recordConfig.videoGop = 1;
            recordConfig.isFront = true;
            recordConfig.needEdit = false;
            // Runs only after recordConfig is built; before that ugcRecord was null and any
            // earlier startCameraPreview call did nothing.
            startCameraPreview();

            ugcRecord.setVideoResolution(3);
            ugcRecord.setAspectRatio(getAspectRatioMode());
            // The MTV file is the recorder's background music, so its audio goes into the
            // recording while the player stays muted.
            ugcRecord.setBGM(mvParams.mtvPath);

            vodPlayer = new TXVodPlayer(getApplicationContext());
            vodPlayer.setPlayerView(mtvView);

            applyBeautySettings();
            // Shows zero progress against the full duration, for example 00:00/04:00.
            updateRecordProgress(0);
        }
    };

    private TXVideoEditConstants.TXAbsoluteRect createMtvRect() {
        TXVideoEditConstants.TXAbsoluteRect rect = new TXVideoEditConstants.TXAbsoluteRect();
        rect.width = videoInfo.width;
        rect.height = videoInfo.height;
        return rect;
    }

    /**
     * Full MTV width at 16:9 height, placed below the MTV: 720 wide gives 720 * 9 / 16 = 405 high
     * at y 1280.
     */
    private TXVideoEditConstants.TXAbsoluteRect createVideoRect() {
        TXVideoEditConstants.TXAbsoluteRect rect = new TXVideoEditConstants.TXAbsoluteRect();
        rect.height = rect.width = videoInfo.width;
        rect.height = rect.height * 9 / 16;
        rect.y = videoInfo.height;
        return rect;
    }

    public static void launch(Context context, MvRecordParams params) {
        Intent intent = new Intent(context, MTVRecordSoloActivity.class);
        intent.setData(Uri.parse(JSONUtil.toJson(params)));
        context.startActivity(intent);
    }

    // region implementation methods

    private void startCameraPreview() {
        // Skips when setup hasn't happened yet or a preview is already running.
        if (ugcRecord != null && !cameraPreviewing) {
            cameraPreviewing = true;
            ugcRecord.startCameraCustomPreview(recordConfig, recordView);
        }
    }

    private void stopCameraPreview() {
        if (ugcRecord == null) {
            return;
        }
        // Clearing the flag lets the next onResume start the preview again.
        cameraPreviewing = false;
        ugcRecord.stopCameraPreview();
    }

    /**
     * Passed to ugcRecord.setAspectRatio during setup; subclasses return their own mode.
     */
    protected int getAspectRatioMode() {
        return 3;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mtv_record_solo_activity;
    }

    @Override
    protected void initBeautyPanel() {
        // nothing
    }

    @Override
    protected void onReleaseRecord() {
        // Listeners are detached before stopping, recording and BGM are stopped only when a
        // recording was started, and parts are deleted before release.
        if (vodPlayer != null) {
            vodPlayer.stopPlay(true);
        }
        if (ugcRecord != null) {
            ugcRecord.setBGMNofify(null);
            ugcRecord.setVideoRecordListener(null);
            if (recording) {
                ugcRecord.stopBGM();
                ugcRecord.stopRecord();
            }
            ugcRecord.getPartsManager().deleteAllParts();
            ugcRecord.release();
        }
    }

    @Override
    protected void onRecordSuccess(TXRecordCommon.TXRecordResult result) {
        // Path, rect and volume lists match by index; the optional occlude clip reuses the
        // recording's rect and is muted.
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
        final int canvasWidth = mtvRect.width;
        // MTV plus the strip below it: 1280 + 405 = 1685 for a 720x1280 MTV.
        final int canvasHeight = mtvRect.height + videoRect.height;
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
    protected void restartRecord() {
        // 中断录制
        ugcRecord.pauseRecord();
        // 清除所有录制分段
        ugcRecord.getPartsManager().deleteAllParts();
        // Needs ugcRecord and vodPlayer from the info callback. The parts are cleared between
        // pause and resume, so recording goes on from an empty take.
        ugcRecord.resumeRecord();

        // 重新 BGM 播放
        ugcRecord.playBGMFromTime(0, (int) videoInfo.duration);
        // 视频播放器 回到开始位置
        vodPlayer.seek(0);
    }

    @Override
    protected void switchCamera() {
        // The flag is flipped in the config first, so the config keeps matching the active camera.
        recordConfig.isFront = !recordConfig.isFront;
        ugcRecord.switchCamera(recordConfig.isFront);
    }

    @Override
    protected void toggleRecord() {
        if (recording) {
            // Once recording, the player, BGM and recorder are resumed or paused together, keyed
            // on recordState being 1.
            if (recordState == 1) {
                // START MTV
                vodPlayer.resume();
                // START BGM
                ugcRecord.resumeBGM();
                // START RECORD
                ugcRecord.resumeRecord();
            } else {
                // PAUSE MTV
                vodPlayer.pause();
                // PAUSE BGM
                ugcRecord.pauseBGM();
                // PAUSE RECORD
                ugcRecord.pauseRecord();
            }
        } else {
            recording = true;
            // 开始播放视频
            vodPlayer.startPlay(mvParams.mtvPath);
            // The player is muted so the song is heard only through the recorder's BGM track.
            vodPlayer.setAudioPlayoutVolume(0);
            // 开始播放背景音乐
            ugcRecord.playBGMFromTime(0, (int) videoInfo.duration);
            ugcRecord.setBGMVolume(getBgmVolume());
            ugcRecord.setMicVolume(getMicVolume());
            // 开始录制
            ugcRecord.startRecord();
            ugcRecord.setMute(false);

            // The occlude toggle is hidden once recording first starts.
            hideOccludeToggle();
        }
    }

    @Override
    protected void updateRecordProgress(int currentDuration) {
        int totalDuration = (int) videoInfo.duration;
        // Percentage with a zero-duration guard: 30000 of 240000 ms gives 12.
        progressBar.setProgress(totalDuration == 0 ? 0 : 100 * currentDuration / totalDuration);
        // Both times are cut to whole seconds, for example 00:30/04:00.
        String curTime = DateUtils.formatElapsedTime(currentDuration / 1000);
        String totalTime = DateUtils.formatElapsedTime(totalDuration / 1000);
        progressText.setText(curTime + "/" + totalTime);
    }
    // endregion implementation methods

    // region Override methods

    @Override
    public void onBGMStart() {
        // nothing
    }

    @Override
    public void onBGMProgress(long progress, long duration) {
        // nothing
    }

    @Override
    public void onBGMComplete(int error) {
        // Stops the BGM once it reports completion; the error code is not checked.
        ugcRecord.stopBGM();
    }

    protected int getMaxDuration() {
        return (int) videoInfo.duration;
    }

    protected int getMinDuration() {
        // Capped at 15 seconds but never above the clip: a 10000 ms clip gives a minimum of 10000.
        return Math.min(getMaxDuration(), 15000);
    }

    // endregion Override methods

    // region activity lifecycle methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        recordView = findViewById(R.id.mtv_solo_video);
        mtvView = findViewById(R.id.mtv_solo_mtv);
        coverView = findViewById(R.id.mtv_solo_cover);
        // Loads the MTV's video info off the main thread; setup goes on in infoCallback.
        new MvHelper.VideoInfoThread(mvParams.mtvPath, infoCallback).start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The preview is stopped on every pause; onResume only restarts the preview and does not
        // resume recording.
        stopCameraPreview();

        // Recording parts pause only if recording has started; ugcRecord is null until the info
        // callback runs.
        if (ugcRecord != null && recording) {
            // PAUSE MTV
            vodPlayer.pause();
            // PAUSE BGM
            ugcRecord.pauseBGM();
            // PAUSE RECORD
            ugcRecord.pauseRecord();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startCameraPreview();
    }

    // endregion activity lifecycle methods

    // region Override methods

    protected void updateAspectRatio() {
        // The type check keeps this safe for layouts whose MTV view is not a MTVSoloFrameView.
        if (mtvView instanceof MTVSoloFrameView) {
            MTVSoloFrameView mtvSoloView = ((MTVSoloFrameView) mtvView);
            mtvSoloView.setAspectRatio(videoInfo.width * 1F / videoInfo.height);
        }
    }

    // endregion Override methods
}
