/*
 * Plays a local video, given by URI, in a looping IjkMediaPlayer, and lets the user publish it,
 * replace it with another video, or switch between solo and duet type. onCreate builds the player
 * and starts asynchronous preparation. The prepared callback hides the spinner and calls resume,
 * which starts playback and a one-second Timer that refreshes the progress bar and time text.
 * pause and resume keep the paused flag, button icon, player and timer in step, and the lifecycle
 * calls them. Publishing passes the URI, duration and type to MVPublishActivity, and this screen
 * closes when that one reports success.
 */
package app.tordazo.mv;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.tordazo.R;
import app.tordazo.BaseActivity;
import app.tordazo.im.chat.layout.inputmore.GetContentActivity;

import tordazo.app.base.util.ToastUtil;

import tordazo.app.base.AppContext;
import common.app.core.log.Logger;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class MVLocalVideoActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback {

    /**
     * The URI string travels as the intent data and is read back as a string in onCreate.
     */
    public static void launch(Context context, String dataUri) {
        Intent intent = new Intent(context, MVLocalVideoActivity.class);
        intent.setData(Uri.parse(dataUri));
        context.startActivity(intent);
    }

    private String dataUri;
    private long durationMs;
    private tv.danmaku.ijk.media.player.IjkMediaPlayer player;
    private Timer timer;
    /**
     * Set by pause and cleared by resume, and onResume restarts playback only when it is set.
     * Because onPause always calls pause, it is set whenever the screen goes to the background, so
     * playback restarts on return even if the user had paused it.
     */
    private boolean paused;
    private TextView typeText;
    private ImageView playButton;
    private TextView progressText;
    private ProgressBar progressBar;
    private View progressLayout;

    private void pause() {
        paused = true;
        playButton.setImageResource(R.drawable.mv_record_resume);
        player.pause();
        cancelTimer();
    }

    private void resume() {
        paused = false;
        playButton.setImageResource(R.drawable.mv_record_pause);
        player.start();
        startTimer();
    }

    /**
     * Any earlier timer is cancelled first, so only one refresh loop runs. A new Timer is built
     * each time because a cancelled java.util.Timer accepts no further tasks. The first tick comes
     * one second after the call, then one every second.
     */
    private void startTimer() {
        cancelTimer();
        timer = new Timer("MVLocalVideo");
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on the timer's own thread, so the view updates are passed to
                // AppContext's runOnUiThread.
                AppContext.get().runOnUiThread(() -> {
                    Logger.debug("MVLocalVideo timer");
                    long position = player.getCurrentPosition();
                    // durationMs is refreshed here on every tick for the progress display.
                    durationMs = player.getDuration();
                    // Elapsed time as a percentage, guarded against a zero duration; for example,
                    // 30000 ms of 120000 ms gives 30000*100/120000 = 25.
                    progressBar.setProgress((int)((0 != durationMs ? position * 100 / durationMs : 0)));
                    // Milliseconds become whole seconds for formatting, so 30000 and 120000 ms
                    // read "00:30/02:00".
                    String progress = DateUtils.formatElapsedTime(position / 1000) + '/' + DateUtils.formatElapsedTime(durationMs / 1000);
                    progressText.setText(progress);
                });
            }
        }, 1000, 1000);
    }

    /**
     * The field keeps the cancelled Timer until startTimer replaces it, so repeated calls do no
     * harm.
     */
    private void cancelTimer() {
        if (null != timer) {
            timer.cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mv_local_video_activity);
        //读取参数
        dataUri = getIntent().getDataString();
        //初始化控件
        progressLayout = findViewById(R.id.circle_progressBar_layout);
        TextView title = findViewById(R.id.mv_record_title);
        title.setText(R.string.mv_local_name);
        findViewById(R.id.mv_record_back).setOnClickListener(this);
        findViewById(R.id.mv_record_camera).setVisibility(View.GONE);
        playButton = findViewById(R.id.mv_button);
        playButton.setOnClickListener(this);
        findViewById(R.id.mv_record_reupload).setOnClickListener(this);
        findViewById(R.id.mv_record_publish).setOnClickListener(this);
        typeText = findViewById(R.id.mv_record_type);
        typeText.setOnClickListener(this);
        progressBar = findViewById(R.id.mv_record_progress_bar);
        progressText = findViewById(R.id.mv_record_progress_text);
        try {
            player = new tv.danmaku.ijk.media.player.IjkMediaPlayer();
            player.setLooping(true);
            player.setScreenOnWhilePlaying(true);
            // Preparation is asynchronous, so playback and the progress timer start only from this
            // callback.
            player.setOnPreparedListener(mp -> {
                progressLayout.setVisibility(View.GONE);
                resume();
            });
            // The toast shows the player's error code, and the screen closes; false is returned as
            // the handled flag.
            player.setOnErrorListener((mp, what, extra) -> {
                ToastUtil.showToast(getString(R.string.mv_local_play_error, what));
                finish();
                return false;
            });
            SurfaceView videoView = findViewById(R.id.mv_video);
            // Frames are drawn only after surfaceCreated hands the holder to the player, while
            // preparation may begin before the surface exists.
            videoView.getHolder().addCallback(this);
            //play video
            player.setDataSource(dataUri);
            player.prepareAsync();
        } catch (IOException e) {
            // A data source that cannot be opened shows the exception message and closes the
            // screen without playing.
            e.printStackTrace();
            ToastUtil.showToast(e.getMessage());
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (paused) {
            resume();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mv_record_back) {
            onBackPressed();
        } else if (id == R.id.mv_button) {
            // Decides from the player's own playing state, not from the paused flag.
            if (player.isPlaying()) {
                pause();
            } else {
                resume();
            }
        } else if (id == R.id.mv_record_reupload) {
            // The callback is registered before the picker starts. The picked data is imported on
            // a background thread while the spinner shows, and the outcome arrives in
            // reuploadCallback.
            GetContentActivity.setCallback((requestCode, data) -> {
                progressLayout.setVisibility(View.VISIBLE);
                MvHelper.VideoImportThread thread = new MvHelper.VideoImportThread(data, reuploadCallback);
                thread.start();
            });
            GetContentActivity.start(this, "video/*");
        } else if (id == R.id.mv_record_publish) {
            MvRecordParams params = new MvRecordParams();
            // Compares the shown label: the solo label gives type 0, and any other label gives
            // type 1 with direction 1.
            if (TextUtils.equals(typeText.getText(), getString(R.string.public_solo))) {
                params.type = 0;
            } else {
                params.direction = 1;
                params.type = 1;
            }
            params.name = getString(R.string.mv_local_name);
            params.videoPath = dataUri;
            params.duration = player.getDuration();
            MVPublishActivity.start(this, params, 10);
        } else if (id == R.id.mv_record_type) {
            MvHelper.toggleRecordType(typeText);
        }
    }

    /**
     * On success, data is the imported video's location. It replaces both the field and the intent
     * data before recreate, because the rebuilt activity reads its URI from the intent in
     * onCreate. On failure, data is a message shown as a toast.
     */
    private final MvHelper.VideoImportThread.ImportCallback reuploadCallback = (result, data) -> {
        if (result) {
            dataUri = data;
            getIntent().setData(Uri.parse(dataUri));
            this.recreate();
        } else {
            ToastUtil.showToast(data);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful publish under request code 10 closes this screen; any other result
        // leaves it open.
        if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Rendering attaches to each new surface; the other two surface callbacks do nothing.
        player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}
