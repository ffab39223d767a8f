/*
 * Bottom sheet of actions on one mic seat: take it, force another user onto it, lock or unlock it,
 * or lock or unlock every seat. setSeat must be called first, since it stores the seat index and
 * reads the locked flag from KSongProxy.canSkipSong, which sets both lock labels. Each action
 * sends a message through KSongProxy.joinRoom and dismisses on success. The hold action opens
 * MicHoldDialog with this sheet as its listener, and onHold closes the sheet once the forced join
 * goes through.
 */
package app.tordazo.ksong.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.tordazo.BaseBottomSheetDialog;
import app.tordazo.R;
import app.tordazo.ksong.KSongHelper;
import app.tordazo.ksong.service.KSongProxy;

public class MicSeatDialog extends BaseBottomSheetDialog implements View.OnClickListener, MicHoldDialog.OnHoldListener {
    private TextView lockText;
    private TextView lockAllText;
    /**
     * One flag drives both the single-seat and the all-seat labels, so both follow the chosen
     * seat's state.
     */
    private boolean locked;
    /**
     * Defaults to 0 until setSeat is called.
     */
    private int seatIndex;

    public MicSeatDialog(Context context) {
        super(context);
        setContentView(R.layout.ksong_mic_seat_dialog);

        findViewById(R.id.seat_up_mic).setOnClickListener(this);
        findViewById(R.id.seat_hold_mic).setOnClickListener(this);
        findViewById(R.id.seat_cancel).setOnClickListener(this);
        lockText = findViewById(R.id.seat_lock_unlock_mic);
        lockText.setOnClickListener(this);
        lockAllText = findViewById(R.id.seat_lock_unlock_all_mic);
        lockAllText.setOnClickListener(this);
    }

    public MicSeatDialog setSeat(int seatIndex) {
        this.seatIndex = seatIndex;
        this.locked = KSongProxy.getInstance().canSkipSong(this.seatIndex);
        lockText.setText(locked ? R.string.ksong_unlock_mic : R.string.ksong_lock_mic);
        lockAllText.setText(locked ? R.string.ksong_unlock_all_mic : R.string.ksong_lock_all_mic);
        return this;
    }

    @Override
    public void onHold() {
        this.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.seat_cancel:
                this.dismiss();
                break;
            case R.id.seat_up_mic: {
                // A failed send leaves the sheet open for another try.
                boolean status = KSongProxy.getInstance().joinRoom(KSongHelper.buildMicJoinMessage(this.seatIndex, null), true);
                if (status) {
                    this.dismiss();
                }
                break;
            }
            case R.id.seat_hold_mic: {
                // This sheet stays open under the hold dialog and is closed only through onHold.
                MicHoldDialog micHoldDialog = new MicHoldDialog(this.getContext());
                micHoldDialog.setSeatIndex(this.seatIndex);
                micHoldDialog.setHoldListener(this);
                micHoldDialog.show();
                break;
            }
            case R.id.seat_lock_unlock_mic: {
                // Requests the opposite of the state read in setSeat.
                boolean status = KSongProxy.getInstance().joinRoom(KSongHelper.buildMicLockMessage(this.seatIndex, !locked), true);
                if (status) {
                    this.dismiss();
                }
                break;
            }
            case R.id.seat_lock_unlock_all_mic: {
                // Passes null instead of a seat index for the all-seats button; the requested
                // state is still the inverse of the chosen seat's flag.
                boolean status = KSongProxy.getInstance().joinRoom(KSongHelper.buildMicLockMessage(null, !locked), true);
                if (status) {
                    this.dismiss();
                }
                break;
            }
        }
    }
}
