/*
 * Asks the user to confirm a vote. Cancel only closes the dialog, while OK closes it and then
 * calls the VoteConfirmListener given through setListener.
 */
package app.tordazo.opus.detail;

import android.content.Context;
import android.view.View;

import app.tordazo.BaseDialog;
import app.tordazo.R;

public class VoteConfirmDialog extends BaseDialog implements View.OnClickListener {

    private VoteConfirmListener listener;

    public VoteConfirmDialog(Context context) {
        super(context);
        setContentView(R.layout.opus_detail_vote_confirm_dialog);
        findViewById(R.id.vote_confirm_cancel).setOnClickListener(this);
        findViewById(R.id.vote_confirm_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.vote_confirm_cancel:
                dismiss();
                break;
            case R.id.vote_confirm_ok:
                dismiss();
                listener.onConfirm();
                break;
        }
    }

    /**
     * Returns the dialog itself so that setting the listener can be chained with the constructor
     * and show.
     */
    public VoteConfirmDialog setListener(VoteConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    public interface VoteConfirmListener {

        void onConfirm();
    }
}
