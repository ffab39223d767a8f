/*
 * Static helpers: openVipPage shows the VIP URL from ApiClient in the in-app web view under a
 * localized title, and logout passes null to UserManager.refreshUserInfo.
 */
package app.tordazo.vip;

import android.content.Context;

import app.tordazo.R;
import app.tordazo.api.ApiClient;
import app.tordazo.common.webview.WebViewActivity;
import app.tordazo.user.UserManager;

public class VipHelper {

    public static void openVipPage(Context context) {
        String title = context.getString(R.string.me_content_text_vip);
        String url = ApiClient.getVipUrl();
        WebViewActivity.open(context, title, url);
    }

    public static void logout() {
        UserManager.getInstance().refreshUserInfo(null);
    }
}
