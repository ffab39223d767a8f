/*
 * Shows a non-cancellable countdown that closes itself after a few seconds unless the open button
 * is pressed first. A Timer thread ticks once a second and posts each tick to AppContext, where
 * the label is updated or the dialog is finished. finish sets a flag so that ticks already queued
 * do nothing.
 */
package app.tordazo.ksong.dialog;

import android.content.Context;
import android.widget.TextView;

import app.tordazo.R;
import app.tordazo.BaseDialog;

import tordazo.app.base.AppContext;

import java.util.Timer;
import java.util.TimerTask;

public class VideoReadyDialog extends BaseDialog {

    private OnOpenListener openListener;

    private TextView readyTimeText;

    private Timer countdownTimer;
    private int secondsLeft = 5;

    /**
     * Set only by finish. Posted ticks check it because one may already be queued after the timer
     * is cancelled.
     */
    private boolean finished;

    public VideoReadyDialog(Context context) {
        super(context);
        setContentView(R.layout.ksong_video_ready_dialog);

        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // Stops the countdown and closes the dialog before notifying, so no tick can fire
        // afterwards.
        findViewById(R.id.open_video).setOnClickListener((v) -> {
            finish();
            if (openListener != null) {
                openListener.onOpen();
            }
        });

        readyTimeText = findViewById(R.id.ready_time);
        readyTimeText.setText(buildCountdownText());

        countdownTimer = new Timer("VideoReadyCountdown");
        // First tick after 1 s, then every 1 s. From 5 the label shows 4, 3, 2, 1, and the fifth
        // tick reaches 0 and finishes without calling onOpen.
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                AppContext.getInstance().post(() -> {
                    if (finished) {
                        return;
                    }

                    if (--secondsLeft <= 0) {
                        finish();
                    } else {
                        readyTimeText.setText(buildCountdownText());
                    }
                });
            }
        }, 1000, 1000);
    }

    public VideoReadyDialog setOpenListener(OnOpenListener openListener) {
        this.openListener = openListener;
        return this;
    }

    private String buildCountdownText() {
        return AppContext.getInstance().getString(R.string.ksong_ready_second_format, secondsLeft);
    }

    private void finish() {
        finished = true;
        countdownTimer.cancel();
        dismiss();
    }

    public interface OnOpenListener {

        void onOpen();
    }
}
