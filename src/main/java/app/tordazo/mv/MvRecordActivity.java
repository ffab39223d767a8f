/*
 * Runs the MV recording screen. It reads the record parameters from the intent's data string as
 * JSON, restores the saved effect settings, wires the buttons and, for some record types, builds a
 * looping player that can take the place of the recording view. Each dialog callback changes one
 * setting, pushes it to the recorder and saves the settings at once. Recorder callbacks drive the
 * recording flag, which buttons are enabled and the record icon. After a successful join, the edit
 * screen opens and this screen closes. This class uses ugcRecord and recordView but never assigns
 * them.
 */
package app.tordazo.mv;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.tordazo.BaseActivity;
import app.tordazo.R;
import app.tordazo.analytics.AnalyticsLogger;
import app.tordazo.common.dialog.ProgressDialog;
import app.tordazo.mv.dialog.BeautyDialog;
import app.tordazo.mv.dialog.FilterDialog;
import app.tordazo.mv.dialog.TuningDialog;

import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXRecordCommon;
import com.tencent.ugc.TXUGCRecord;
import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoJoiner;

import tordazo.app.base.AppContext;
import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.ToastUtil;
import app.tordazo.util.BitmapUtils;
import app.tordazo.util.FileUtils;

/**
 * 录制 MV 的抽象界面
 */
public abstract class MvRecordActivity extends BaseActivity implements View.OnClickListener, TXRecordCommon.ITXVideoRecordListener,
        TXVideoJoiner.TXVideoJoinerListener, FilterDialog.FilterListener, BeautyDialog.BeautyListener, TuningDialog.TuningListener {
    /**
     * Parsed in onCreate. Its recordType picks the screen variant: 3 shows the finish button
     * instead of re-sing, and 2, 5, 6 and 7 add the occlude toggle.
     */
    protected MvRecordParams mvParams;
    /**
     * Becomes true on every progress tick and false on completion. It chooses the record icon and
     * locks the filter and beauty buttons while set.
     */
    protected boolean recording;
    /**
     * Last event code from onRecordEvent. While recording, the value 1 shows the resume icon and
     * any other value shows the pause icon.
     */
    protected int recordState;
    /**
     * Loaded once in onCreate, changed by the dialog callbacks and saved after each single change.
     */
    protected MvHelper.MvOptions recordSettings;
    protected TXUGCRecord ugcRecord;
    protected ProgressBar progressBar;
    protected TextView progressText;
    /**
     * 录制视窗
     */
    protected TXCloudVideoView recordView;
    protected TXVideoJoiner joiner;
    protected View progressLayout;

    protected TXCloudVideoView occludeVideoView;
    /**
     * Set by startJoin and copied into mvParams.videoPath only when the join succeeds.
     */
    private String outputPath;
    /**
     * Null whenever no progress dialog is showing.
     */
    private ProgressDialog progressDialog;
    /**
     * Created only for solo types and null otherwise, so it is null-checked before stopping.
     */
    private TXVodPlayer occludePlayer;
    private View occludeToggle;
    /**
     * Makes releaseResources run once. It also lets a late occlude path result be dropped.
     */
    private boolean released;
    private View resingButton, filterButton, beautyButton;
    private ImageView recordButton;


    /**
     * Releases right after finishing instead of waiting for onDestroy. The released flag turns the
     * later call from onDestroy into a no-op.
     */
    @Override
    public final void finish() {
        super.finish();
        releaseResources();
    }

    @Override
    public void onBgVoiceChanged(int i) {
        // Keeps the percent but gives the recorder a fraction: 50 becomes 0.5.
        recordSettings.bgVolumePercent = i;
        ugcRecord.setBGMVolume(getBgmVolume());
        MvHelper.saveOptions(recordSettings);
    }

    /**
     * Ignored when no dialog is showing, for example for progress that arrives after
     * dismissProgressDialog.
     */
    protected void updateJoinProgress(int i) {
        if (progressDialog == null) {
            return;
        }
        progressDialog.setProgress(i);
    }

    @Override
    public void onSmoothTypeSelected(int i) {
        recordSettings.beautyStyle = i;
        ugcRecord.getBeautyManager().setBeautyStyle(i);
        MvHelper.saveOptions(recordSettings);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.mv_record_back) {
            onBackPressed();
        } else if (id == R.id.mv_record_camera) {
            switchCamera();
        } else if (id == R.id.mv_record_filter) {
            // Each dialog opens on the saved values, and its choices come back through this
            // class's listener methods.
            FilterDialog filterDialog = new FilterDialog(view.getContext());
            filterDialog.setListener(this);
            filterDialog.setValues(recordSettings.filterIndex, recordSettings.filterPercent);
            filterDialog.show();
        } else if (id == R.id.mv_record_beauty) {
            BeautyDialog beautyDialog = new BeautyDialog(view.getContext());
            beautyDialog.setListener(this);
            beautyDialog.setValues(recordSettings.beautyStyle, recordSettings.beautyPercent);
            beautyDialog.show();
        } else if (id == R.id.mv_record_tuning) {
            TuningDialog tuningDialog = new TuningDialog(view.getContext());
            tuningDialog.setListener(this);
            tuningDialog.setValues(recordSettings.reverb, recordSettings.micVolumePercent, recordSettings.bgVolumePercent);
            tuningDialog.show();
        } else if (id == R.id.mv_record_resing) {
            restartRecord();
        } else if (id == R.id.mv_button) {
            toggleRecord();
        } else if (id == R.id.mv_occlude_toggle) {
            toggleOccludeView();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(getLayoutId());
        String dataString = getIntent().getDataString();
        // The data string must hold MvRecordParams as JSON. mvParams is dereferenced right after,
        // on the title line.
        mvParams = JSONUtil.fromJson(dataString, MvRecordParams.class);
        recordSettings = MvHelper.loadOptions();
        initBeautyPanel();
        ((TextView) findViewById(R.id.mv_record_title)).setText(mvParams.name);
        findViewById(R.id.mv_record_back).setOnClickListener(this);
        findViewById(R.id.mv_record_camera).setOnClickListener(this);
        progressBar = findViewById(R.id.mv_record_progress_bar);
        progressText = findViewById(R.id.mv_record_progress_text);
        progressLayout = findViewById(R.id.circle_progressBar_layout);
        filterButton = findViewById(R.id.mv_record_filter);
        filterButton.setOnClickListener(this);
        beautyButton = findViewById(R.id.mv_record_beauty);
        beautyButton.setOnClickListener(this);
        findViewById(R.id.mv_record_tuning).setOnClickListener(this);
        // Type 3 hides re-sing and shows the finish button; every other type does the reverse.
        boolean isCappella = mvParams.recordType == 3;
        resingButton = findViewById(R.id.mv_record_resing);
        resingButton.setVisibility(isCappella ? View.GONE : View.VISIBLE);
        resingButton.setOnClickListener(this);
        View findRes = findViewById(R.id.mv_record_finish);
        findRes.setVisibility(isCappella ? View.VISIBLE : View.GONE);
        findRes.setOnClickListener(this);
        recordButton = findViewById(R.id.mv_button);
        recordButton.setOnClickListener(this);
        // Solo types get the toggle and a looping player, but the player view stays hidden until
        // toggled.
        if (isSoloType()) {
            occludeToggle = findViewById(R.id.mv_occlude_toggle);
            occludeToggle.setVisibility(View.VISIBLE);
            occludeToggle.setOnClickListener(this);
            occludeVideoView = findViewById(R.id.mv_occlude_video);
            occludePlayer = new TXVodPlayer(getApplicationContext());
            occludePlayer.setPlayerView(occludeVideoView);
            occludePlayer.setLoop(true);
            occludePlayer.setRenderMode(0);
            occludeVideoView.setVisibility(View.GONE);
        }
        // Created for every type; its listener is detached when resources are released.
        joiner = new TXVideoJoiner(getApplicationContext());
        joiner.setVideoJoinerListener(this);
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    /**
     * The first of finish or onDestroy does the work. It stops the player and detaches the joiner
     * listener so no join callback arrives afterwards, then hands off to the subclass hook.
     */
    private void releaseResources() {
        if (released) {
            return;
        }
        released = true;
        if (occludePlayer != null) {
            occludePlayer.stopPlay(true);
        }
        if (joiner != null) {
            joiner.setVideoJoinerListener(null);
        }
        onReleaseRecord();
    }

    protected abstract void onReleaseRecord();

    private boolean isSoloType() {
        return mvParams.recordType == 2 || mvParams.recordType == 5 ||
                mvParams.recordType == 6 || mvParams.recordType == 7;
    }

    protected abstract int getLayoutId();

    /**
     * Maps recordType to an analytics label; unknown types log an empty label. Types 6 and 7 are
     * logged as chorus, yet isSoloType counts them as solo.
     */
    @Override
    protected void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        String param;
        switch (mvParams.recordType) {
            case 1:
            case 4:
            case 6:
            case 7:
                param = "chorus";
                break;
            case 2:
            case 5:
                param = "solo";
                break;
            case 3:
                param = "cappella";
                break;
            default:
                param = "";
                break;
        }
        AnalyticsLogger.logSelectContent("mv", param);
    }

    /**
     * Skipped once the activity is gone. Otherwise it resets the idle state: filter and beauty are
     * re-enabled, re-sing is disabled, the idle icon is shown and progress returns to 0. A retCode
     * of 0 or more counts as success.
     */
    @Override
    public void onRecordComplete(TXRecordCommon.TXRecordResult tXRecordResult) {
        if (isActivityGone()) return;

        recording = false;
        filterButton.setEnabled(true);
        beautyButton.setEnabled(true);
        resingButton.setEnabled(false);
        updateRecordButton();
        updateRecordProgress(0);
        if (tXRecordResult.retCode >= 0) {
            onRecordSuccess(tXRecordResult);
        } else {
            onRecordFailed(tXRecordResult);
        }
    }

    @Override
    public void onRecordEvent(int i, Bundle bundle) {
        recordState = i;
        updateRecordButton();
    }

    /**
     * Each tick marks recording, locks the filter and beauty buttons and allows re-sing. The long
     * progress is cast to int before display.
     */
    @Override
    public void onRecordProgress(long j) {
        recording = true;
        filterButton.setEnabled(false);
        beautyButton.setEnabled(false);
        resingButton.setEnabled(true);
        updateRecordButton();
        updateRecordProgress((int) j);
    }

    /**
     * The index must be valid in MvEffects.filters; that entry's resource is decoded to a bitmap
     * and set as the filter.
     */
    @Override
    public void onFilterSelected2(int i) {
        recordSettings.filterIndex = i;
        ugcRecord.getBeautyManager().setFilter(BitmapUtils.decodeResource(MvEffects.filters.get(i).getCoreResId()));
        MvHelper.saveOptions(recordSettings);
    }

    @Override
    public void onHumanVoiceChanged(int i) {
        recordSettings.micVolumePercent = i;
        ugcRecord.setMicVolume(getMicVolume());
        MvHelper.saveOptions(recordSettings);
    }

    /**
     * Stores the value as the reverb setting and applies it to the recorder directly.
     */
    @Override
    public void onFilterSelected(int i) {
        recordSettings.reverb = i;
        ugcRecord.setReverb(i);
        MvHelper.saveOptions(recordSettings);
    }

    /**
     * The recorder gets the 0 to 9 level from getBeautyLevel, not the percent.
     */
    @Override
    public void onIntensityChanged(int i) {
        recordSettings.beautyPercent = i;
        ugcRecord.getBeautyManager().setBeautyLevel(getBeautyLevel());
        MvHelper.saveOptions(recordSettings);
    }

    @Override
    public void onIntensityChanged2(int i) {
        recordSettings.filterPercent = i;
        ugcRecord.getBeautyManager().setFilterStrength(getFilterStrengthValue());
        MvHelper.saveOptions(recordSettings);
    }

    protected abstract void switchCamera();

    protected abstract void toggleRecord();

    protected abstract void updateRecordProgress(int i);

    /**
     * Shows the code and message, then finishes, which also releases resources.
     */
    private void onRecordFailed(TXRecordCommon.TXRecordResult result) {
        ToastUtil.showToast("record fail code: " + result.retCode + ", msg: " + result.descMsg);
        finish();
    }


    protected abstract void onRecordSuccess(TXRecordCommon.TXRecordResult tXRecordResult);

    /**
     * When the player is showing, it is stopped and recordView is shown again. Otherwise the path
     * is fetched off the main thread while progressLayout is visible, and the views are swapped
     * when it arrives.
     */
    private void toggleOccludeView() {
        if (occludeVideoView.getVisibility() == View.VISIBLE) {
            occludePlayer.stopPlay(true);
            occludeVideoView.setVisibility(View.GONE);
            recordView.setVisibility(View.VISIBLE);
        } else {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    return MvHelper.getOccludePath();
                }

                @Override
                protected void onPostExecute(String occludePath) {
                    // Drops the result if resources were released while the path was loading.
                    if (released) return;
                    progressLayout.setVisibility(View.GONE);
                    occludePlayer.startPlay(occludePath);
                    occludeVideoView.setVisibility(View.VISIBLE);
                    recordView.setVisibility(View.GONE);
                }

                @Override
                protected void onPreExecute() {
                    progressLayout.setVisibility(View.VISIBLE);
                }
            }.execute();
        }
    }

    private void updateRecordButton() {
        if (!recording) {
            recordButton.setImageResource(R.drawable.mv_icon);
        } else if (recordState == 1) {
            recordButton.setImageResource(R.drawable.mv_record_resume);
        } else {
            recordButton.setImageResource(R.drawable.mv_record_pause);
        }
    }


    protected abstract void restartRecord();

    protected void initBeautyPanel() {
        AppContext.getInstance().attach(findViewById(R.id.mv_record_container));
    }


    /**
     * Maps 0 to 100 onto 0 to 9. The int product comes first: 50 gives 450, then 4.5, which rounds
     * to 5.
     */
    protected int getBeautyLevel() {
        return Math.round(recordSettings.beautyPercent * 9 / 100.0f);
    }


    /**
     * For example, 80 becomes 0.8.
     */
    protected float getBgmVolume() {
        return recordSettings.bgVolumePercent / 100.0F;
    }


    protected float getFilterStrengthValue() {
        return recordSettings.filterPercent / 100.0f;
    }


    /**
     * Mic gain goes up to twice the percent fraction: 50 becomes 1.0 and 100 becomes 2.0.
     */
    protected float getMicVolume() {
        return 2 * recordSettings.micVolumePercent / 100.0f;
    }


    /**
     * Does nothing for non-solo types, which have no toggle.
     */
    protected void hideOccludeToggle() {
        if (occludeToggle != null) {
            occludeToggle.setVisibility(View.GONE);
        }
    }

    protected void dismissProgressDialog() {
        if (progressDialog == null) return;
        progressDialog.dismiss();
        progressDialog = null;
    }

    /**
     * Pushes every saved setting to the recorder at once. ugcRecord must exist, and filterIndex
     * must be valid in MvEffects.filters.
     */
    protected void applyBeautySettings() {
        int resId = MvEffects.filters.get(recordSettings.filterIndex).getCoreResId();
        ugcRecord.getBeautyManager().setFilter(BitmapUtils.decodeResource(resId));
        ugcRecord.getBeautyManager().setFilterStrength(getFilterStrengthValue());
        ugcRecord.getBeautyManager().setBeautyStyle(recordSettings.beautyStyle);
        ugcRecord.getBeautyManager().setBeautyLevel(getBeautyLevel());
        ugcRecord.setReverb(recordSettings.reverb);
        ugcRecord.setMicVolume(getMicVolume());
        ugcRecord.setBGMVolume(getBgmVolume());
    }

    protected boolean isOccludeVisible() {
        if (occludeVideoView == null) {
            return false;
        }
        return occludeVideoView.getVisibility() == View.VISIBLE;
    }

    /**
     * Replaces any dialog already showing, so at most one is open.
     */
    protected void showProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.show();
    }

    /**
     * Picks a fresh output path and shows the progress dialog before the joiner starts, so
     * progress updates have a dialog to go to.
     */
    protected void startJoin() {
        outputPath = FileUtils.mvEditPath();
        showProgressDialog();
        joiner.splitJoinVideo(3, outputPath);
    }

    /**
     * On success the joined path goes into mvParams and the edit screen opens. On failure a toast
     * shows the code and message. Either way this screen finishes.
     */
    @Override
    public void onJoinComplete(TXVideoEditConstants.TXJoinerResult tXJoinerResult) {
        if (isActivityGone()) return;

        dismissProgressDialog();
        if (tXJoinerResult.retCode >= 0) {
            mvParams.videoPath = outputPath;
            MVEditActivity.start(this, mvParams, false);
        } else {
            ToastUtil.showToast("join fail code: " + tXJoinerResult.retCode + ", msg: " + tXJoinerResult.descMsg);
        }
        finish();
    }

    /**
     * The joiner gives a fraction that becomes a percent: 0.42 becomes 42.
     */
    @Override
    public void onJoinProgress(float v) {
        updateJoinProgress((int) (v * 100));
    }
}
