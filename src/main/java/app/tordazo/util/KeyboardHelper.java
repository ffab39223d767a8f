/*
 * Remembers whether it has shown the soft keyboard and hides it only after that. showKeyboard sets
 * the window to keep the keyboard visible and resize around it, focuses the view if it is an
 * EditText, then opens the keyboard.
 */
package app.tordazo.util;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import tordazo.app.base.util.KeyboardUtil;

public class KeyboardHelper {

  private boolean keyboardShown;

  public void hideKeyboard(View view) {
    if (keyboardShown) {
      KeyboardUtil.hideKeyboard(view);
    }
  }

  public void showKeyboard(Window window, View inputView) {
    keyboardShown = true;

    window.setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    if (inputView instanceof EditText) {
      inputView.setFocusable(true);
      inputView.requestFocus();
    }
    KeyboardUtil.showKeyboard(inputView);
  }
}
