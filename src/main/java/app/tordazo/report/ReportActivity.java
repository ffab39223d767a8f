/*
 * Builds a report screen on KSongModifyIntroActivity. start packs the report type and id into the
 * intent, and onCreate reads them back under the same keys and subscribes to ReportViewModel. save
 * submits the entered text. The result observer hides the progress overlay in every case but
 * closes the screen only on success, so after an error the screen stays open.
 */
package app.tordazo.report;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.tordazo.R;
import app.tordazo.Result;
import app.tordazo.ksong.KSongModifyIntroActivity;

import tordazo.app.base.okhttp.BaseRequest;

public class ReportActivity extends KSongModifyIntroActivity {

    /**
     * Assigned only in observeViewModel, which onCreate calls, so save relies on onCreate having
     * run first.
     */
    private ReportViewModel viewModel;
    private String reportType;
    private long reportId;

    private void observeViewModel() {
        viewModel = new ViewModelProvider(this).get(ReportViewModel.class);
        viewModel.getResult().observe(this, new Observer<Result<Void>>() {
            @Override
            public void onChanged(Result<Void> result) {
                progressLayout.setVisibility(View.GONE);
                if (result.isSuccess()) {
                    finish();
                }
            }
        });
    }

    public static void start(Context context, String reportType, long reportId) {
        Intent intent = new Intent(context, ReportActivity.class);
        intent.putExtra("KEY_TYPE", reportType);
        intent.putExtra("KEY_ID", reportId);
        context.startActivity(intent);
    }

    @Override
    protected String getCurrentValue() {
        return "";
    }

    /**
     * The progress overlay stays up until the result callback in observeViewModel hides it, on
     * success and on error alike; the editor's own callback is not used.
     */
    @Override
    protected void save(String value, BaseRequest.ResponseCallback callback) {
        progressLayout.setVisibility(View.VISIBLE);
        viewModel.submitReport(reportType, reportId, value);
    }

    @Override
    protected int getTitleRes() {
        return R.string.ksong_more_report;
    }

    protected int getMenuTextRes() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reportType = getIntent().getStringExtra("KEY_TYPE");
        // A missing id extra reads as 0.
        reportId = getIntent().getLongExtra("KEY_ID", 0L);
        observeViewModel();
    }
}
