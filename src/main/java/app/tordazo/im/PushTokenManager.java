package app.tordazo.im;

import android.text.TextUtils;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMOfflinePushToken;

import common.app.core.log.Logger;

/**
 * Hands the device's push token to IM so messages reach the user while the app is closed. The
 * token can come before the IM login; it is kept and handed over on the next call after login
 * (IMLoginManager registers it again on each login).
 */
public class PushTokenManager {
    private static final String TAG = "PushTokenManager";
    /**
     * The IM console's id for the push certificate; none is configured, so 0.
     */
    private static final long PUSH_BUSINESS_ID = 0;

    private static PushTokenManager instance;

    private String pushToken;

    public static synchronized PushTokenManager getInstance() {
        if (instance == null) {
            instance = new PushTokenManager();
        }
        return instance;
    }

    /**
     * A null or empty token keeps the last one.
     */
    public void setPushToken(String token) {
        if (!TextUtils.isEmpty(token)) {
            pushToken = token;
        }
        if (TextUtils.isEmpty(pushToken) || TextUtils.isEmpty(TIMManager.getInstance().getLoginUser())) {
            return;
        }
        TIMManager.getInstance().setOfflinePushToken(new TIMOfflinePushToken(PUSH_BUSINESS_ID, pushToken), new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                Logger.error(TAG, "setOfflinePushToken failed, code = " + code + ", desc = " + desc);
            }

            @Override
            public void onSuccess() {
                Logger.info(TAG, "setOfflinePushToken success");
            }
        });
    }
}
