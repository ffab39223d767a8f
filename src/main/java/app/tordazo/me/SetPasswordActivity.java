/*
 * Lets the logged-in user set a password. The screen shows the uid, fills the field from secure
 * preferences, checks the length and submits through ApiClient.changePassword. On success the
 * password is stored under a key built from the uid, and the screen closes. On error the message
 * is toasted and the screen stays open. loadSavedPassword and savePassword build the key the same
 * way, so the two must be changed together.
 */
package app.tordazo.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.tordazo.R;
import app.tordazo.BaseActivity;
import app.tordazo.api.ApiClient;
import app.tordazo.user.UserManager;

import com.google.android.material.textfield.TextInputLayout;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.SecurePrefs;
import tordazo.app.base.util.ToastUtil;

public class SetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private TextView userIdView;
    private EditText passwordInput;
    private TextInputLayout passwordLayout;
    private View progressLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_setpassword_layout);
        findViewById(R.id.back).setOnClickListener(this);
        userIdView = findViewById(R.id.input_userId);
        passwordLayout = findViewById(R.id.input_password_layout);
        passwordInput = findViewById(R.id.input_password);
        progressLayout = findViewById(R.id.circle_progressBar_layout);
        progressLayout.setVisibility(View.GONE);
        findViewById(R.id.setpassword_confirm).setOnClickListener(this);
        long uid = UserManager.getInstance().getUid();
        // The uid is formatted into the placeholder of the string resource.
        userIdView.setText(getString(R.string.me_setting_setpassword_userid,uid));
        String password = loadSavedPassword();
        // An empty or missing stored value leaves the field blank.
        if (!TextUtils.isEmpty(password))passwordInput.setText(password);
    }

    private String loadSavedPassword(){
        // Reads the same uid-prefixed key that savePassword writes.
        return SecurePrefs.getSecureString(UserManager.getInstance().getUid() + "_dwp_mi");
    }
    
    public static void start(Activity activity){
        Intent intent = new Intent(activity, SetPasswordActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                onBackPressed();
                break;
            case R.id.setpassword_confirm:
                submitPassword();
                break;
            default:
                break;
        }
    }

    private void savePassword(String password){
        long uid = UserManager.getInstance().getUid();
        // A uid of 0 skips the write entirely.
        if (0 == uid)return;
        SecurePrefs.putSecureString(uid + "_dwp_mi",password);
    }

    private void submitPassword() {
        // Trimmed before the checks, so surrounding spaces neither count toward the length nor get
        // sent.
        String password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToast(R.string.public_text_empty);
        } else if (password.length() < 6 || password.length() > 20) {
            ToastUtil.showToast(R.string.me_setting_setpassword_pwdhint);
        } else {
            showProgress();
            ApiClient.changePassword(password, new BaseRequest.ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    // Stored only after the server accepts the change. The screen then finishes.
                    savePassword(password);
                    ToastUtil.showToast(R.string.me_setting_setpassword_success);
                    hideProgress();
                    finish();
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    hideProgress();
                    ToastUtil.showToast(errorMsg);
                }
            });
        }
    }

    private void hideProgress(){
        progressLayout.setVisibility(View.GONE);
    }

    private void showProgress(){
        progressLayout.setVisibility(View.VISIBLE);
    }

}
