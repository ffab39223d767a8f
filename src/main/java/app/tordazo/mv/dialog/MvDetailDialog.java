package app.tordazo.mv.dialog;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.BaseBottomSheetDialog;
import app.tordazo.R;
import app.tordazo.main.FeedItem;
import app.tordazo.opus.base.OpusShareAdapter;
import app.tordazo.opus.base.ShareItem;
import app.tordazo.util.ShareHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet listing share targets for one MV feed item; a tap shares through ShareHelper and
 * then closes the sheet.
 */
public class MvDetailDialog extends BaseBottomSheetDialog implements OpusShareAdapter.ShareListener {

    private FeedItem feedItem;

    public MvDetailDialog(Context context) {
        super(context);
        setContentView(R.layout.opus_share_dialog);
        RecyclerView recycler = findViewById(R.id.opus_share_dialog_recycler);
        OpusShareAdapter adapter = new OpusShareAdapter(this);
        recycler.setAdapter(adapter);
        // Each name is the platform key handed to ShareHelper.shareMusicVideo.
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
     * Must be called before a tap; it returns this so calls can be chained.
     */
    public MvDetailDialog setFeedItem(FeedItem feedItem) {
        this.feedItem = feedItem;
        return this;
    }

    @Override
    public void onShare(String name) {
        ShareHelper.shareMusicVideo(getContext(), name, feedItem);
        dismiss();
    }
}
