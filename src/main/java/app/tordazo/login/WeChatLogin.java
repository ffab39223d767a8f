/*
 * Runs WeChat OAuth login through the OpenSDK. register creates the IWXAPI, and requestLogin and
 * handleWxIntent use it, so register must run first. requestLogin sends an auth request tagged
 * with a timestamped state and stores its callback under that state in a shared map. The entry
 * activity passes replies to handleWxIntent, and the SDK delivers them to onWxResponse, which
 * matches the state to the waiting callback. On success the returned code is exchanged through
 * ApiClient for an open id and access token.
 */
package app.tordazo.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.tordazo.AppConfig;
import app.tordazo.api.ApiClient;
import app.tordazo.wxapi.WXEntryActivity;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import tordazo.app.base.okhttp.BaseRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信登录管理类
 */
public class WeChatLogin {
    /**
     * The single shared instance that holds the API handle and the pending callback map.
     */
    public static WeChatLogin instance = new WeChatLogin();

    private IWXAPI wxApi;
    // 以授权请求的 state 为键保存回调
    private HashMap<String, LoginCallback> pendingCallbacks = new HashMap<>();

    public void requestLogin(LoginCallback callback) {
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The state is "app_wx_login_" followed by the current milliseconds, and it keys the
        // callback stored below.
        req.state = "app_wx_login_" + System.currentTimeMillis();
        wxApi.sendReq(req);
        // The callback is stored after sendReq. The reply arrives later, in onWxResponse.
        pendingCallbacks.put(req.state, callback);
    }

    // 获取IWXAPI
    public IWXAPI getApi() {
        return wxApi;
    }

    public void handleWxIntent(WXEntryActivity activity, Intent intent) {
        wxApi.handleIntent(intent, activity);
    }

    /**
     * 处理微信返回的回调结果
     */
    public void onWxResponse(BaseResp resp) {
        // The cast expects every response passed here to be an auth response.
        SendAuth.Resp authResp = (SendAuth.Resp) resp;
        final String key = authResp.state;
        // When the state is unknown or maps to null, the method walks the pending entries, calls
        // onFail(null) on each, then clears the map and returns.
        if (!pendingCallbacks.containsKey(key)
                || pendingCallbacks.get(key) == null) {
            for (Map.Entry<String, LoginCallback> entry : pendingCallbacks.entrySet()) {
                LoginCallback callback = entry.getValue();
                callback.onFail(null);
            }
            pendingCallbacks.clear();
            return;
        }
        final LoginCallback callback = pendingCallbacks.get(key);
        // ERR_OK exchanges the code for a token. User cancel and auth denied both call onCancel,
        // and any other code calls onFail(null).
        switch (authResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                String code = authResp.code;
                ApiClient.getWeixinToken(AppConfig.wechatAppId, AppConfig.wechatAppSecret, code, new BaseRequest.ResponseCallback() {
                    @Override
                    public void onSuccess(String data) {
                        try {
                            JSONObject json = new JSONObject(data);
                            // If any of the four keys is missing, getString throws and the caller
                            // receives onFail(null). Only the open id and access token are passed
                            // on.
                            String openId = json.getString("openid");
                            String accessToken = json.getString("access_token");
                            String refreshToken = json.getString("refresh_token");
                            String scope = json.getString("scope");
                            callback.onSuccess(openId, accessToken);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onFail(null);
                        }
                    }

                    @Override
                    public void onError(int errCode, String msg) {
                        // Network or server errors pass their message to onFail.
                        callback.onFail(msg);
                    }
                });
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                callback.onCancel();
                break;
            default:
                callback.onFail(null);
                break;
        }
        // The entry is removed right after dispatch, before the asynchronous token exchange
        // completes. The anonymous callback above keeps its own reference to the caller.
        pendingCallbacks.remove(key);
    }

    /**
     * 注册微信 API，收到微信刷新广播时重新注册
     */
    public void register(Context context) {
        // The app id is registered with the SDK right away.
        wxApi = WXAPIFactory.createWXAPI(context, AppConfig.wechatAppId, true);
        wxApi.registerApp(AppConfig.wechatAppId);
        // The receiver registers the app id again each time the refresh broadcast arrives. Every
        // call to register adds another receiver.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                wxApi.registerApp(AppConfig.wechatAppId);
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    /**
     * The result of a login request: success with the open id and access token, failure with a
     * message that is null for parse, unknown-state and unexpected-code failures, or cancel when
     * the user cancels or denies.
     */
    public interface LoginCallback {
        void onSuccess(String openId, String accessToken);

        void onFail(String errMsg);

        void onCancel();
    }
}
