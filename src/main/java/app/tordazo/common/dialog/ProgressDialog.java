/*
 * Modal loading dialog with a circular progress bar, no background dim and no way for the user to
 * close it. The caller must dismiss it and can push progress through setProgress.
 */
package app.tordazo.common.dialog;

import android.content.Context;

import app.tordazo.R;
import app.tordazo.BaseDialog;

import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;

public class ProgressDialog extends BaseDialog {
	private final CircleProgressBar progressBar;

	public ProgressDialog(Context context) {
		super(context, R.style.public_translucent_dialog_without_dim);
		setContentView(R.layout.public_progress_dialog);
		// Neither an outside touch nor the back key closes it, so a missed dismiss leaves the
		// screen blocked.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		progressBar = (CircleProgressBar) findViewById(R.id.material_progress_bar);
	}

	public void setProgress(int progress) {
		progressBar.setProgress(progress);
	}
}
