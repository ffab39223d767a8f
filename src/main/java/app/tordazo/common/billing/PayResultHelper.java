/*
 * Reports a failed or cancelled payment: it first sends a false JS callback for payKey, then shows
 * a toast. A user cancel gets a fixed message; any other code is formatted into the failure text.
 */
package app.tordazo.common.billing;

import app.tordazo.R;
import app.tordazo.common.webview.WebViewUtils;

import com.android.billingclient.api.BillingClient;

import tordazo.app.base.util.ToastUtil;

import tordazo.app.base.AppContext;

public class PayResultHelper {
    public static void handlePayError(String payKey, int code) {
        WebViewUtils.sendJsCallback(payKey, false);
        if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
            ToastUtil.showToast(R.string.me_pay_cancel);
        } else {
            ToastUtil.showToast(AppContext.get().getString(R.string.me_pay_fail, code));
        }
    }
}
