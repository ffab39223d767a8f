/*
 * Bottom sheet that confirms a delete: OK closes the sheet and then calls the registered listener,
 * while cancel only closes it. Callers build it, attach a listener through the chaining setter and
 * show it.
 */
package app.tordazo.square.friendcircle;

import android.content.Context;
import android.view.View;

import app.tordazo.BaseBottomSheetDialog;
import app.tordazo.R;

public class FriendCircleDeleteDialog extends BaseBottomSheetDialog implements View.OnClickListener{

    private DeleteConfirmListener confirmListener;

    public FriendCircleDeleteDialog(Context context) {
        super(context);
        setContentView(R.layout.home_friend_circle_delete_dialog);
        findViewById(R.id.friend_circle_delete_ok).setOnClickListener(this);
        findViewById(R.id.friend_circle_delete_cancel).setOnClickListener(this);

    }

    /**
     * Returns this so the setter can be chained onto the constructor before showing.
     */
    public FriendCircleDeleteDialog setConfirmListener(DeleteConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.friend_circle_delete_ok:
                // The sheet is dismissed before the callback runs; with no listener set, OK
                // behaves like cancel.
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
                break;
            case R.id.friend_circle_delete_cancel:
                dismiss();
                break;
        }
    }

    public interface DeleteConfirmListener {
        void onConfirm();
    }
}
