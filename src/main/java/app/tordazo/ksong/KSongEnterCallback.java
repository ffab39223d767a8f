/*
 * Handles the reply to a request made from the KSong settings screen. In both cases it first hides
 * that screen's progress layout. On success it calls connect and then disconnectService on the
 * shared KSongProxy instance and opens MainActivity. On error it shows the returned error text as
 * a toast.
 */
package app.tordazo.ksong;

import android.content.Intent;
import android.view.View;

import app.tordazo.ksong.service.KSongProxy;
import app.tordazo.main.MainActivity;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.ToastUtil;

class KSongEnterCallback implements BaseRequest.ResponseCallback {
    final KSongSettingActivity activity;

    KSongEnterCallback(final KSongSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String response) {
        this.activity.progressLayout.setVisibility(View.GONE);
        KSongProxy proxy = KSongProxy.getInstance();
        proxy.connect();
        proxy.disconnectService();
        this.activity.startActivity(new Intent(this.activity, MainActivity.class));
    }

    @Override
    public void onError(int errorCode, String error) {
        this.activity.progressLayout.setVisibility(View.GONE);
        ToastUtil.showToast(error);
    }
}
