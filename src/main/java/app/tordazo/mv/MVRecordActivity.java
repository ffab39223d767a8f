/*
 * Records a camera video over a lyric and background-music segment running from
 * mvParams.startPosition to endPosition, building on MvRecordActivity for the recorder and shared
 * controls. onCreate sets up the lyrics view, the recorder and the preview. The first toggleRecord
 * starts music and recording together, music callbacks move the lyrics, and later toggles pause or
 * resume both. A successful recording is either joined with the occlude video or handed to
 * MVEditActivity. Record type 2 adds an aspect-ratio toggle, and type 3, when findMedal(6) returns
 * an entry, can import a local video instead.
 */
package app.tordazo.mv;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.View;

import app.tordazo.R;
import app.tordazo.im.chat.layout.inputmore.GetContentActivity;
import app.tordazo.ksong.view.KSongLrcView;
import app.tordazo.personalspace.SpaceBadgeItem;
import app.tordazo.user.UserManager;

import com.tencent.ugc.TXRecordCommon;
import com.tencent.ugc.TXUGCRecord;
import com.tencent.ugc.TXVideoEditConstants;

import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Record a MV video with the camera
 */
public class MVRecordActivity extends MvRecordActivity implements TXRecordCommon.ITXBGMNotify {
	private KSongLrcView lyricsView;
	private View scaleToggleButton;
	private View uploadLocalButton;
	private int aspectRatio = 0;
	private TXRecordCommon.TXUGCSimpleConfig cameraConfig;
	/**
	 * This is null until the first music callback. It then holds the last second at which the
	 * lyrics moved, so they update at most once per second.
	 */
	private Integer lastBgmSecond;
	private boolean bgmPlaying;
	/**
	 * This prevents starting the preview twice, since onCreate and onResume both call
	 * startPreview.
	 */
	private boolean previewing;

	/**
	 * 开启录制界面.
	 * @param context The app context.
	 * @param mvRecordParams 录制参数.
	 */
	public static void start(Context context, MvRecordParams mvRecordParams) {
		Intent intent = new Intent(context, MVRecordActivity.class);
		intent.setData(Uri.parse(JSONUtil.toJson(mvRecordParams)));
		context.startActivity(intent);
	}

	private boolean hasBgm() {
		return !TextUtils.isEmpty(mvParams.music);
	}

	private boolean hasLyrics() {
		return mvParams.lrcRows != null && !mvParams.lrcRows.isEmpty();
	}

	private void startPreview() {
		if (previewing) {
			return;
		}

		previewing = true;
		ugcRecord.startCameraSimplePreview(cameraConfig, recordView);
	}

	private void stopPreview() {
		previewing = false;
		ugcRecord.stopCameraPreview();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		recordView = findViewById(R.id.mv_record_video);
		lyricsView = findViewById(R.id.mv_record_lyrics);
		if (hasLyrics()) {
			lyricsView.setVisibility(View.VISIBLE);
			// The lyrics show five rows and use the same mine, other and all color resources as
			// the chorus list.
			lyricsView.setIcons(MvHelper.loadCreatorAvatar(mvParams.lyricInfo), mvParams.recordType);
			lyricsView.setColors(
				getResources().getColor(R.color.mv_lyrics_chorus_mine),
				getResources().getColor(R.color.mv_lyrics_chorus_other),
				getResources().getColor(R.color.mv_lyrics_chorus_all));
			lyricsView.setLrcRows(mvParams.lrcRows);
			lyricsView.setDisplayRowCount(5);
		}
		scaleToggleButton = findViewById(R.id.mv_scale_toggle);
		if (mvParams.recordType == 2) {
			scaleToggleButton.setVisibility(View.VISIBLE);
			scaleToggleButton.setOnClickListener(this);
		}
		SpaceBadgeItem item = UserManager.getInstance().getUserBase().findMedal(6);
		uploadLocalButton = findViewById(R.id.mv_upload_local);
		if (item != null && mvParams.recordType == 3) {
			uploadLocalButton.setVisibility(View.VISIBLE);
			uploadLocalButton.setOnClickListener(this);
		}
		ugcRecord = TXUGCRecord.getInstance(getApplicationContext());

		ugcRecord.setVideoRecordListener(this);
		ugcRecord.setBGMNofify(this);

		ugcRecord.setHomeOrientation(1);
		ugcRecord.setRenderRotation(0);
		ugcRecord.setRecordSpeed(2);

		ugcRecord.setVideoRenderMode(0);

		cameraConfig = new TXRecordCommon.TXUGCSimpleConfig();
		cameraConfig.videoQuality = 2;
		cameraConfig.isFront = true;
		// The minimum length is the segment length capped at 15000 ms. For example, a 10000 ms
		// segment requires 10000 ms, and a 60000 ms segment requires 15000 ms.
		cameraConfig.minDuration = getMinDuration();
		cameraConfig.maxDuration = getDuration();
		startPreview();

		ugcRecord.setVideoResolution(3);
		ugcRecord.setAspectRatio(getAspectRatio());
		applyBeautySettings();

		if (hasBgm()) {
			ugcRecord.setBGM(mvParams.music);
		}
		// This shows an empty bar and a label such as "00:00/01:00" for a 60000 ms segment.
		updateRecordProgress(0);

		progressLayout.setVisibility(View.GONE);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.mv_record_activity;
	}

	@Override
	protected void onResume() {
		super.onResume();
		startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Preview, music and recording pause together, but onResume restarts only the preview.
		stopPreview();
		if (bgmPlaying) {
			ugcRecord.pauseBGM();
		}
		if (recording) {
			ugcRecord.pauseRecord();
		}
	}

	@Override
	protected void onReleaseRecord() {
		// Listeners are removed first so no callbacks reach the activity during teardown. Recorded
		// parts are deleted before the recorder is released.
		ugcRecord.setBGMNofify(null);
		ugcRecord.setVideoRecordListener(null);
		if (bgmPlaying) {
			ugcRecord.stopBGM();
		}
		if (recording) {
			ugcRecord.stopRecord();
		}

        ugcRecord.getPartsManager().deleteAllParts();

		ugcRecord.release();
	}

	@Override
	protected void onRecordSuccess(TXRecordCommon.TXRecordResult result) {
		mvParams.coverPath = result.coverPath;

		// The recording and the occlude video each get a full-screen rectangle on a screen-sized
		// canvas. Volumes of 1 and 0 keep only the recording's audio.
		if (isOccludeVisible()) {
			List<String> videoList = new ArrayList<>();
			videoList.add(result.videoPath);
			videoList.add(MvHelper.getOccludePath());

			DisplayMetrics metric = getResources().getDisplayMetrics();
			TXVideoEditConstants.TXAbsoluteRect rect1 = new TXVideoEditConstants.TXAbsoluteRect();
			rect1.width = metric.widthPixels;
			rect1.height = metric.heightPixels;

			List<TXVideoEditConstants.TXAbsoluteRect> rectList = new ArrayList<>();
			rectList.add(rect1);
			rectList.add(rect1);

			int canvasWidth = rect1.width;
			int canvasHeight = rect1.height;
			List<Float> volumeList = new ArrayList<>();
			volumeList.add(1f);
			volumeList.add(0f);

			joiner.setVideoPathList(videoList);
			joiner.setSplitScreenList(rectList, canvasWidth, canvasHeight);
			joiner.setVideoVolumes(volumeList);

			startJoin();
		} else {
			mvParams.videoPath = result.videoPath;
			// Without occlusion, the raw recording goes straight to editing and this screen
			// closes.
			MVEditActivity.start(this, mvParams, false);

			finish();
		}
	}

	@Override
	protected void restartRecord() {
		// Recorded parts are discarded while paused, then recording resumes and the music replays
		// from the segment start.
		ugcRecord.pauseRecord();
        ugcRecord.getPartsManager().deleteAllParts();
		ugcRecord.resumeRecord();
		if (hasBgm()) {
			ugcRecord.playBGMFromTime(mvParams.startPosition, mvParams.endPosition);
		}
	}

	@Override
	protected void switchCamera() {
		cameraConfig.isFront = !cameraConfig.isFront;
		ugcRecord.switchCamera(cameraConfig.isFront);
	}

	@Override
	protected void toggleRecord() {
		// After the first press, a recordState of 1 resumes music and recording, and any other
		// state pauses them. Music is touched only while it is playing.
		if (recording) {
			if (recordState == 1) {
				if (bgmPlaying) {
					ugcRecord.resumeBGM();
				}
				ugcRecord.resumeRecord();
			} else {
				if (bgmPlaying) {
					ugcRecord.pauseBGM();
				}
				ugcRecord.pauseRecord();
			}
		} else {
			recording = true;
			// The first press starts music and recording together. It then hides the aspect,
			// import and occlude controls so they cannot change once recording has begun.
			ugcRecord.playBGMFromTime(mvParams.startPosition, mvParams.endPosition);
			ugcRecord.setBGMVolume(getBgmVolume());
			ugcRecord.setMicVolume(getMicVolume());
			ugcRecord.startRecord();
			ugcRecord.setMute(false);

			scaleToggleButton.setVisibility(View.GONE);
			uploadLocalButton.setVisibility(View.GONE);
			hideOccludeToggle();
		}
	}

	@Override
	protected void updateRecordProgress(int recordTime) {
		int duration = mvParams.endPosition - mvParams.startPosition;
		// For example, 30000 of a 60000 segment gives 50 and the label "00:30/01:00".
		// formatElapsedTime takes seconds, hence the division by 1000.
		progressBar.setProgress(recordTime * 100 / duration);
		String progressContent = DateUtils.formatElapsedTime(recordTime / 1000)
			+ "/" + DateUtils.formatElapsedTime(duration / 1000);
		progressText.setText(progressContent);
	}

	protected int getAspectRatio() {
		return aspectRatio;
	}

	protected int getDuration() {
		return mvParams.endPosition - mvParams.startPosition;
	}

	protected int getMinDuration() {
		return Math.min(getDuration(), 15000);
	}

	@Override
	public void onBGMStart() {
		bgmPlaying = true;
		// The music starts at the segment start, so the lyrics jump there unless that second is
		// already shown.
		int second = mvParams.startPosition / 1000;
		if (lastBgmSecond != null && lastBgmSecond == second) {
			return;
		}
		lastBgmSecond = second;
		if (hasLyrics()) {
			lyricsView.updateCurrentLine(mvParams.startPosition, false);
		}
	}

	@Override
	public void onBGMProgress(long progress, long duration) {
		bgmPlaying = true;
		// Progress in ms is reduced to whole seconds, and the lyrics move only when the second
		// changes.
		int currentSeconds = (int) (progress / 1000);
		if (lastBgmSecond == currentSeconds) {
			return;
		}
		lastBgmSecond = currentSeconds;
		if (hasLyrics()) {
			lyricsView.updateCurrentLine((int) progress, false);
		}
	}

	@Override
	public void onBGMComplete(int err) {
		bgmPlaying = false;
		ugcRecord.stopBGM();
	}

	@Override
	public void onClick(View v){
		super.onClick(v);
		if (v.getId() == R.id.mv_record_finish) {
			// The recorded length is estimated from the bar. For example, a 60000 segment at 20
			// gives 60000 × 20 / 100 = 12000, which is under 15000, so finishing is refused with
			// the 15-second prompt. The /= with 100f computes in float and narrows the result back
			// to int.
			int progress = mvParams.endPosition - mvParams.startPosition;
			progress *= progressBar.getProgress();
			progress /= 100f;
			if (progress < 15000) {
				ToastUtil.showToast(getString(
					R.string.mv_lyrics_crop_min_prompt, 15
				));
				return;
			}
			ugcRecord.stopRecord();
		} else if (v.getId() == R.id.mv_scale_toggle) {
			if (recording) {
				return;
			}
			// The ratio switches between the values 0 and 3, and the toggle is ignored once
			// recording has started.
			aspectRatio = aspectRatio == 0 ? 3 : 0;
			ugcRecord.setAspectRatio(aspectRatio);
		} else if (v.getId() == R.id.mv_upload_local) {
			// GetContentActivity holds this callback statically and calls it with the chosen
			// video's URI. The URI is passed to an import thread, which reports back to
			// uploadCallback.
			GetContentActivity.setCallback(((requestCode, uri) -> {
				progressLayout.setVisibility(View.VISIBLE);
				new MvHelper.VideoImportThread(uri, uploadCallback).start();
			}));
			GetContentActivity.start(this, "video/*");
		}
	}

	private final MvHelper.VideoImportThread.ImportCallback uploadCallback = (success, videoPath) -> {
		progressLayout.setVisibility(View.GONE);
		if (!success) {
			// On failure, the second argument is shown as the toast text. On success, it is the
			// imported video's path, which is opened in MVLocalVideoActivity.
			ToastUtil.showToast(videoPath);
		} else {
			MVLocalVideoActivity.launch(this, videoPath);
			finish();
		}
	};
}
