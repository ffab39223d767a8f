/*
 * Bottom sheet that offers a fixed set of share targets for one opus and hands the chosen one to
 * ShareHelper. The constructor builds the view, attaches an OpusShareAdapter with the dialog as
 * its listener, and fills it. setOpus stores the opus to share. A tap calls onShare, which passes
 * the target name and that opus to ShareHelper.shareSong and then closes the sheet.
 */
package app.tordazo.opus.base;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.BaseBottomSheetDialog;
import app.tordazo.R;
import app.tordazo.opus.manager.OpusItem;
import app.tordazo.util.ShareHelper;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog2 extends BaseBottomSheetDialog implements OpusShareAdapter.ShareListener {

    //data
    private OpusItem opus;

    private RecyclerView recycler;
    private OpusShareAdapter adapter;

    public ShareDialog2(Context context) {
        super(context);
        setContentView(R.layout.opus_share_dialog);
        recycler = findViewById(R.id.opus_share_dialog_recycler);
        adapter = new OpusShareAdapter(this);
        recycler.setAdapter(adapter);
        populateItems();
    }

    /**
     * The rows appear in the order they are added, and the first argument of each entry is the
     * name that onShare receives.
     */
    private void populateItems() {
        List<ShareItem> shareIcons = new ArrayList<>();
        shareIcons.add(new ShareItem("Facebook", R.drawable.share_facebook, R.string.share_facebook));
        shareIcons.add(new ShareItem("Line", R.drawable.share_line, R.string.share_line));
        shareIcons.add(new ShareItem("Wechat", R.drawable.share_wechat, R.string.share_wechat));
        shareIcons.add(new ShareItem("WechatMoments", R.drawable.share_wechat_moments, R.string.share_wechat_moments));
        shareIcons.add(new ShareItem("Link", R.drawable.share_link, R.string.share_link));
        shareIcons.add(new ShareItem("IM", R.drawable.share_im, R.string.share_im));
        adapter.setItems(shareIcons);
    }

    /**
     * Returns this so the call can be chained after the constructor. opus starts null and is
     * passed to ShareHelper as is, so it should be set before any tap.
     */
    public ShareDialog2 setOpus(OpusItem opus) {
        this.opus = opus;
        return this;
    }

    @Override
    public void onShare(String name) {
        ShareHelper.shareSong(getContext(), name, opus);
        dismiss();
    }
}
