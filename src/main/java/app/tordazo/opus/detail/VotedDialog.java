package app.tordazo.opus.detail;

import android.content.Context;
import android.view.View;

import app.tordazo.BaseDialog;
import app.tordazo.R;

/**
 * Tells the user that today's vote has already been cast; OK only closes it.
 */
public class VotedDialog extends BaseDialog implements View.OnClickListener {

    public VotedDialog(Context context) {
        super(context);
        setContentView(R.layout.opus_detail_voted_dialog);
        findViewById(R.id.voted_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.voted_ok) {
            dismiss();
        }
    }
}
