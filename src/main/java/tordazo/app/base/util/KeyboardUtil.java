package tordazo.app.base.util;

import android.content.Context;
import android.os.ResultReceiver;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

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
}
