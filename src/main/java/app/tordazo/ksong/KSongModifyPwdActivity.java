/*
 * Supplies the password case to KSongModifyActivity. It sets a numeric, masked input type and
 * starts from an empty current value. Saving goes through ApiClient.setKtvPassword, and after
 * saving only the has-password flag is written back to KSongManager.
 */
package app.tordazo.ksong;

import android.app.Activity;
import android.text.InputType;
import android.text.TextUtils;

import app.tordazo.R;
import app.tordazo.api.ApiClient;
import app.tordazo.ksong.display.KSongManager;

import tordazo.app.base.okhttp.BaseRequest;

/**
 * Sets the room's password; an empty one removes it. The password itself is not cached, only
 * whether the room has one (privacy 1) or not (privacy 0).
 */
public class KSongModifyPwdActivity extends KSongModifyActivity {

    public static void start(Activity activity, long roomId, int requestCode) {
        start(activity, KSongModifyPwdActivity.class, roomId, requestCode);
    }

    @Override
    protected int getTitleRes() {
        return R.string.ksong_modify_password_title;
    }

    @Override
    protected String getField() {
        return "password";
    }

    @Override
    protected String getCurrentValue() {
        return "";
    }

    @Override
    protected int getInputType() {
        // Numeric keypad whose digits are masked as they are typed.
        return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
    }

    @Override
    protected void save(String value, BaseRequest.ResponseCallback callback) {
        // Sends the new value, possibly empty, for this room; the callback is handed on unchanged.
        ApiClient.setKtvPassword(roomId, value, callback);
    }

    @Override
    protected void onSaved(String value, String response) {
        // Derives the flag from the value just saved: for example "1234" stores 1 and "" stores 0.
        KSongManager.getInstance().setDetailStatus(roomId, TextUtils.isEmpty(value) ? 0 : 1);
    }
}
