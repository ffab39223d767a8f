/*
 * Shows a short toast from a string resource or from text, called from any thread. On the main
 * thread it shows at once. Otherwise the work goes to AppContext's runOnUiThread. Any exception
 * from building or showing the toast is printed and swallowed.
 */
package tordazo.app.base.util;

import android.os.Looper;
import android.widget.Toast;

import tordazo.app.base.AppContext;

public class ToastUtil {

    private static void showToastResource(final int resid) {
        try {
            Toast.makeText(AppContext.getInstance(), resid, Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void showToastText(final String text) {
        try {
            Toast.makeText(AppContext.getInstance(), text, Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void showToast(final int resid) {
        // Only the main Looper counts. A background thread that has its own Looper is still routed
        // to the UI thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showToastResource(resid);
        } else {
            AppContext.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToastResource(resid);
                }
            });
        }
    }

    public static void showToast(final String text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showToastText(text);
        } else {
            AppContext.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToastText(text);
                }
            });
        }
    }
}
