/*
 * Asks the server whether a newer app version exists and, if so, shows a NewVersionDialog over the
 * given activity. checkForUpdate is throttled by the time that the dialog's close button stores:
 * it skips the request when fewer than 60 seconds have passed since then. A response marked
 * "latest" ends the check. Otherwise the force flag, version name, link and change-log lines are
 * passed to the dialog.
 */
package app.tordazo.update;

import android.app.Activity;

import app.tordazo.api.ApiClient;

import common.app.core.log.Logger;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.PrefsUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionChecker {
    private Activity activity;

    public VersionChecker(Activity activity) {
        this.activity = activity;
    }

    public void checkForUpdate() {
        // Written only by NewVersionDialog when it is closed; 0 if it was never stored, so a first
        // check always runs.
        final long lastUpdateTime = PrefsUtil.getLong("upadte_version_last_check_time", 0);
        // 60 * 1000 ms is one minute: after a close at time t, a call at t + 30 s is skipped and
        // one at t + 61 s goes ahead.
        if (System.currentTimeMillis() - lastUpdateTime > 60 * 1000) {
            ApiClient.checkVersionUpdate(new BaseRequest.ResponseCallback() {
                @Override
                public void onSuccess(String dataJson) {
                    try {
                        JSONObject json = new JSONObject(dataJson);
                        // optBoolean gives false when the key is absent, so a missing "latest"
                        // counts as an update being available.
                        if (json.optBoolean("latest")) {
                            return;
                        }

                        boolean forceUpdate = json.optBoolean("force");
                        String versionName = json.optString("version");
                        JSONArray logs = json.optJSONArray("logs");
                        String updateLink = json.optString("link");

                        StringBuffer sb = new StringBuffer();
                        // Each log entry becomes one line ending in a newline; a missing or
                        // non-array "logs" gives empty notes.
                        for (int i = 0; logs != null && i < logs.length(); i++) {
                            sb.append(logs.getString(i)).append("\n");
                        }

                        NewVersionDialog dialog = new NewVersionDialog(activity);
                        dialog.setUpdateInfo(forceUpdate, versionName, sb.toString(), updateLink);
                        // The dialog is always built but is shown only while the activity is not
                        // finishing, so no window is attached to an activity that is closing.
                        if (!activity.isFinishing()) {
                            dialog.show();
                        }
                    } catch (JSONException e) {
                        // A parse error is only printed and shows no dialog; the debug log below
                        // still runs.
                        e.printStackTrace();
                    }
                    Logger.debug("versionUpdate onSuccess " + dataJson);
                }

                @Override
                public void onError(int statusCode, String errorMsg) {
                    Logger.error("versionUpdate onError " + errorMsg);
                }
            });
        }
    }
}
