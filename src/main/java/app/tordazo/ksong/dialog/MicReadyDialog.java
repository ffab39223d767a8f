/*
 * Non-cancelable prompt shown when it is the user's turn to sing, with a countdown and three ways
 * to confirm. bindInfo sets the seconds from VideoAccess.expireIn, starts a once-per-second Timer
 * and configures the video option. Each tick is posted to the main thread and counts down, and
 * reaching zero calls finish(true), which sends a mic-leave message. A confirm button sets
 * auto-play, sends a join-confirm message and calls finish(false) if both succeed. bindInfo must
 * run before any finish, since finish cancels the timer it creates.
 */
package app.tordazo.ksong.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.tordazo.BaseDialog;
import app.tordazo.R;
import app.tordazo.common.webview.WebViewActivity;
import app.tordazo.api.ApiClient;
import app.tordazo.analytics.AnalyticsLogger;
import app.tordazo.ksong.KSongHelper;
import app.tordazo.ksong.bean.VideoAccess;
import app.tordazo.ksong.service.KSongProxy;

import tordazo.app.base.AppContext;

import java.util.Timer;
import java.util.TimerTask;

public class MicReadyDialog extends BaseDialog implements View.OnClickListener {
    private TextView timeText;
    private View videoButton;
    private TextView videoTicketsText;

    private Timer countdownTimer;
    /**
     * Shown by the constructor until bindInfo overwrites it with expireIn.
     */
    private int secondsLeft = 10;
    /**
     * Set once finish starts, so ticks already posted to the main thread do nothing after the
     * timer is cancelled.
     */
    private boolean finished;

    public MicReadyDialog(Context context) {
        super(context);
        setContentView(R.layout.ksong_mic_ready_dialog);

        // Back key and outside taps are blocked, so the dialog closes only through a button or the
        // countdown.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        timeText = findViewById(R.id.ready_time);
        timeText.setText(formatTimeText());
        findViewById(R.id.ready_sing_and_record).setOnClickListener(this);
        findViewById(R.id.ready_sing).setOnClickListener(this);
        videoButton = findViewById(R.id.ready_sing_and_video);
        videoButton.setOnClickListener(this);
        videoTicketsText = findViewById(R.id.ready_video_tickets);
    }

    private String formatTimeText() {
        return AppContext.getInstance().getString(R.string.ksong_ready_second_format, secondsLeft);
    }

    private void startCountdown() {
        countdownTimer = new Timer("MicReadyCountdown");
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The Timer runs on its own thread; the view update and finish are posted to the
                // main thread.
                AppContext.getInstance().post(() -> {
                    if (finished) return;

                    --secondsLeft;
                    // E.g. with expireIn 3 the text reads 2, then 1, and the third tick calls
                    // finish(true); an expireIn of 1 or less finishes on the first tick.
                    if (secondsLeft <= 0) {
                        finish(true);
                        return;
                    }
                    timeText.setText(formatTimeText());
                });
            }
        }, 1000L, 1000L);
    }

    private void finish(boolean micDown) {
        finished = true;
        countdownTimer.cancel();
        dismiss();

        // Only the timeout and the ticket-shortage path leave the mic; confirmed choices pass
        // false.
        if (micDown) {
            KSongProxy.getInstance().joinRoom(KSongHelper.buildMicLeaveMessage(), true);
        }
    }

    public MicReadyDialog bindInfo(VideoAccess videoAccess) {
        this.secondsLeft = videoAccess.expireIn;
        timeText.setText(formatTimeText());
        startCountdown();

        videoButton.setVisibility(videoAccess.allowVideo ? View.VISIBLE : View.GONE);
        videoTicketsText.setVisibility(videoAccess.allowVideo ? View.VISIBLE : View.GONE);

        // Fewer than 2 tickets, e.g. 1, greys the button and writes the shortage text, which
        // onClick later compares against to choose the store path.
        if (videoAccess.consumeVideoTickets < 2) {
            videoButton.setBackgroundResource(R.drawable.ksong_mic_ready_button_video_disable_bg);
            videoTicketsText.setText(R.string.ksong_video_tickets_shortage);
        } else {
            videoTicketsText.setText(AppContext.getInstance().getString(R.string.ksong_video_tickets_info_format, videoAccess.consumeVideoTickets));
        }
        return this;
    }

    @Override
    public void onClick(View v) {
        boolean status = false;
        switch (v.getId()) {
            case R.id.ready_sing_and_record:
                // Short-circuit: joinRoom is not called if setAutoPlay fails, and status stays
                // false so the dialog and countdown keep running.
                if (KSongProxy.getInstance().setAutoPlay(true)
                        && KSongProxy.getInstance().joinRoom(KSongHelper.buildMicJoinConfirmMessage(false), true)) {
                    status = true;
                }
                if (status) {
                    finish(false);
                }

                // Logged whether or not the confirmation succeeded.
                AnalyticsLogger.logSelectContent("song", "room");
                break;
            case R.id.ready_sing:
                if (KSongProxy.getInstance().setAutoPlay(false)
                        && KSongProxy.getInstance().joinRoom(KSongHelper.buildMicJoinConfirmMessage(false), true)) {
                    status = true;
                }
                if (status) {
                    finish(false);
                }

                AnalyticsLogger.logSelectContent("song", "room");
                break;
            case R.id.ready_sing_and_video:
                // Shortage is detected from the displayed text: the user leaves the mic and the
                // store page opens. status stays false there, so finish is not called a second
                // time.
                if (TextUtils.equals(videoTicketsText.getText(), v.getResources().getString(R.string.ksong_video_tickets_shortage))) {
                    finish(true);
                    WebViewActivity.open(v.getContext(), v.getResources().getString(R.string.me_mall), ApiClient.getStoreUrl());
                } else if (KSongProxy.getInstance().setAutoPlay(false)
                        && KSongProxy.getInstance().joinRoom(KSongHelper.buildMicJoinConfirmMessage(true), true)) {
                    status = true;
                }
                if (status) {
                    finish(false);
                }
                AnalyticsLogger.logSelectContent("song", "room");
                break;
        }
    }
}
