/*
 * When onShare is called with a channel, passes the text set through the chaining setText to
 * ShareHelper.shareUrl with the dialog's context, then dismisses the dialog.
 */
package app.tordazo.common.webview.dialog;

import android.content.Context;

import app.tordazo.opus.base.ShareDialog2;
import app.tordazo.util.ShareHelper;

public class TextDialog extends ShareDialog2 {

    private String text;

    public TextDialog(Context context) {
        super(context);
    }

    public TextDialog setText(String text) {
        this.text = text;
        return this;
    }

    @Override
    public void onShare(String share_media) {
        ShareHelper.shareUrl(getContext(), share_media, text);
        dismiss();
    }
}
