/*
 * Bottom sheet of extra actions for a post. Its report entry dismisses the sheet and opens the
 * report screen for the stored user id, which stays 0 unless setUserId is called before the tap.
 */
package app.tordazo.friendcircle.detail;

import android.content.Context;
import android.view.View;

import app.tordazo.BaseBottomSheetDialog;
import app.tordazo.R;
import app.tordazo.report.ReportLauncher;

public class FriendCircleMoreDialog extends BaseBottomSheetDialog implements View.OnClickListener {
    private long userId;
    public FriendCircleMoreDialog(Context context) {
        super(context);
        setContentView(R.layout.opus_detail_more_dialog);

        findViewById(R.id.opus_detail_more_report).setOnClickListener(this);
    }

    /**
     * Returns this so calls can be chained.
     */
    public FriendCircleMoreDialog setUserId(long userId) {
        this.userId = userId;
        return this;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.opus_detail_more_report){
            dismiss();
            ReportLauncher.start(v.getContext(), "user", userId);
        }
    }
}
