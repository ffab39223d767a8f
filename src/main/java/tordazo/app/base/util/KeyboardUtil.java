package tordazo.app.base.util;

import android.app.Activity;
import android.content.Context;
import android.os.ResultReceiver;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import tordazo.app.base.kpswitch.PanelContainer;

public class KeyboardUtil {
    /**
     * Hide keyboard
     *
     * @param view ：current window focus view
     */
    public static void hideKeyboard(View view) {
        hideSoftInput(view, null);
    }

    /**
     * Focuses the view and shows the keyboard for it.
     */
    public static void showKeyboard(View view) {
        if (view != null) {
            view.requestFocus();
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /**
     * Returns false for a null view or when no input method service exists. Otherwise it returns
     * the manager's result, with flags 0.
     */
    public static boolean hideSoftInput(View view, ResultReceiver resultReceiver){
        if(view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                return imm.hideSoftInputFromWindow(view.getWindowToken(), 0, resultReceiver);
            }
        }
        return false;
    }

    /**
     * Readies a keyboard panel on the activity's screen: the window is set to resize for the
     * keyboard, which the screen's KPSwitchRootRelativeLayout needs to see it come and go, and the
     * panel takes the last keyboard height saved on any screen.
     */
    public static void attach(Activity activity, PanelContainer panel) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        panel.refresh();
    }
}
