/*
 * Plays an MV in a looping video player and lets the user switch between the video's own sound and
 * a separate accompaniment track. The song arrives as JSON in the launching intent's data, and
 * onCreate starts video playback at once. When the song has an originalPath, onCreate also
 * prepares a looping MediaPlayer for it and shows the toggle button once that player is ready.
 * accompanyMode is the shared state: in mode 1 the video is muted and the MediaPlayer is moved to
 * the video's position on resume, toggle and seek. When the track file is absent, a download runs
 * first, and its completion performs the switch.
 */
package app.tordazo.mv;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.tordazo.BaseActivity;
import app.tordazo.R;
import app.tordazo.common.dialog.ProgressLayout;
import app.tordazo.model.SongInfo;
import app.tordazo.music.download.DownloadCallback;
import app.tordazo.music.download.WeakDownloadListener;
import app.tordazo.opus.local.OpusLocalSeekBar;
import app.tordazo.util.FileUtils;

import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.MediaUtil;
import tordazo.app.base.util.ToastUtil;

import java.io.File;
import java.io.IOException;

/**
 * MV试听界面
 */
public class MVAuditionActivity extends BaseActivity
                    implements ITXVodPlayListener,
                                DownloadCallback,
                                SeekBar.OnSeekBarChangeListener,
                                View.OnClickListener {

    // --------------------------------- views -------------------------------------
    private ProgressLayout progressLayout;
    private TXCloudVideoView videoView;
    private TextView originalButton;
    private OpusLocalSeekBar seekBar;
    private TextView durationText;
    private TextView progressText;
    private ImageView playButton;

    private SongInfo mvInfo;
    /**
     * Video player whose playback time is the clock the accompaniment is aligned to.
     */
    private TXVodPlayer vodPlayer;
    /**
     * Wraps this activity as the download callback; cleared in onDestroy so download events stop
     * reaching it.
     */
    private WeakDownloadListener accompanyHelper;

    private int accompanyMode = 0;              // 0: 原唱 ； 1: 伴奏
    /**
     * True while the user drags the seek bar, so progress events don't move the thumb under the
     * finger.
     */
    private boolean seekingTouch;
    /**
     * Stays null when the song has no originalPath.
     */
    private MediaPlayer accompanyPlayer;

    /**
     * Serializes the song to JSON and passes it as the intent's data URI; onCreate parses it back
     * with the same JSONUtil.
     */
    public static void launch(Context context, SongInfo mvInfo) {
        Intent intent = new Intent(context, MVAuditionActivity.class);
        intent.setData(Uri.parse(JSONUtil.toJson(mvInfo)));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mv_audition_activity);

        mvInfo = JSONUtil.fromJson(getIntent().getDataString(), SongInfo.class);

        findViewById(R.id.audition_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.audition_title)).setText(mvInfo.name);

        originalButton = findViewById(R.id.audition_original);
        originalButton.setOnClickListener(this);
        updateToggleLabel();

        seekBar = findViewById(R.id.audition_seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        durationText = findViewById(R.id.audition_play_duration);
        durationText.setText(MediaUtil.getResourceString(mvInfo.duration));
        progressText = findViewById(R.id.audition_play_progress);
        playButton = findViewById(R.id.audition_play);
        // Starts with the stop icon because the video begins playing below without a tap.
        playButton.setImageResource(R.drawable.music_audition_stop);
        playButton.setOnClickListener(this);

        progressLayout = findViewById(R.id.progress_bar_layout);
        // Hidden until an accompaniment download starts.
        progressLayout.setVisibility(View.GONE);

        videoView = findViewById(R.id.mv_video);
        vodPlayer = new TXVodPlayer(getApplicationContext());
        vodPlayer.setRenderRotation(TXLiveConstants.RENDER_ROTATION_PORTRAIT);
        vodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);
        vodPlayer.setVodListener(this);
        // Looping video plus the looping MediaPlayer below let both tracks run on; resumes and
        // seeks re-align them.
        vodPlayer.setLoop(true);
        TXVodPlayConfig config = new TXVodPlayConfig();
        // Caches streamed video in the app's vod directory, capped at 100 items.
        config.setCacheFolderPath(FileUtils.vodPlayDir());
        config.setMaxCacheItems(100);
        vodPlayer.setConfig(config);
        vodPlayer.setPlayerView(videoView);
        vodPlayer.startPlay(mvInfo.path);

        if(!TextUtils.isEmpty(mvInfo.originalPath)) {
            try {
                accompanyPlayer = new MediaPlayer();
                accompanyPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                accompanyPlayer.setLooping(true);
                accompanyPlayer.setDataSource(mvInfo.originalPath);
                // The toggle button appears only once the track is ready; preparing asynchronously
                // keeps onCreate from blocking.
                accompanyPlayer.setOnPreparedListener(mp -> originalButton.setVisibility(View.VISIBLE));
                accompanyPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        accompanyHelper = new WeakDownloadListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        accompanyHelper.clear();
        // The listener is detached before stopping, so no later progress event touches views of
        // the destroyed activity.
        vodPlayer.setVodListener(null);
        vodPlayer.stopPlay(true);
        if(accompanyPlayer != null)
            accompanyPlayer.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pausePlayback();
    }

    /**
     * Shows the download progress and starts fetching the song; onProgress, onError and onComplete
     * report back.
     */
    private void startAccompanyDownload() {
        progressLayout.setVisibility(View.VISIBLE);
        accompanyHelper.download(mvInfo);
    }

    private void pausePlayback() {
        videoView.onPause();
        vodPlayer.pause();
        // In mode 0 the accompaniment isn't playing, so only mode 1 needs a pause.
        if(accompanyPlayer != null && accompanyMode == 1) {
            accompanyPlayer.pause();
        }
        playButton.setImageResource(R.drawable.music_audition_play);
    }
    private void resumePlayback() {
        videoView.onResume();
        vodPlayer.resume();
        if(accompanyPlayer != null && accompanyMode == 1) {
            // getCurrentPlaybackTime is in seconds, so 12.5 becomes seekTo(12500) ms, putting the
            // accompaniment at the video's position before it starts.
            accompanyPlayer.seekTo((int) (vodPlayer.getCurrentPlaybackTime() * 1000));
            accompanyPlayer.start();
        }
        playButton.setImageResource(R.drawable.music_audition_stop);
    }

    private void toggleAccompany() {
        // The mode flips first, so the resumePlayback calls below already see the new mode.
        accompanyMode = (accompanyMode == 1) ? 0 : 1;
        updateToggleLabel();
        // In accompaniment mode the video's own audio is silenced, so only the MediaPlayer is
        // heard.
        vodPlayer.setMute(accompanyMode == 1);
        if(accompanyMode == 0) {
            // 原唱
            if(!vodPlayer.isPlaying())
                resumePlayback();
            // Resuming in mode 0 leaves the MediaPlayer alone, so it is paused here explicitly.
            accompanyPlayer.pause();
        } else {
            // 伴奏
            if(!vodPlayer.isPlaying()) {
                // resumePlayback already seeks and starts the accompaniment because the mode is
                // now 1.
                resumePlayback();
            } else {
                // The video is already running, so only the accompaniment needs aligning and
                // starting.
                accompanyPlayer.seekTo((int) (vodPlayer.getCurrentPlaybackTime() * 1000));
                accompanyPlayer.start();
            }
        }
    }

    private void updateToggleLabel() {
        originalButton.setText((accompanyMode == 1) ? R.string.ksong_accompany : R.string.ksong_original_sing);
    }

    @Override
    public void onPlayEvent(TXVodPlayer player, int event, Bundle param) {
        if (event == TXLiveConstants.PLAY_EVT_PLAY_PROGRESS) {
            // Both values are milliseconds; the seek bar's range is set in the same unit.
            int progress = param.getInt(TXLiveConstants.EVT_PLAY_PROGRESS_MS);
            int duration = param.getInt(TXLiveConstants.EVT_PLAY_DURATION_MS);
            // Replaces the duration taken from the song info with the player's own figure on each
            // progress event.
            durationText.setText(MediaUtil.getResourceString(duration));
            progressText.setText(MediaUtil.getResourceString(progress));
            if(!seekingTouch) {
                seekBar.setMax(duration);
                seekBar.setPlayProgress(progress);
            }
        }
    }

    @Override
    public void onNetStatus(TXVodPlayer player, Bundle status) {

    }

    @Override
    public void onPending(SongInfo track) {

    }

    @Override
    public void onProgress(SongInfo track, long downloaded, long total) {
        // A zero total would divide by zero, so the bar is held at 0.
        if(total == 0) {
            progressLayout.setProgress(0);
        } else {
            // Percent in long arithmetic, e.g. 3,000,000 of 12,000,000 bytes gives 25.
            int progress = (int) ((downloaded * 100) / total);
            progressLayout.setProgress(progress);
        }
    }

    @Override
    public void onError(SongInfo track, Throwable error) {
        // Only events for this activity's song are handled.
        if(!TextUtils.equals(mvInfo.songId, track.songId))
            return;
        progressLayout.setVisibility(View.GONE);
        ToastUtil.showToast(error.getMessage());
    }

    @Override
    public void onStopped(SongInfo track) {

    }

    @Override
    public void onComplete(SongInfo track) {
        if(!TextUtils.equals(mvInfo.songId, track.songId))
            return;
        progressLayout.setVisibility(View.GONE);
        // A finished download switches straight into accompaniment mode.
        toggleAccompany();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seekingTouch = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        // The seek bar is in milliseconds and the player seeks in whole seconds, so 65432 ms seeks
        // to 65 s.
        vodPlayer.seek(progress / 1000);
        if(accompanyPlayer != null && accompanyMode == 1) {
            // Realigns the accompaniment to where the video actually landed after the truncated
            // seek.
            accompanyPlayer.seekTo((int) (vodPlayer.getCurrentPlaybackTime() * 1000));
        }
        // Cleared last, so progress events move the bar again only after the seek is issued.
        seekingTouch = false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.audition_back) {
            onBackPressed();
        } else if(id == R.id.audition_original) {
            // Leaving accompaniment mode needs no file; entering it needs the track on disk,
            // otherwise a download starts and onComplete toggles later.
            if(accompanyMode == 1) {
                toggleAccompany();
            } else {
                if(!TextUtils.isEmpty(mvInfo.originalPath) && new File(mvInfo.originalPath).exists()) {
                    toggleAccompany();
                } else {
                    startAccompanyDownload();
                }
            }
        } else if(id == R.id.audition_play) {
            // The play button follows the video player's state, and pause or resume carries the
            // accompaniment along.
            if(vodPlayer.isPlaying()) {
                pausePlayback();
            } else {
                resumePlayback();
            }
        }
    }
}
