/*
 * Forwards to ReportActivity.start with its arguments unchanged.
 */
package app.tordazo.report;

import android.content.Context;

public class ReportLauncher {

    public static void start(Context context, String reportType, long reportId) {
        ReportActivity.start(context, reportType, reportId);
    }
}
