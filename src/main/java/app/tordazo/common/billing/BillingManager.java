/*
 * Runs a Google Play in-app purchase through one shared BillingClient. startPurchase stores the
 * request and connects; onBillingSetupFinished queries the product's details, onSkuDetailsResponse
 * launches the purchase screen, and onPurchasesUpdated consumes each purchased item and hands it
 * to PurchaseCallback, which confirms the order with the server. Failures at each step go to
 * PayResultHelper, which answers the web page named by payKey with false. All callbacks read the
 * singleton's fields, so a new startPurchase replaces what later callbacks of an earlier purchase
 * see.
 */
package app.tordazo.common.billing;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import tordazo.app.base.AppContext;

public class BillingManager implements BillingClientStateListener, PurchasesUpdatedListener, SkuDetailsResponseListener {
    /**
     * Built once in the constructor, with pending purchases enabled and this object as the
     * purchase listener, then reused for every purchase.
     */
    private BillingClient billingClient;
    /**
     * Held weakly so the singleton does not keep a closed screen alive; if the activity is gone
     * when details arrive, no flow is launched and failure is reported.
     */
    private WeakReference<Activity> activityRef;
    private String userId;
    private String payKey;
    private String productId;
    private String orderNo;
    private static BillingManager instance;

    private BillingManager() {
        // Uses the application context, so the client can outlive any single screen.
        BillingClient.Builder builder = BillingClient.newBuilder(AppContext.get());
        builder.enablePendingPurchases();
        builder.setListener(this);
        billingClient = builder.build();
    }

    public static BillingManager getInstance() {
        if (instance == null) {
            synchronized (BillingManager.class) {
                // Repeats the outer check under the class lock so a thread that waited on the lock
                // does not build a second client.
                if (instance == null) {
                    instance = new BillingManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void onBillingServiceDisconnected() {
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
        // An error is reported unless the last launched billing flow succeeded
        boolean success = false;
        try {
            // A non-OK code or a null list launches nothing. Each returned entry whose id equals
            // productId launches a flow. If the code is OK but nothing matches, the finally block
            // reports failure with the query's own code.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                for (SkuDetails skuDetails : list) {
                    if (TextUtils.equals(skuDetails.getSku(), productId)) {
                        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                        builder.setSkuDetails(skuDetails);
                        BillingFlowParams payParams = builder.build();
                        Activity act = activityRef == null ? null : activityRef.get();
                        if (act != null) {
                            BillingResult r = billingClient.launchBillingFlow(act, payParams);
                            if (r.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                success = true;
                            } else {
                                success = false;
                            }
                        }
                    }
                }
            }
        } finally {
            if (!success) {
                PayResultHelper.handlePayError(payKey, billingResult.getResponseCode());
            }
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Only an OK code with a non-null list leads to consuming; a cancel or error goes to
        // handlePayError, which shows the cancel toast for USER_CANCELED.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase item : purchases) {
                // Only items whose getPurchaseState() is 1 (purchased) are consumed; others get no
                // JS callback from this method.
                if (item.getPurchaseState() == 1) {
                    ConsumeParams.Builder builder = ConsumeParams.newBuilder();
                    builder.setPurchaseToken(item.getPurchaseToken());
                    ConsumeParams consumeParams = builder.build();
                    // The stored orderNo is passed in PurchaseCallback's goodsId slot, and userId
                    // and payKey are copied as they stand at this moment.
                    billingClient.consumeAsync(consumeParams, new PurchaseCallback(userId, orderNo, item, payKey));
                }
            }
        } else {
            PayResultHelper.handlePayError(payKey, billingResult.getResponseCode());
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult r) {
        // A connected client with an empty productId is still reported as a failure, and no query
        // is made.
        if (r.getResponseCode() == BillingClient.BillingResponseCode.OK && !TextUtils.isEmpty(productId)) {
            ArrayList<String> list = new ArrayList<>();
            list.add(productId);
            SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
            builder.setSkusList(list);
            builder.setType(BillingClient.SkuType.INAPP);
            billingClient.querySkuDetailsAsync(builder.build(), this);
        } else {
            PayResultHelper.handlePayError(payKey, r.getResponseCode());
        }
    }

    /**
     * Example: startPurchase(act, "u1", "gem_100", "o9", "k1") connects, queries ["gem_100"], and
     * launches the flow on act for the matching details. Results reach the page through key "k1".
     */
    public void startPurchase(Activity activity, String userId, String productId, String orderNo, String payKey) {
        if (activityRef != null) {
            // Drops the previous screen's reference before storing the new one.
            activityRef.clear();
            activityRef = null;
        }
        activityRef = new WeakReference(activity);
        this.userId = userId;
        this.productId = productId;
        this.orderNo = orderNo;
        this.payKey = payKey;
        billingClient.startConnection(this);
    }
}
