/*
 * When onShare is called with a channel, hands the ShareInfo stored by setInfo, the channel and
 * the dialog's context to ShareHelper.share, then dismisses; setInfo returns this so it chains
 * after the constructor.
 */
package app.tordazo.common.webview.dialog;

import android.content.Context;

import app.tordazo.common.webview.share.ShareInfo;
import app.tordazo.util.ShareHelper;

public class WebShareDialog extends app.tordazo.opus.base.ShareDialog2 {

    private ShareInfo info;

    public WebShareDialog(Context context) {
        super(context);
    }

    public WebShareDialog setInfo(ShareInfo info) {
        this.info = info;
        return this;
    }

    @Override
    public void onShare(String channel) {
        ShareHelper.share(getContext(), channel, info);
        dismiss();
    }
}
