/*
 * Runs a request for one permission under request code 101. onCreate asks through
 * requestPermission; on true it posts the result and closes at once, otherwise the screen stays
 * open until onRequestPermissionsResult. Callers name the permission through start, and an empty
 * name closes the screen without asking. Each dialog button dismisses the dialog and finishes the
 * screen.
 */
package app.tordazo.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import app.tordazo.BaseActivity;
import app.tordazo.R;
import app.tordazo.im.config.ConfigItem;

import tordazo.app.base.util.DeviceUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Screen that requests one permission and posts a ConfigItem on EventBus when requestPermission
 * reports true. A denial shows a dialog that leads to the app's settings page.
 */
public class PermissionCheckActivity extends BaseActivity {

    /**
     * Built lazily by showPermissionDialog and reused on later denials.
     */
    private AlertDialog dialog;

    /**
     * Called only from the dialog's own buttons, so dialog is set by then.
     */
    private void dismissDialog() {
        dialog.cancel();
    }

    private void showPermissionDialog() {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.public_permission_tip_camera)
                    .setPositiveButton(R.string.public_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dismissDialog();

                            // The package: URI points the settings screen at this app's own
                            // details page.
                            Uri packageURI = Uri.parse("package:" + getPackageName());
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivity(intent);

                            finish();
                        }
                    })
                    .setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dismissDialog();
                            finish();
                        }
                    })
                    .create();
        }

        dialog.show();
    }

    public static void start(Context context, String permission) {
        Intent starter = new Intent(context, PermissionCheckActivity.class);
        starter.putExtra("key_permission", permission);
        context.startActivity(starter);
    }

    public boolean requestPermission(String permission) {
        // DeviceUtil.requestPermission shares code 101 with the check in
        // onRequestPermissionsResult. A true result lets the caller finish without waiting for a
        // callback.
        if (DeviceUtil.requestPermission(PermissionCheckActivity.this, permission, 101)) {
            return true;
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String permission = getIntent().getStringExtra("key_permission");
        if (TextUtils.isEmpty(permission)) {
            finish();
            return;
        }

        // On false, the activity stays open and waits for onRequestPermissionsResult.
        if (requestPermission(permission)) {
            // Subscribers receive the permission name with a granted flag of true.
            EventBus.getDefault().post(new ConfigItem(permission, true, null));
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Other request codes and empty results, which can arrive when the request is interrupted,
        // are ignored and leave the screen open.
        if (101 == requestCode && grantResults.length > 0) {
            // A grant is checked again through requestPermission before posting. On a denial, or
            // on false, the dialog points the user to the settings page and closes the screen.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && requestPermission(permissions[0])) {
                EventBus.getDefault().post(new ConfigItem(permissions[0], true, null));
            } else {
                showPermissionDialog();
                return;
            }
            // This screen shows nothing of its own: once granted, it closes.
            finish();
        }
    }
}
