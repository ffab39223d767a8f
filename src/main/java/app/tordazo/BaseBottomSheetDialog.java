/*
 * A bottom-sheet dialog base that gives the sheet a transparent background and hides the soft
 * keyboard before closing. Exceptions thrown by show, cancel and dismiss are printed rather than
 * passed on. Start and stop raise and lower the shared ActivityCounter, so a started sheet counts
 * as active. The keyboard helper is made on the first attachInputHelper call and reused. Until
 * then, closing skips hiding the keyboard.
 */
package app.tordazo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.tordazo.util.KeyboardHelper;
import tordazo.app.base.AppContext;
import tordazo.app.base.util.DensityUtil;
import tordazo.app.base.util.ToastUtil;

public class BaseBottomSheetDialog extends BottomSheetDialog {

    private KeyboardHelper inputHelper;

    public BaseBottomSheetDialog(@NonNull Context context) {
        this(context, R.style.public_bottom_sheet_dialog_without_dim);
    }

    public BaseBottomSheetDialog(@NonNull Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void cancel() {
        if (inputHelper != null) {
            // The focused view is read before super.cancel, while the dialog window still holds
            // the focus.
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

    private void makeSheetTransparent() {
        Window window = getWindow();

        if (window != null) {
            // design_bottom_sheet is the Material sheet's own container; clearing its background
            // lets the content's background show.
            window.findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the decrement in onStop, so each started sheet adds one to the counter until
        // it stops.
        ActivityCounter.getInstance().increment();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityCounter.getInstance().decrement();
    }

    @Override
    public void setContentView(@LayoutRes int layoutResId) {
        super.setContentView(layoutResId);
        // Each setContentView overload applies the transparency after placing the content, so
        // every way of setting content gets it.
        makeSheetTransparent();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        makeSheetTransparent();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        makeSheetTransparent();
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

        // Without a window nothing can take the keyboard. Debug builds show a toast, and other
        // builds just return.
        if (window == null) {
            if (AppContext.getInstance().isDebug()) {
                ToastUtil.showToast("showSoftInput window is null");
            }

            return;
        }


        if (inputHelper == null) {
            inputHelper = new KeyboardHelper();
        }

        // The helper is kept after this call, so a later cancel or dismiss can hide the keyboard
        // it showed.
        inputHelper.showKeyboard(window, et);
    }

    /**
     * contentView must already sit inside the sheet, because its parent is passed to from.
     */
    protected void setupBottomSheet(Context context, View contentView) {
        View view = (View) contentView.getParent();
        final BottomSheetBehavior behavior = BottomSheetBehavior.from(view);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        // The peek height equals the full screen height, so even the collapsed state shows as much
        // of the sheet as fits on screen.
        behavior.setPeekHeight(DensityUtil.getScreenHeight(context));
        behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Keep the sheet expanded instead of letting it be dragged
                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
    }
}
