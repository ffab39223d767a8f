package app.tordazo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.tordazo.login.WeChatLogin;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * The screen WeChat opens to answer a request of this app (the SDK looks it up by this name in
 * the app's package). It hands the intent to WeChatLogin, which reads it back through this
 * handler, and closes at once.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeChatLogin.instance.handleWxIntent(this, getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        WeChatLogin.instance.handleWxIntent(this, intent);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    /**
     * Only an authorization answer belongs to the login; answers to other requests (a share)
     * just close this screen.
     */
    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            WeChatLogin.instance.onWxResponse(resp);
        }
        finish();
    }
}
