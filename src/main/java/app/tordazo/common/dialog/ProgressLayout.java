package app.tordazo.common.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.tordazo.R;

import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;

/**
 * The in-page form of ProgressDialog: a layout over the screen that shows a percentage in the
 * same circular bar. The screen shows and hides it with setVisibility.
 */
public class ProgressLayout extends FrameLayout {
    private final CircleProgressBar progressBar;

    public ProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.public_progress_dialog, this);
        progressBar = (CircleProgressBar) findViewById(R.id.material_progress_bar);
    }

    /**
     * @param progress percent, 0 to 100
     */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }
}
