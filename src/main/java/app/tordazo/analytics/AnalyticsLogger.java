/*
 * Static helpers that send Firebase Analytics events for login, sharing and content selection.
 * Each call builds a fresh Bundle of standard Firebase parameters and logs it through the
 * FirebaseAnalytics instance of the application context, so callers need no Context of their own.
 */
package app.tordazo.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import tordazo.app.base.AppContext;

public class AnalyticsLogger {

    public static void logLogin(String method) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.METHOD, method);
        FirebaseAnalytics.getInstance(AppContext.getContext()).logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
    }

    public static void logShare(String method, String contentType, String itemId) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.METHOD, method);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        FirebaseAnalytics.getInstance(AppContext.getContext()).logEvent(FirebaseAnalytics.Event.SHARE, bundle);
    }

    /**
     * Sends the item's type and id under the standard content-type and item-id keys, the same two
     * that logShare sends along with its method.
     */
    public static void logSelectContent(String type, String objectId) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type);
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, objectId);
        FirebaseAnalytics.getInstance(AppContext.getContext()).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }


}
