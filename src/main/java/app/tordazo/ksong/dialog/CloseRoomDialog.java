/*
 * Shows a two-button prompt for closing the room: ok forwards to the registered listener and
 * cancel dismisses. Confirming does not dismiss the dialog itself, so the listener decides what
 * happens next.
 */
package app.tordazo.ksong.dialog;

import android.content.Context;
import android.view.View;

import app.tordazo.R;
import app.tordazo.BaseDialog;

public class CloseRoomDialog extends BaseDialog implements View.OnClickListener {
    private CloseRoomListener listener;

    public CloseRoomDialog(Context context) {
        super(context);
        setContentView(R.layout.ksong_close_room_dialog);
        findViewById(R.id.close_room_ok).setOnClickListener(this);
        findViewById(R.id.close_room_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.close_room_ok:
                if (listener != null){
                    listener.onConfirm();
                }
                break;
            case R.id.close_room_cancel:
                dismiss();
                break;
        }
    }

    /**
     * Returns this so the call can be chained after construction; with no listener set, ok does
     * nothing.
     */
    public CloseRoomDialog setListener(CloseRoomListener listener) {
        this.listener = listener;
        return this;
    }

    public interface CloseRoomListener {
        void onConfirm();
    }
}
