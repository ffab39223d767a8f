/*
 * Launches the self-finishing ExitActivity from the application context with the new-task and
 * clear-task flags, so the activities already in that task are cleared first.
 */
package tordazo.app.base.exit;

import android.content.Intent;

import tordazo.app.base.AppContext;

public class ExitLauncher {
    public static void start() {
        Intent intent = new Intent(AppContext.getInstance(), ExitActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.getInstance().startActivity(intent);
    }
}
