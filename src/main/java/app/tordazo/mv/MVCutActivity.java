/*
 * Lets the user pick a 15-to-120-second range of an MV, previews it, and renders the range to a
 * 720p file before opening a recording screen. Video info is fetched on a worker via
 * MvHelper.VideoInfoThread. Only when it returns through onVideoInfo is the TXVideoEditer created,
 * so the actions and lifecycle hooks that use the editor check it for null first. startTime and
 * endTime, in milliseconds, hold the shared range: drag callbacks update them and restart the
 * looping preview, and generateCutVideo cuts exactly that range. The selected chorus or solo tab
 * decides which recording screen opens after a successful render.
 */
package app.tordazo.mv;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.tordazo.BaseActivity;
import app.tordazo.R;
import app.tordazo.common.dialog.ProgressDialog;
import app.tordazo.guide.BaseGuide;
import app.tordazo.guide.GuidePrefs;
import app.tordazo.guide.MvCutGuide;
import app.tordazo.model.SongInfo;
import app.tordazo.mv.widget.VideoCutView;
import app.tordazo.util.FileUtils;

import com.binioter.guideview.Guide;
import com.binioter.guideview.GuideBuilder;
import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;

import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.ToastUtil;

import java.lang.ref.WeakReference;

/**
 * MV截取界面
 */
public class MVCutActivity extends BaseActivity
                    implements View.OnClickListener,
                            MvHelper.VideoInfoThread.VideoInfoCallback,
                            VideoCutView.CutChangeListener,
                            TXVideoEditer.TXVideoPreviewListener,
                            TXVideoEditer.TXThumbnailListener,
                            TXVideoEditer.TXVideoGenerateListener {

    private SongInfo mvInfo;
    private VideoCutView cutView;
    private TextView selectedSecondsText, totalSecondsText;
    private View progressLayout;
    private ProgressDialog progressDialog;

    private TXVideoEditer videoEditor;
    /**
     * Set in onVideoInfo; its duration drives the default range and the total seconds.
     */
    private TXVideoEditConstants.TXVideoInfo videoInfo;
    /**
     * Fixed once in onVideoInfo and reused both by generateCutVideo and by the recording screen it
     * launches.
     */
    private String outputPath;                      // 输出文件路径
    private ImageView playButton;
    /**
     * Mirrors whether the preview runs; togglePreview reads it instead of asking the editor.
     */
    private boolean playing;
    private View chorusTab, soloTab;

    /**
     * Selected range in milliseconds; startTime stays 0 until the user drags a handle.
     */
    private long startTime, endTime;
    /**
     * Selected length and full length, both truncated to whole seconds.
     */
    private int selectedSeconds, totalSeconds;

    public static void launch(Context context, SongInfo mvInfo) {
        Intent intent = new Intent(context, MVCutActivity.class);
        intent.setData(Uri.parse(JSONUtil.toJson(mvInfo)));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mv_cut_activity);

        mvInfo = JSONUtil.fromJson(getIntent().getDataString(), SongInfo.class);
        selectedSecondsText = findViewById(R.id.mv_cut_seconds_selected);
        totalSecondsText = findViewById(R.id.mv_cut_seconds_total);
        findViewById(R.id.mv_cut_next).setOnClickListener(this);

        chorusTab = findViewById(R.id.mv_cut_bottom_chorus);
        chorusTab.setOnClickListener(this);
        soloTab = findViewById(R.id.mv_cut_bottom_solo);
        soloTab.setOnClickListener(this);
        // The chorus tab is set here, but selectSolo below overrides it, so solo is the default.
        setTabSelected(true, false);

        findViewById(R.id.mv_cut_bottom_audition).setOnClickListener(this);
        ((TextView) findViewById(R.id.mv_cut_title)).setText(mvInfo.name);
        findViewById(R.id.mv_cut_back).setOnClickListener(this);

        playButton = findViewById(R.id.mv_cut_play_button);
        playButton.setOnClickListener(this);

        cutView = findViewById(R.id.mv_cut_view);
        cutView.setCutChangeListener(this);
        // Loading layout, hidden once video info arrives.
        progressLayout = findViewById(R.id.circle_progressBar_layout);
        selectSolo();

        updateSecondsText();
        // Parses the video info off the main thread; the result comes back to onVideoInfo.
        new MvHelper.VideoInfoThread(mvInfo.path, this).start();
    }

    @Override
    public void onVideoInfo(TXVideoEditConstants.TXVideoInfo videoInfo) {
        // Drops the result once the activity is gone, so no views or editor are set up for a
        // closed screen.
        if (isActivityGone()) {
            return;
        }

        // A null result means parsing failed; the screen closes because there is nothing to cut.
        if (videoInfo == null) {
            ToastUtil.showToast(R.string.mv_parse_fail);
            finish();
            return;
        }

        outputPath = FileUtils.mvEditPath();

        progressLayout.setVisibility(View.GONE);
        this.videoInfo = videoInfo;

        TXVideoEditConstants.TXPreviewParam param = new TXVideoEditConstants.TXPreviewParam();
        FrameLayout containerView = findViewById(R.id.mv_cut_player);
        param.videoView = containerView;
        param.renderMode = 2;

        videoEditor = new TXVideoEditer(getApplicationContext());
        videoEditor.setVideoPath(mvInfo.path);
        videoEditor.initWithPreview(param);

        videoEditor.setTXVideoPreviewListener(this);

        // Longer videos default to their first 120 s. Shorter ones round down to whole 10-second
        // steps, e.g. 87,500 ms gives 80,000 ms, and anything under 10 s gives 0, which
        // generateCutVideo then rejects as under 15 s.
        if (videoInfo.duration > 120 * 1000) {
            // 视频时长大于2分钟， 默认选中前2分钟
            endTime = 120 * 1000;
        } else {
            endTime = videoInfo.duration;
            endTime = (endTime / 10000) * 10000;
        }

        // Truncated, e.g. 87,500 ms shows as 87.
        totalSeconds = (int) (this.videoInfo.duration / 1000);
        selectedSeconds = (int) (endTime / 1000);
        updateSecondsText();

        cutView.setSelectedRange(startTime, endTime, this.videoInfo);
        // Old thumbnails are cleared before the new ones arrive through onThumbnail.
        cutView.clearThumbnails();
        // 生成缩略图
        MvHelper.generateThumbnails(videoEditor, videoInfo, 10000, new WeakReference<>(this));
        startPreview();
        showGuide();
    }

    private void showGuide() {
        // The guide shows once; the pref is set right after showing it.
        if (GuidePrefs.isMvCutGuided()) {
            return;
        }
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(findViewById(R.id.mv_cut_thumbnail_handle_left));
        builder.setAlpha(80);
        builder.setOutsideTouchable(true);
        builder.setAutoDismiss(false);
        BaseGuide guide = new MvCutGuide();
        builder.addComponent(guide);
        Guide view = builder.createGuide();
        view.show(this);
        guide.setHost(view);
        GuidePrefs.setMvCutGuided(true);
    }

    private void updateSecondsText() {
        selectedSecondsText.setText(getString(R.string.mv_lyrics_seconds_format, selectedSeconds));
        totalSecondsText.setText(getString(R.string.mv_lyrics_seconds_format, totalSeconds));
    }

    private void showProgressDialog() {
        // Dismisses any earlier dialog, so only one is shown and referenced at a time.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.show();
    }

    private void updateGenerateProgress(int progress) {
        // Progress arriving while no dialog is open is dropped.
        if (progressDialog == null) {
            return;
        }

        progressDialog.setProgress(progress);
    }

    private void dismissProgressDialog() {
        if (progressDialog == null) {
            return;
        }

        progressDialog.dismiss();
        progressDialog = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The editor is null until video info arrives, so pausing before then does nothing.
        if (videoEditor != null) {
            stopPreview();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoEditor != null) {
            startPreview();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoEditor != null) {
            // Listeners are detached before release, so no callback reaches the destroyed
            // activity.
            videoEditor.setTXVideoPreviewListener(null);
            videoEditor.setVideoGenerateListener(null);
            videoEditor.release();
        }
    }

    private void startPreview() {
        playing = true;
        playButton.setImageResource(R.drawable.mv_record_pause);
        // Plays only the selected range; onPreviewFinished restarts it, which gives a loop.
        videoEditor.startPlayFromTime(startTime, endTime);
    }

    private void stopPreview() {
        playing = false;
        playButton.setImageResource(R.drawable.mv_record_resume);
        videoEditor.stopPlay();
    }

    private void openAudition() {
        MVAuditionActivity.launch(this, mvInfo);
    }

    private void selectChorus() {
        setTabSelected(true, false);
    }

    private void togglePreview() {
        if(videoEditor == null)
            return;
        if(playing) {
            stopPreview();
        } else {
            startPreview();
        }
    }

    private void selectSolo() {
        setTabSelected(false, true);
    }

    private void setTabSelected(boolean chorus, boolean solo) {
        chorusTab.setSelected(chorus);
        soloTab.setSelected(solo);
    }

    private void generateCutVideo() {
        if(videoEditor == null)
            return;
        // Bounds of 15 and 120 s are inclusive; 14 s or 121 s only shows a toast.
        if (selectedSeconds < 15) {
            ToastUtil.showToast(getString(R.string.mv_lyrics_crop_min_prompt, 15));
            return;
        } else if (selectedSeconds > 120) {
            ToastUtil.showToast(getString(R.string.mv_lyrics_crop_max_prompt, 120));
            return;
        }
        showProgressDialog();
        // The listener is attached only now, so generate callbacks follow a request.
        videoEditor.setVideoGenerateListener(this);
        // Cuts the same range the preview plays, then renders it compressed to 720p at outputPath.
        videoEditor.setCutFromTime(startTime, endTime);
        videoEditor.generateVideo(TXVideoEditConstants.VIDEO_COMPRESSED_720P, outputPath);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.mv_cut_back) {
            onBackPressed();
        } else if(id == R.id.mv_cut_play_button) {
            togglePreview();
        } else if(id == R.id.mv_cut_bottom_chorus) {
            selectChorus();
        } else if(id == R.id.mv_cut_bottom_solo) {
            selectSolo();
        } else if(id == R.id.mv_cut_bottom_audition) {
            openAudition();
        } else if(id == R.id.mv_cut_next) {
            generateCutVideo();
        }
    }

    @Override
    public void onThumbnail(int index, long timeMs, Bitmap bitmap) {
        if (isActivityGone()) {
            return;
        }
        cutView.setThumbnail(index, bitmap);
    }

    @Override
    public void onDragStarted() {
        if(videoEditor == null)
            return;
        // The preview stops while a handle moves, so it doesn't keep playing the old range.
        stopPreview();
    }

    @Override
    public void onDragFinished(int start, int end) {
        // The seconds text updates first; the range is stored and the preview restarted only once
        // the editor exists.
        onRangeChanged(start, end);
        if(videoEditor == null)
            return;
        startTime = start;
        endTime = end;
        startPreview();
    }

    @Override
    public void onRangeChanged(int start, int end) {
        // start and end are milliseconds, e.g. 15,000 to 47,500 gives 32 s.
        selectedSeconds = (end - start) / 1000;
        updateSecondsText();
    }

    @Override
    public void onPreviewProgress(int timeMs) {
        // Converted to whole seconds for the cut view's progress marker.
        cutView.setProgress(timeMs / 1000);
    }

    @Override
    public void onPreviewFinished() {
        if (videoEditor == null) {
            return;
        }
        // Restarting on finish makes the preview loop over the range.
        startPreview();
    }

    @Override
    public void onGenerateProgress(float progress) {
        // Scales the fraction to percent, e.g. 0.42 becomes 42.
        updateGenerateProgress((int) (progress * 100));
    }

    @Override
    public void onGenerateComplete(TXVideoEditConstants.TXGenerateResult result) {
        if (isActivityGone()) {
            return;
        }

        dismissProgressDialog();

        // On failure the code and message are shown and the screen stays open for another try.
        if (result.retCode != TXVideoEditConstants.GENERATE_RESULT_OK) {
            ToastUtil.showToast("retCode: " + result.retCode + " ,descMsg" + result.descMsg);
        } else {

            // 跳转
            // 判断当前的tab

            boolean chorus = chorusTab.isSelected();
            // Record type 4 goes with the chorus tab and 5 with solo; the cut file is handed over
            // by its path.
            MvRecordParams params = new MvRecordParams();
            params.recordType = chorus ? 4 : 5;
            params.name = mvInfo.name;
            params.mtvPath = outputPath;
            if(chorus) {
                MTVRecordChorusVerPlateActivity.launch(this, params);
            } else {
                MTVRecordSoloActivity.launch(this, params);
            }
            // Closes this screen, so back from the recording screen doesn't return to cutting.
            finish();
        }
    }
}
