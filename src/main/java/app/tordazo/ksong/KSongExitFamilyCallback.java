/*
 * Handles the server's reply to a request to leave a room's family, sent from the settings screen.
 * On success it marks that room's cached detail as unloaded and switches the button back to join.
 * On either outcome it shows a toast and hides the spinner.
 */
package app.tordazo.ksong;

import android.view.View;

import app.tordazo.R;
import app.tordazo.ksong.display.KSongManager;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.ToastUtil;

class KSongExitFamilyCallback implements BaseRequest.ResponseCallback {

    final KSongSettingActivity activity;

    KSongExitFamilyCallback(KSongSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String response) {
        KSongManager.getInstance().markDetailUnloaded(activity.roomId);
        activity.updateFamilyButton(false);
        ToastUtil.showToast(R.string.public_operate_success);
        activity.progressLayout.setVisibility(View.GONE);
    }

    @Override
    public void onError(int code, String message) {
        ToastUtil.showToast(message);
        activity.progressLayout.setVisibility(View.GONE);
    }
}
