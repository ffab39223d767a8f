/*
 * Stand-in for PopWindowUtil of Tencent's chat UI kit TUIKit (com.tencent.qcloud.tim.uikit), a
 * source module that no reachable registry serves. It works for real: it shows a dialog that spans
 * the screen's width at its bottom edge, into which our code then sets its own content view.
 */
package com.tencent.qcloud.tim.uikit.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Pop-up helpers.
 */
public class PopWindowUtil {

    /**
     * Shows and returns an empty dialog, cancelled by a tap outside it, whose window is full width
     * at the bottom of the screen with a clear background. The caller sets its content view.
     */
    public static AlertDialog buildFullScreenDialog(Activity activity) {
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        return dialog;
    }
}
