package app.tordazo.report;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.q;
import androidx.lifecycle.z;

import app.tordazo.R;
import app.tordazo.Result;
import app.tordazo.ksong.KSongModifyIntroActivity;

/**
 * Report screen built on the KSongModifyIntroActivity text editor: the typed text is sent as a
 * report for the type and id given to start.
 */
public class ReportActivity extends KSongModifyIntroActivity {

    private ReportViewModel viewModel;
    private String reportType;
    private long reportId;

    private void observeViewModel() {
        viewModel = z.b(this).a(ReportViewModel.class);
        viewModel.getResult().h(this, new q<Result<Void>>() {
            @Override
            public void a(Result<Void> result) {
                progressLayout.setVisibility(View.GONE);
                // Only a successful report closes the screen; on error the typed text stays for
                // another try.
                if (result.isSuccess()) {
                    finish();
                }
            }
        });
    }

    /**
     * These extra keys must match the ones read back in onCreate.
     */
    public static void start(Context context, String reportType, long reportId) {
        Intent intent = new Intent(context, ReportActivity.class);
        intent.putExtra("KEY_TYPE", reportType);
        intent.putExtra("KEY_ID", reportId);
        context.startActivity(intent);
    }

    /**
     * No prefilled text, so a report always starts from an empty string.
     */
    @Override
    protected String loadInitialText(long userId) {
        return "";
    }

    /**
     * The progress overlay stays up until the result callback in observeViewModel hides it, on
     * success and on error alike.
     */
    @Override
    protected void submit(long userId, Object data) {
        progressLayout.setVisibility(View.VISIBLE);
        viewModel.submitReport(reportType, reportId, data.toString());
    }

    @Override
    protected int getTitleRes() {
        return R.string.ksong_more_report;
    }

    @Override
    protected int getMenuTextRes() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras leave the type null and the id 0.
        reportType = getIntent().getStringExtra("KEY_TYPE");
        reportId = getIntent().getLongExtra("KEY_ID", 0L);
        observeViewModel();
    }
}
