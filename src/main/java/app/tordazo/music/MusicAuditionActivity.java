/*
 * Plays a downloaded song for preview, with lyrics, a seek bar and a switch between accompaniment
 * and original vocals. onCreate looks the song up by the id in the intent and closes the screen if
 * the record or its file is missing. It then registers with PlayerManager, and playback begins in
 * onConnected. Switching mode saves the current position in resumePosition, stops and restarts the
 * track, and onStart seeks back to that position. If the original track is not on disk, it is
 * downloaded first, and onComplete for this song toggles the mode.
 */
package app.tordazo.music;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.tordazo.BaseActivity;
import app.tordazo.R;
import app.tordazo.dao.TordazoDataBase;
import app.tordazo.ksong.display.LyricsController;
import app.tordazo.ksong.view.KSongDramaLayout;
import app.tordazo.ksong.view.KSongLrcLayout;
import app.tordazo.model.SongInfo;
import app.tordazo.music.download.DownloadCallback;
import app.tordazo.music.download.WeakDownloadListener;
import app.tordazo.opus.local.OpusLocalSeekBar;
import app.tordazo.opus.player.PlayerManager;
import app.tordazo.opus.player.TrackInfo;

import tordazo.app.base.util.MediaUtil;
import tordazo.app.base.util.ToastUtil;

import java.io.File;

public class MusicAuditionActivity extends BaseActivity
        implements PlayerManager.ManagedListener, DownloadCallback, SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    /**
     * Starts downloads for startDownload. It is created with this activity as its callback and
     * cleared in releasePlayer.
     */
    private WeakDownloadListener player;

    // 0: accompaniment, 1: original vocals
    private int accompanyMode = 0;
    /**
     * Set on the first release. finish and onDestroy both call releasePlayer, so this makes the
     * work happen only once.
     */
    private boolean released;
    /**
     * Position to restore after a mode switch, as returned by PlayerManager.getPosition. A value
     * of 0 means there is nothing to restore.
     */
    private int resumePosition;

    private SongInfo music;

    private TextView originalButton;
    private OpusLocalSeekBar seekBar;
    private TextView durationText;
    private TextView progressText;
    private ImageView playButton;
    private View loadingView;
    private LyricsController lyricsController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_audition_activity);
        String musicId = getIntent().getStringExtra("key_music_id");

        if (TextUtils.isEmpty(musicId)) {
            finish();
            return;
        }

        music = TordazoDataBase.getInstance().opusDao().findById(musicId);
        // A record whose path is empty, or whose file no longer exists, is deleted from the
        // database before the screen closes.
        if (music == null || TextUtils.isEmpty(music.path) || !new File(music.path).exists()) {
            if (music != null) {
                TordazoDataBase.getInstance().opusDao().delete(music);
            }
            finish();
            return;
        }

        player = new WeakDownloadListener(this);
        findViewById(R.id.audition_back).setOnClickListener(this);

        TextView name = findViewById(R.id.audition_title);
        name.setText(music.name);
        originalButton = findViewById(R.id.audition_original);
        // The original button is hidden when the song has no original value.
        originalButton.setVisibility(TextUtils.isEmpty(music.original) ? View.GONE : View.VISIBLE);
        originalButton.setOnClickListener(this);
        updateOriginalButton();
        seekBar = findViewById(R.id.audition_seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        durationText = findViewById(R.id.audition_play_duration);
        durationText.setText(MediaUtil.getResourceString(music.duration));
        progressText = findViewById(R.id.audition_play_progress);
        playButton = findViewById(R.id.audition_play);
        playButton.setOnClickListener(this);
        loadingView = findViewById(R.id.circle_progressBar_layout);

        lyricsController = new LyricsController((KSongLrcLayout) findViewById(R.id.audition_lrc_layout),
                (KSongDramaLayout) findViewById(R.id.audition_drama_layout));
        lyricsController.setSong(music.songId, music.lyric, music.chorusInfo);
        lyricsController.setCurrentVisible(false);

        // Playback does not start here. It waits for onConnected from PlayerManager.
        PlayerManager.getInstance().addListener(getPlayerKey(), this);
    }

    @Override
    public void onConnected() {
        loadingView.setVisibility(View.GONE);
        playCurrent();
    }

    private void playCurrent() {
        // accompanyMode 1 asks TrackInfo for the original-vocal track, and 0 asks for the
        // accompaniment.
        PlayerManager.getInstance().play(TrackInfo.fromLocalRecord(music,
                accompanyMode == 1));
    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onLoading(TrackInfo track) {
        playButton.setImageResource(R.drawable.music_audition_stop);
    }

    @Override
    public void onStart(TrackInfo track, int position, int duration) {
        // Seek back to where playback was before switching between original and accompaniment
        if (resumePosition != 0) {
            PlayerManager.getInstance().seekTo(resumePosition);
            position = resumePosition;
            // Cleared so that later starts, such as pressing play after a track has finished, use
            // the position the player reports.
            resumePosition = 0;
        }
        onProgress(track, position, duration);
    }

    @Override
    public void onProgress(TrackInfo track, int position, int duration) {
        durationText.setText(MediaUtil.getResourceString(duration));
        progressText.setText(MediaUtil.getResourceString(position));

        // While the user drags the bar, only the two texts update, so the bar and the lyrics do
        // not jump away from the finger.
        if (seeking) {
            return;
        }
        seekBar.setMax(duration);
        seekBar.setPlayProgress(position);
        lyricsController.updateProgress(position);
    }

    @Override
    public void onStopped(SongInfo trackInfo) {

    }

    @Override
    public void onFinish(TrackInfo track) {
        playButton.setImageResource(R.drawable.music_audition_play);
        // If a switch has saved a position, the bar is left where it is instead of being reset to
        // 0.
        if (resumePosition == 0) {
            seekBar.setPlayProgress(0);
        }
        seeking = false;
    }

    @Override
    public void onComplete(SongInfo trackInfo) {
        // Download events for other songs are ignored. Songs are matched by songId.
        if (!TextUtils.equals(music.songId, trackInfo.songId)) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        // A finished download of the original toggles the mode straight away and restarts playback
        // on the other track.
        switchAccompany();
    }

    @Override
    public void onError(SongInfo trackInfo, Throwable e) {
        if (!TextUtils.equals(music.songId, trackInfo.songId)) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        ToastUtil.showToast(e.getMessage());
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The player moves only when the drag ends, to the bar's final value.
        PlayerManager.getInstance().seekTo(seekBar.getProgress());
        seeking = false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.audition_back) {
            onBackPressed();
        } else if (id == R.id.audition_original) {
            // Switching back from original vocals needs no file. Switching to the original needs
            // the file on disk, or it is downloaded first and onComplete makes the switch.
            if (accompanyMode == 1) {
                switchAccompany();
            } else {
                if (TextUtils.isEmpty(music.originalPath) || !new File(music.originalPath).exists()) {
                    startDownload();
                } else {
                    switchAccompany();
                }
            }
        } else if (id == R.id.audition_play) {
            // The play button toggles: with no current track it starts this song, otherwise it
            // stops playback.
            if (PlayerManager.getInstance().getCurrentTrack() == null) {
                playCurrent();
            } else {
                PlayerManager.getInstance().stopPlayback();
            }
        }
    }

    private void startDownload() {
        loadingView.setVisibility(View.VISIBLE);
        player.download(music);
    }

    private void switchAccompany() {
        // The position is read before stopPlayback so onStart can seek to it. For example,
        // switching at 42000 restarts the other track at 42000.
        resumePosition = PlayerManager.getInstance().getPosition();
        accompanyMode = accompanyMode == 1 ? 0 : 1;
        updateOriginalButton();
        PlayerManager.getInstance().stopPlayback();
        playCurrent();
    }

    private void updateOriginalButton() {
        originalButton.setText(accompanyMode == 1
                ? R.string.ksong_accompany : R.string.ksong_original_sing);
    }

    private boolean seeking;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    @Override
    public void finish() {
        super.finish();
        releasePlayer();
    }

    @Override
    public void onProgress(SongInfo item, long loadedBytes, long fileSize) {

    }

    @Override
    public void onPending(SongInfo music) {

    }

    private String getPlayerKey() {
        return "KeyMusicAudition";
    }

    private void releasePlayer() {
        // player is null when onCreate closed the screen early, so nothing was registered and
        // there is nothing to release.
        if (released || player == null)
            return;
        released = true;
        player.clear();
        PlayerManager.getInstance().removeListener(getPlayerKey());
        // The listener is removed first, so the stop and unbind that follow do not call back into
        // this closing activity.
        PlayerManager.getInstance().stopPlayback();
        PlayerManager.getInstance().unbind();
    }

    public static void start(Context context, SongInfo music) {
        Intent intent = new Intent(context, MusicAuditionActivity.class);
        // Only the songId is passed. onCreate reloads the full record from the local database.
        intent.putExtra("key_music_id", music.songId);
        context.startActivity(intent);
    }
}
