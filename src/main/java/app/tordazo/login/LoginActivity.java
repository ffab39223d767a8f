/*
 * Login screen whose sign-in routes are all gated by a terms checkbox: LINE, Google, Facebook,
 * WeChat, and a numeric user id with password. Each third-party route first gets a credential from
 * its SDK, and loginWithThirdParty then trades it with the server. Google (1010) and LINE (1011)
 * return through onActivityResult, Facebook through its CallbackManager, and WeChat through a
 * WeChatLogin callback. The id route calls the server directly. Both kinds end in onLoginSuccess,
 * which saves the session and, depending on loginType from KEY_TYPE, either returns RESULT_OK or
 * opens MainActivity.
 */
package app.tordazo.login;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.tordazo.AppConfig;
import app.tordazo.BaseActivity;
import app.tordazo.R;
import app.tordazo.analytics.AnalyticsLogger;
import app.tordazo.api.ApiClient;
import app.tordazo.main.MainActivity;
import app.tordazo.model.BaseUserInfo;
import app.tordazo.user.LoginSession;
import app.tordazo.user.UserManager;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import tordazo.app.base.AppContext;
import common.app.core.log.Logger;
import tordazo.app.base.util.KeyboardUtil;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.ToastUtil;

import java.util.Arrays;

/**
 * 登录/注册界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 0 when opened by startForResult, 1 when opened by start; an intent without KEY_TYPE counts
     * as 0.
     */
    private int loginType;
    /**
     * Each login action in onClick is refused with a toast while this box is unchecked.
     */
    private CheckBox serviceCheckBox;
    private View progressLayout;
    /**
     * Created fresh for each Facebook attempt and null until the first one; onActivityResult
     * forwards Facebook results only when it is set.
     */
    private CallbackManager facebookCallbackManager;
    /**
     * Holds either thirdPartyLayout or userIdLayout; onClick swaps between them.
     */
    private ViewGroup container;
    private View userIdLayout;
    private View thirdPartyLayout;
    private View clearPasswordButton;
    private EditText passwordInput;
    private EditText userIdInput;

    /**
     * Called from both text watchers, so the login button is enabled exactly when neither field is
     * empty.
     */
    private void updateLoginButton() {
        if (userIdInput.getText().length() > 0 && passwordInput.getText().length() > 0) {
            userIdLayout.findViewById(R.id.input_login).setEnabled(true);
        } else {
            userIdLayout.findViewById(R.id.input_login).setEnabled(false);
        }
    }

    private void hideProgress() {
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * The slot used depends on the caller: Facebook and LINE pass an access token as token, Google
     * passes its ID token as code, and WeChat passes its openId as token and its code as openid.
     * On success the session is handled and then the platform name is logged as the login method;
     * errors go to showError.
     */
    private void loginWithThirdParty(final String platform, String token, String openid, String code) {
        ApiClient.exchangeOauthToken(platform, token, openid, code, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                onLoginSuccess(response);

                AnalyticsLogger.logLogin(platform);
            }

            @Override
            public void onError(int code, String error) {
                showError(error);
            }
        });
    }

    /**
     * The callback manager must be registered before logInWithReadPermissions starts, since the
     * result comes back through onActivityResult and is routed to this manager. Cancel only hides
     * the progress; an error toasts its message, or a fixed text when the exception is null. Only
     * the public_profile permission is requested.
     */
    private void loginFacebook() {
        showProgress();
        // 注册登录回调
        facebookCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {
            // 用户取消facebook登录回调
            @Override
            public void onCancel() {
                hideProgress();
            }
            // 登录出错回调
            @Override
            public void onError(FacebookException exception) {
                String msg = exception != null ? exception.getMessage() : "unknow facebook login error!";
                showError(msg);
            }
            // 登录成功回调
            @Override
            public void onSuccess(LoginResult result) {
                AccessToken token = result.getAccessToken();
                loginWithThirdParty("facebook", token.getToken(), null, null);
            }
        });

        // 调起登录逻辑
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
    }

    private void loginGoogle() {
        showProgress();
        // requestIdToken makes the signed-in account carry an ID token issued for the given server
        // client id, which handleGoogleResult sends to the server.
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        builder.requestIdToken("YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com");
        GoogleSignInOptions gso = builder.build();
        Intent signinIntent = GoogleSignIn.getClient(this, gso).getSignInIntent();
        // 1010 is matched in onActivityResult to reach handleGoogleResult.
        startActivityForResult(signinIntent, 1010);
    }

    private void loginLine() {
        showProgress();
        String channelId = AppConfig.lineChannelId;// Line Channel ID
        LineAuthenticationParams.Builder builder = new LineAuthenticationParams.Builder();
        // Only the profile scope is requested; the access token from the result is what the server
        // receives.
        builder.scopes(Arrays.asList(Scope.PROFILE));
        Intent loginIntent = LineLoginApi.getLoginIntent(this, channelId, builder.build());
        // 1011 is matched in onActivityResult to reach handleLineResult.
        startActivityForResult(loginIntent, 1011);
    }

    /**
     * The user id must parse as a long. Input such as "12a" throws NumberFormatException before
     * any request, and showError(null) then hides the progress and shows the generic failure
     * toast.
     */
    private void loginUserId() {
        try {
            showProgress();
            ApiClient.loginWithPassword(Long.parseLong(userIdInput.getText().toString()), passwordInput.getText().toString(), new BaseRequest.ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    onLoginSuccess(response);
                    // The id route is logged under its own fixed label rather than a platform
                    // name.
                    AnalyticsLogger.logLogin("sampleapp");
                }

                @Override
                public void onError(int code, String error) {
                    showError(error);
                }
            });
        } catch (NumberFormatException e) {
            showError(null);
        }
    }

    private void loginWechat() {
        showProgress();
        // WeChatLogin reports through three callbacks: failure toasts, cancel hides the progress
        // quietly, and success hands the code and openId to the server exchange.
        WeChatLogin.instance.requestLogin(new WeChatLogin.LoginCallback() {
            @Override
            public void onFail(String error) {
                showError(error);
            }

            @Override
            public void onCancel() {
                hideProgress();
            }

            @Override
            public void onSuccess(String code, String openId) {
                loginWithThirdParty("wechat", openId, code, null);
            }
        });
    }

    /**
     * getResult throws ApiException when sign-in did not succeed; the status code is logged and
     * the progress is hidden without a toast.
     */
    private void handleGoogleResult(Intent data) {
        try {
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            loginWithThirdParty("google", null, null, account.getIdToken());
        } catch (ApiException e) {
            Logger.error("LoginActivity", "handleGoogleSigninResult:failed code=" + e.getStatusCode(), e);
            hideProgress();
        }
    }

    private void handleLineResult(Intent data) {
        LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
        // SUCCESS sends the access token, CANCEL hides the progress quietly, and every other code
        // also toasts the error data.
        switch (result.getResponseCode()) {
            case SUCCESS:
                loginWithThirdParty("line", result.getLineCredential().getAccessToken().getTokenString(), null, null);
                break;
            case CANCEL:
                hideProgress();
                break;
            default:
                hideProgress();
                showError(result.getErrorData().toString());
                break;
        }
    }

    /**
     * Does nothing if this screen is already resumed. The app context is not an activity, so
     * FLAG_ACTIVITY_NEW_TASK is needed, and FLAG_ACTIVITY_CLEAR_TASK clears the task's other
     * activities. KEY_TYPE 1 makes a successful login open MainActivity.
     */
    public static void start() {
        if (AppContext.getInstance().isActivityResumed(LoginActivity.class.getName())) {
            return;// 当前界面已显示
        }
        Intent i = new Intent(AppContext.getInstance(), LoginActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtra("KEY_TYPE", 1);
        AppContext.getInstance().startActivity(i);
    }

    /**
     * KEY_TYPE 0 makes a successful login set RESULT_OK and finish, returning to the caller's
     * onActivityResult with requestCode.
     */
    public static void startForResult(Activity activity, int requestCode) {
        Intent i = new Intent(activity, LoginActivity.class);
        i.putExtra("KEY_TYPE", 0);
        activity.startActivityForResult(i, requestCode);
    }

    /**
     * Opens the link in whatever app handles ACTION_VIEW; a failure, such as no app to handle it,
     * is only printed.
     */
    private void openUrl(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the progress first; null or empty text falls back to the login_fail string.
     */
    private void showError(String error) {
        hideProgress();
        if (TextUtils.isEmpty(error)) {
            ToastUtil.showToast(R.string.login_fail);
        } else {
            ToastUtil.showToast(error);
        }
    }

    /**
     * Accepts the response only when it parses and has a non-empty sessionId and a user that is
     * neither null nor empty; anything else ends in the generic failure toast. The session is
     * saved before the screen finishes or opens MainActivity.
     */
    private void onLoginSuccess(String response) {
        LoginSession session = JSONUtil.fromJson(response, LoginSession.class);
        if (session != null && !TextUtils.isEmpty(session.sessionId)) {
            BaseUserInfo user = session.user;
            if (user != null && !user.isEmpty()) {
                UserManager.getInstance().saveSession(session);

                hideProgress();
                if (loginType == 0) {
                    setResult(RESULT_OK);
                } else {
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                }
                finish();
                return;
            }
        }
        showError(null);
    }

    private void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1010) {// google
            handleGoogleResult(data);
        } else if (requestCode == 1011) {// line
            handleLineResult(data);
        } else if (FacebookSdk.isFacebookRequestCode(requestCode)) {// facebook
            if (null != facebookCallbackManager) {
                facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_line:
                if (!serviceCheckBox.isChecked()) {
                    ToastUtil.showToast(R.string.login_service_check);
                    break;
                }
                loginLine();
                break;
            case R.id.login_google:
                if (!serviceCheckBox.isChecked()) {
                    ToastUtil.showToast(R.string.login_service_check);
                    break;
                }
                loginGoogle();
                break;
            case R.id.login_facebook:
                if (!serviceCheckBox.isChecked()) {
                    ToastUtil.showToast(R.string.login_service_check);
                    break;
                }
                loginFacebook();
                break;
            case R.id.login_wechat:
                if (!serviceCheckBox.isChecked()) {
                    ToastUtil.showToast(R.string.login_service_check);
                    break;
                }
                loginWechat();
                break;
            case R.id.login_userid:
                if (!serviceCheckBox.isChecked()) {
                    ToastUtil.showToast(R.string.login_service_check);
                    break;
                }
                // Switching to id login swaps the container content and opens the keyboard on the
                // id field; login_backto_3rd reverses this.
                container.removeAllViews();
                container.addView(userIdLayout);
                KeyboardUtil.showKeyboard(userIdInput);
                break;
            case R.id.privacy_policy:
                openUrl("https://sampleapp.example/docs/privacy.html");
                break;
            case R.id.terms_service:
                openUrl("https://sampleapp.example/docs/agreement.html");
                break;
            case R.id.bottom_layout:
                // Tapping anywhere on the bottom row toggles the terms checkbox.
                serviceCheckBox.setChecked(!serviceCheckBox.isChecked());
                break;
            case R.id.login_backto_3rd:
                KeyboardUtil.hideKeyboard(userIdInput);
                container.removeAllViews();
                container.addView(thirdPartyLayout);
                break;
            case R.id.input_password_clear:
                passwordInput.setText("");
                // Moves the cursor back to the start after clearing; the password watcher then
                // hides the clear button and disables login.
                passwordInput.setSelection(0);
                break;
            case R.id.input_login:
                if (!serviceCheckBox.isChecked()) {
                    ToastUtil.showToast(R.string.login_service_check);
                    break;
                }
                loginUserId();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        container = findViewById(R.id.login_content);
        // Animates the swap between the two login layouts.
        container.setLayoutTransition(new LayoutTransition());
        thirdPartyLayout = container.findViewById(R.id.login_content_3rd);

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent and kept detached; it is attached only when the user picks id
        // login.
        userIdLayout = inflater.inflate(R.layout.login_userid, null);

        Intent i = getIntent();
        loginType = i.getIntExtra("KEY_TYPE", 0);// 0: return a result to the caller, 1: open MainActivity after login

        progressLayout = findViewById(R.id.circle_progressBar_layout);
        progressLayout.setVisibility(View.GONE);

        findViewById(R.id.login_google).setOnClickListener(this);
        findViewById(R.id.login_facebook).setOnClickListener(this);
        findViewById(R.id.login_line).setOnClickListener(this);
        findViewById(R.id.login_wechat).setOnClickListener(this);
        findViewById(R.id.login_userid).setOnClickListener(this);
        findViewById(R.id.bottom_layout).setOnClickListener(this);
        serviceCheckBox = findViewById(R.id.login_service_checkbox);

        userIdLayout.findViewById(R.id.login_backto_3rd).setOnClickListener(this);

        userIdInput = userIdLayout.findViewById(R.id.input_userid);
        userIdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButton();
            }
        });
        passwordInput = userIdLayout.findViewById(R.id.input_password);
        clearPasswordButton = userIdLayout.findViewById(R.id.input_password_clear);
        clearPasswordButton.setOnClickListener(this);

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearPasswordButton.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordButton.setVisibility(View.GONE);
                }
                updateLoginButton();
            }
        });

        userIdLayout.findViewById(R.id.input_login).setOnClickListener(this);
        // Starts disabled because both fields start empty; updateLoginButton enables it later.
        userIdLayout.findViewById(R.id.input_login).setEnabled(false);

        // terms
        TextView terms_service = findViewById(R.id.terms_service);
        // Underlines the link text while keeping its other paint flags.
        terms_service.setPaintFlags(terms_service.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        terms_service.setOnClickListener(this);

        TextView privacy_policy = findViewById(R.id.privacy_policy);
        privacy_policy.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | privacy_policy.getPaintFlags());
        privacy_policy.setOnClickListener(this);
    }
}
