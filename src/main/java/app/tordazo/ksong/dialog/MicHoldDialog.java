/*
 * Dialog that takes a user id typed as text and asks KSongProxy to force that user onto a given
 * seat. The caller sets the seat with setSeatIndex and a listener with setHoldListener before
 * showing. The OK button trims and parses the input, and submitHold checks the id via
 * findSongById. It then sends a force-join message through joinRoom, and on success dismisses and
 * notifies the listener.
 */
package app.tordazo.ksong.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import app.tordazo.BaseDialog;
import app.tordazo.R;
import app.tordazo.ksong.KSongHelper;
import app.tordazo.ksong.service.KSongProxy;

import tordazo.app.base.util.KeyboardUtil;

import tordazo.app.base.util.ToastUtil;

import java.lang.ref.WeakReference;

public class MicHoldDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Held weakly so the dialog does not keep the listener alive; notifyHoldListener skips it when
     * it was never set or has been cleared.
     */
    private WeakReference<OnHoldListener> holdListener;
    private EditText holdEdit;
    /**
     * Seat passed into the force-join message; stays 0 unless setSeatIndex is called before OK is
     * tapped.
     */
    private int seatIndex;

    public MicHoldDialog(Context context) {
        super(context);
        setContentView(R.layout.ksong_mic_hold_dialog);

        holdEdit = findViewById(R.id.mic_hold_edit);

        findViewById(R.id.mic_hold_close).setOnClickListener(this);
        findViewById(R.id.mic_hold_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mic_hold_close:
                this.dismiss();
                break;
            case R.id.mic_hold_ok:
                String uid = holdEdit.getText().toString().trim();
                // Blank or whitespace-only input does nothing and leaves the keyboard open.
                if (TextUtils.isEmpty(uid)) {
                    return;
                }
                KeyboardUtil.hideKeyboard(holdEdit);
                long holdUid;
                // Non-numeric or out-of-range text, e.g. "12a" or a number past Long.MAX_VALUE,
                // shows the same not-in-room toast as an unknown id.
                try {
                    holdUid = Long.parseLong(uid);
                } catch (NumberFormatException e) {
                    ToastUtil.showToast(R.string.ksong_not_in_room);
                    return;
                }
                submitHold(holdUid, seatIndex);
                break;
        }
    }

    @Override
    public void show() {
        super.show();
        // Attaches the input helper to the id field each time the dialog is shown.
        attachInputHelper(holdEdit);
    }

    public MicHoldDialog setHoldListener(OnHoldListener holdListener) {
        this.holdListener = new WeakReference<>(holdListener);
        return this;
    }

    public MicHoldDialog setSeatIndex(int seatIndex) {
        this.seatIndex = seatIndex;
        return this;
    }

    private void notifyHoldListener() {
        if (null == holdListener) return;
        OnHoldListener onHoldListener = holdListener.get();
        if (null == onHoldListener) return;
        onHoldListener.onHold();
    }

    private void submitHold(long uid, int seatIndex) {
        // An id for which findSongById returns null is rejected before any message is sent.
        if (null == KSongProxy.getInstance().findSongById(uid)) {
            ToastUtil.showToast(R.string.ksong_not_in_room);
            return;
        }
        boolean status = KSongProxy.getInstance().joinRoom(
                KSongHelper.buildForceJoinMessage(uid, seatIndex), true);
        // On failure the dialog stays open, so the id can be corrected and OK tapped again.
        if (status) {
            this.dismiss();
            notifyHoldListener();
        }
    }

    public interface OnHoldListener {
        void onHold();
    }
}
