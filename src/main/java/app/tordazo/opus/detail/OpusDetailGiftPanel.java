/*
 * Adapts the shared gift dialog to a work's detail page. It hides the recipient list and reports
 * the target user id where the dialog expects a room id. A chosen gift is handed to a
 * GiftSelectListener instead of being sent by the dialog.
 */
package app.tordazo.opus.detail;

import android.content.Context;
import android.view.View;

import app.tordazo.ksong.bean.GiftItem;
import app.tordazo.ksong.bean.MicSeat;
import app.tordazo.ksong.dialog.GiftDialog;
import app.tordazo.model.BaseUserInfo;
import app.tordazo.user.UserManager;

import java.util.List;

public class OpusDetailGiftPanel extends GiftDialog {

    private GiftSelectListener listener;
    private long targetUserId;

    public OpusDetailGiftPanel(Context context) {
        super(context);
        giftUserLayout.setVisibility(View.GONE);
    }

    /**
     * Returns the target user id, boxed to Long, in the slot the dialog uses for a room id.
     */
    @Override
    protected Long getRoomId() {
        return targetUserId;
    }

    /**
     * Forwards only the first recipient; with no listener set, the selection is dropped.
     */
    @Override
    protected void sendGifts(List<BaseUserInfo> userInfos, GiftItem giftItem, int quantity, Long roomId) {
        if (listener != null) {
            listener.onGiftSelected(userInfos.get(0), giftItem, quantity, roomId);
        }
    }

    public OpusDetailGiftPanel setListener(GiftSelectListener listener) {
        this.listener = listener;
        return this;
    }

    public OpusDetailGiftPanel setTargetUserId(long targetUserId) {
        this.targetUserId = targetUserId;
        return this;
    }

    /**
     * Adds the user as a recipient entry at index 0. This is skipped when no one is logged in (uid
     * 0) or when the user is the current user.
     */
    public OpusDetailGiftPanel sendGift(BaseUserInfo userInfo) {
        long myUid = UserManager.getInstance().getUid();
        if (0L != myUid && myUid != userInfo.userId) {
            MicSeat micSeat = new MicSeat();
            micSeat.user = userInfo;
            micSeat.index = 0;
            micSeat.muted = true;
            userAdapter.insertItem(0, micSeat);
        }
        return this;
    }

    @Override
    protected boolean isShowSendItem() {
        return false;
    }

    public interface GiftSelectListener {

        void onGiftSelected(BaseUserInfo userInfo, GiftItem giftItem, int quantity, Long roomId);
    }
}
