/*
 * A plain dialog base with the same guards as the bottom-sheet base. It hides the soft keyboard
 * before cancel or dismiss and prints exceptions from show, cancel and dismiss instead of throwing
 * them. Its start and stop also move the shared ActivityCounter.
 */
package app.tordazo;

import android.content.Context;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AppCompatDialog;

import app.tordazo.util.KeyboardHelper;
import tordazo.app.base.AppContext;
import tordazo.app.base.util.ToastUtil;

public class BaseDialog extends AppCompatDialog {
    private KeyboardHelper inputHelper;

    public BaseDialog(@NonNull Context context) {
        // The one-argument form uses the translucent style and cancels on outside touches; the
        // themed form leaves outside touches at the dialog default.
        super(context, R.style.public_translucent_dialog_style);
        setCanceledOnTouchOutside(true);
    }

    public BaseDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void cancel() {
        if (inputHelper != null) {
            inputHelper.hideKeyboard(getCurrentFocus());
        }

        try {
            super.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        if (inputHelper != null) {
            inputHelper.hideKeyboard(getCurrentFocus());
        }

        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each started dialog adds one to the counter until its onStop takes it back off.
        ActivityCounter.getInstance().increment();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityCounter.getInstance().decrement();
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void attachInputHelper(View et) {
        Window window = getWindow();

        if (window == null) {
            if (AppContext.getInstance().isDebug()) {
                ToastUtil.showToast("showSoftInput window is null");
            }

            return;
        }


        if (inputHelper == null) {
            inputHelper = new KeyboardHelper();
        }

        // Built once and kept, so later cancel and dismiss calls can hide the keyboard this call
        // showed.
        inputHelper.showKeyboard(window, et);
    }
}
