/*
 * Places a URI or a piece of plain text on the system clipboard as the primary clip. It uses
 * AppContext's context and the fixed clip label "tordazo".
 */
package tordazo.app.base.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;

import tordazo.app.base.AppContext;

public class ClipboardUtil {

    //拷贝文件
    public static void copyUri(Uri file) {
        ClipboardManager clip = (ClipboardManager) AppContext.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        // The content resolver lets ClipData find the MIME type of the URI.
        ClipData data = ClipData.newUri(AppContext.getInstance().getContentResolver(), "tordazo", file);
        clip.setPrimaryClip(data);
    }

    //拷贝文字
    public static void copyText(String label) {
        ClipboardManager clip = (ClipboardManager) AppContext.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        // The label parameter holds the text to copy. The clip's own label is fixed.
        ClipData data = ClipData.newPlainText("tordazo", label);
        clip.setPrimaryClip(data);
    }
}
