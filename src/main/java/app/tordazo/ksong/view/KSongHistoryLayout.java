/*
 * Implements a slide-in panel that shows the user's diamond balance, a button to open or enter a
 * room, and a horizontal list of channels. Inflation from XML calls onFinishInflate, which finds
 * the child views and wires the clicks. The constructor has already computed the card width and
 * loaded the in and out animations. bindInfo must run after inflation: it fills the header and
 * calls refreshList, which sorts family channels first and hands them to a new HistoryAdapter.
 * showWithAnimation and hideWithAnimation toggle the panel, and the out animation's end listener
 * is what finally sets it to GONE.
 */
package app.tordazo.ksong.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.R;
import app.tordazo.api.ApiClient;
import app.tordazo.common.webview.WebViewActivity;
import app.tordazo.ksong.KSongActivity;
import app.tordazo.ksong.bean.ChannelBalance;
import app.tordazo.ksong.bean.ChannelInfo;
import app.tordazo.ksong.dialog.OpenRoomDialog;
import app.tordazo.opus.detail.OpenVipDialog;
import app.tordazo.user.UserManager;

import tordazo.app.base.AppContext;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.recyclerview.LoadMoreAdapter;
import tordazo.app.base.util.ToastUtil;

import java.util.Collections;

public class KSongHistoryLayout extends FrameLayout implements View.OnClickListener {
    private View historyView;
    private View menuView;
    private RecyclerView centerList;
    private View emptyLayout;
    private TextView diamondText;
    private TextView openRoomText;
    private View enterRoomView;

    private Animation inAnimation;
    private Animation outAnimation;
    /**
     * Width of each channel card, chosen so that three cards fit across the screen after the
     * margins and spacing; set once in initLayout.
     */
    private int itemWidth;
    private HistoryAdapter adapter;
    /**
     * Last data passed to bindInfo; refreshList reads and sorts its channel list in place.
     */
    private ChannelBalance info;

    public KSongHistoryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    /**
     * Asks the server whether a room may be opened; both outcomes that lead to opening show the
     * same confirm dialog with no price.
     */
    private void requestOpenRoom() {
        ApiClient.checkChannelPurchase(new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String msg) {
                showConfirmDialog(null);
            }

            @Override
            public void onError(int code, String msg) {
                // Error code -200005 is handled exactly like success, -200004 shows the VIP dialog
                // with the server's message, and any other code is only toasted.
                switch (code) {
                    case -200005:
                        showConfirmDialog(null);
                        break;
                    case -200004:
                        OpenVipDialog dialog = new OpenVipDialog(getContext());
                        dialog.setMessage(msg);
                        dialog.show();
                        break;
                    default:
                        ToastUtil.showToast(msg);
                        break;
                }
            }
        });
    }

    private void initLayout() {
        Resources res = getResources();
        // Example: with a 1080 px wide screen, a 30 px margin and a 15 px room space, the width is
        // (1080 - 60 - 30 - 60) / 3 = 310 px.
        itemWidth = (res.getDisplayMetrics().widthPixels
                - res.getDimensionPixelOffset(R.dimen.ksong_history_margin) * 2
                - res.getDimensionPixelOffset(R.dimen.ksong_history_room_space) * 2 - 60) / 3;
        inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_down_in);
        outAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_down_out);
        // Visibility drops to GONE only when the out animation ends, so isPanelShowing still
        // returns true while the panel is sliding away.
        outAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(GONE);
                clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Both callers in this class pass null for the price; confirming hides the panel and starts a
     * room with no channel id.
     */
    private void showConfirmDialog(String price) {
        OpenRoomDialog dialog = new OpenRoomDialog(getContext());
        dialog.setMessage(price);
        dialog.setCallback(() -> {
            hideWithAnimation();
            KSongActivity.startRoom(getContext(), null);
        });
        dialog.show();
    }

    /**
     * Shows either the list and menu or the empty layout, and on empty returns before an adapter
     * is created.
     */
    private void refreshList() {
        centerList.removeAllViews();
        boolean empty = info.channels == null || info.channels.isEmpty();
        menuView.setVisibility(empty ? GONE : VISIBLE);
        centerList.setVisibility(empty ? GONE : VISIBLE);
        emptyLayout.setVisibility(empty ? VISIBLE : GONE);

        if (empty) {
            return;
        }
        adapter = new HistoryAdapter();
        centerList.setAdapter(adapter);
        // Collections.sort is stable, so family channels move to the front and every group keeps
        // its server order.
        Collections.sort(info.channels, (o1, o2) -> {
            if (o1.isMyFamily && !o2.isMyFamily) {
                return -1;
            } else if (!o1.isMyFamily && o2.isMyFamily) {
                return 1;
            }
            return 0;
        });
        adapter.setItems(info.channels);
    }

    public void hideWithAnimation() {
        // Only the inner history view is animated; the outer frame keeps its visibility until the
        // listener set in initLayout runs.
        historyView.startAnimation(outAnimation);
    }

    public boolean isPanelShowing() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Requires onFinishInflate to have run, because it writes straight into the found views;
     * returns this so that showWithAnimation can be chained.
     */
    public KSongHistoryLayout bindInfo(ChannelBalance info) {
        this.info = info;
        diamondText.setText(getContext().getString(R.string.ksong_user_diamond_format, this.info.balance));
        openRoomText.setVisibility(this.info.hasOwnChannel ? View.GONE : View.VISIBLE);
        openRoomText.setText(R.string.ksong_open_room_money);
        enterRoomView.setVisibility(this.info.hasOwnChannel ? View.VISIBLE : View.GONE);
        refreshList();
        return this;
    }

    public void showWithAnimation() {
        // The frame is made visible first, otherwise the in animation would run on a hidden view.
        setVisibility(VISIBLE);
        historyView.startAnimation(inAnimation);
    }

    @Override
    public void onClick(View view) {
        // Every branch that leaves this panel hides it first, while opening a room keeps the panel
        // up until the dialog is confirmed.
        switch (view.getId()) {
            case R.id.history_diamond:
                hideWithAnimation();
                WebViewActivity.open(view.getContext(), AppContext.getInstance().getString(R.string.me_content_text_wallet),
                        ApiClient.getWalletUrl());
                break;
            case R.id.history_open_room:
                requestOpenRoom();
                break;
            case R.id.history_enter_room:
                hideWithAnimation();
                KSongActivity.startRoom(view.getContext(), null);
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        diamondText = findViewById(R.id.history_diamond);
        diamondText.setOnClickListener(this);
        openRoomText = findViewById(R.id.history_open_room);
        openRoomText.setOnClickListener(this);
        enterRoomView = findViewById(R.id.history_enter_room);
        enterRoomView.setOnClickListener(this);
        historyView = findViewById(R.id.ksong_history_view);
        menuView = findViewById(R.id.history_menu);
        centerList = findViewById(R.id.history_center);
        centerList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        centerList.setLayoutManager(linearLayoutManager);
        centerList.setItemAnimator(new DefaultItemAnimator());
        emptyLayout = findViewById(R.id.history_empty_layout);
        // A tap on the frame outside the child views closes the panel.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideWithAnimation();
            }
        });
    }

    /**
     * Created anew on every refreshList, so the user id captured below is re-read each time the
     * data changes.
     */
    private class HistoryAdapter extends LoadMoreAdapter<ChannelInfo> {
        private long myUserId = UserManager.getInstance().getUid();

        @Override
        protected RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ksong_history_item, parent, false);
            return new HistoryViewHolder(view);
        }

        @Override
        protected void onBindItem(RecyclerView.ViewHolder holder, final int position) {
            final HistoryViewHolder historyHolder = (HistoryViewHolder) holder;
            ChannelInfo channelInfo = (ChannelInfo) getItem(position);
            // 修正宽度
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) historyHolder.itemView.getLayoutParams();
            layoutParams.width = itemWidth;
            // Holders are recycled, so every other position restores the margin it was inflated
            // with; otherwise a card that was once last would keep the end spacing.
            if (position == getItemCount() - 1) {
                layoutParams.rightMargin = historyHolder.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.ksong_history_room_space);
            } else {
                layoutParams.rightMargin = historyHolder.defaultRightMargin;
            }
            historyHolder.itemView.setLayoutParams(layoutParams);

            historyHolder.locationIcon.setVisibility(channelInfo.isMyFamily ? View.GONE : View.VISIBLE);
            historyHolder.familyLabel.setVisibility(channelInfo.isMyFamily ? View.VISIBLE : View.GONE);
            // A family channel whose owner is the current user reads "my family"; other family
            // channels read "member family".
            historyHolder.familyLabel.setText(channelInfo.isMyFamily && channelInfo.owner.userId == myUserId
                    ? R.string.ksong_history_my_family : R.string.ksong_history_member_family);
            historyHolder.roomName.setText(channelInfo.name);
            historyHolder.peopleCount.setText(String.valueOf(channelInfo.onlineUsers));
            // A shortId of 0 falls back to the full id, so shortId 0 with id 123456 shows
            // "123456".
            historyHolder.roomId.setText(String.valueOf(channelInfo.shortId == 0 ? channelInfo.id : channelInfo.shortId));
        }

        private class HistoryViewHolder extends ItemHolder {
            private View locationIcon;
            private int defaultRightMargin;
            /**
             * 房间id
             */
            private TextView roomId;

            /**
             * 房间名
             */
            private TextView roomName;

            /**
             * 家族标签
             */
            private TextView familyLabel;

            /**
             * 在线人数
             */
            private TextView peopleCount;

            public HistoryViewHolder(View itemView) {
                super(itemView);
                // Captured before any binding changes the margin, so onBindItem can restore it on
                // recycled holders.
                defaultRightMargin = ((RecyclerView.LayoutParams) itemView.getLayoutParams()).rightMargin;
                locationIcon = itemView.findViewById(R.id.location_icon);
                familyLabel = itemView.findViewById(R.id.my_family);
                roomName = itemView.findViewById(R.id.room_name);
                peopleCount = itemView.findViewById(R.id.people_number);
                roomId = itemView.findViewById(R.id.room_id);
                itemView.setOnClickListener(this);
            }

            @Override
            protected void onItemClick(View v, int position) {
                super.onItemClick(v, position);
                hideWithAnimation();
                ChannelInfo channelInfo = (ChannelInfo) getItem(position);
                KSongActivity.startRoom(v.getContext(), channelInfo.id);
            }
        }
    }
}
