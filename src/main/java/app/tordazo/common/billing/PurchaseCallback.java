/*
 * Finishes a consumed purchase: after Play confirms the consume, it reports the order to the
 * server through ApiClient.finishPayOrder and answers the web page named by payKey with the
 * result.
 */
package app.tordazo.common.billing;

import app.tordazo.R;
import app.tordazo.api.ApiClient;
import app.tordazo.common.webview.WebViewUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.ToastUtil;

import java.util.ArrayList;

public class PurchaseCallback implements ConsumeResponseListener {
    private String userId;
    private String goodsId;
    private Purchase purchase;
    private String payKey;

    /**
     * goodsId receives the order number that BillingManager stored in startPurchase.
     */
    public PurchaseCallback(String userId, String goodsId, Purchase purchase, String payKey) {
        this.userId = userId;
        this.goodsId = goodsId;
        this.purchase = purchase;
        this.payKey = payKey;
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String s) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // Only the first product id of the purchase is sent to the server.
            ArrayList<String> products = purchase.getSkus();
            // A purchase with no product ids ends here, and the page gets no callback.
            if (products.isEmpty()) {
                return;
            }
            // Sends userId, the first product id, the purchase token Play passed to this listener,
            // goodsId and Play's order id.
            ApiClient.finishPayOrder(userId,
                    products.get(0),
                    s,
                    goodsId,
                    purchase.getOrderId(),
                    new BaseRequest.ResponseCallback() {

                        @Override
                        public void onSuccess(String responseText) {
                            // On success the toast is shown before the page is told true.
                            ToastUtil.showToast(R.string.me_pay_success);
                            WebViewUtils.sendJsCallback(payKey, true);
                        }

                        @Override
                        public void onError(int status, String message) {
                            // On error the page gets false, and the server's message is shown as
                            // the toast.
                            WebViewUtils.sendJsCallback(payKey, false);
                            ToastUtil.showToast(message);
                        }
                    });
        } else {
            // 支付失败
            PayResultHelper.handlePayError(payKey, billingResult.getResponseCode());
        }
    }
}
