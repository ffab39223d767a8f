/*
 * A bottom sheet with a single report entry. Tapping it dismisses the sheet and starts
 * ReportLauncher with type "song" and the id passed to setOpusId.
 */
package app.tordazo.opus.detail;

import android.content.Context;
import android.view.View;

import app.tordazo.BaseBottomSheetDialog;
import app.tordazo.R;
import app.tordazo.report.ReportLauncher;

public class OpusMoreDialog extends BaseBottomSheetDialog implements View.OnClickListener {

    /**
     * Stays 0 unless setOpusId is called before the report entry is tapped.
     */
    private long opusId;

    public OpusMoreDialog(Context context) {
        super(context);
        setContentView(R.layout.opus_detail_more_dialog);
        findViewById(R.id.opus_detail_more_report).setOnClickListener(this);
    }

    public OpusMoreDialog setOpusId(long opusId) {
        this.opusId = opusId;
        return this;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.opus_detail_more_report) {
            dismiss();
            ReportLauncher.start(v.getContext(), "song", opusId);
        }
    }
}
