/*
 * Bottom-sheet gift panel: the host fills the receiver list through setSingleUser or setUsers, the
 * two pager tabs show gift lists, and a popup offers preset counts. Each show() first paints the
 * wallet and catalog data held locally, then requests fresh copies and repaints only the parts
 * that changed. Gift picks arrive through onGiftSelected and receiver picks through
 * onSelectionChanged, and the send button is enabled only while both exist. Pressing send drops
 * the current user from the receivers and passes receivers, gift, count and room id to sendGifts,
 * which subclasses can replace along with getRoomId and isShowSendItem.
 */
package app.tordazo.ksong.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.R;
import app.tordazo.BaseBottomSheetDialog;
import app.tordazo.api.ApiClient;
import app.tordazo.common.webview.WebViewActivity;
import app.tordazo.ksong.KSongHelper;
import app.tordazo.ksong.KSongPacketSendActivity;
import app.tordazo.ksong.adapter.GiftAdapter;
import app.tordazo.ksong.adapter.GiftPagerAdapter;
import app.tordazo.ksong.adapter.UserSelectAdapter;
import app.tordazo.ksong.bean.GiftCatalog;
import app.tordazo.ksong.bean.GiftItem;
import app.tordazo.ksong.bean.MicSeat;
import app.tordazo.ksong.bean.RoomMember;
import app.tordazo.ksong.display.KSongManager;
import app.tordazo.ksong.service.KSongProxy;
import app.tordazo.model.BaseUserInfo;
import app.tordazo.user.UserInfo;
import app.tordazo.user.UserManager;

import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.shizhefei.view.viewpager.SViewPager;

import tordazo.app.base.AppContext;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class GiftDialog extends BaseBottomSheetDialog
        implements View.OnClickListener, UserSelectAdapter.SelectionListener, GiftAdapter.GiftSelectListener {
    protected UserSelectAdapter userAdapter;
    protected View giftUserLayout;
    private RecyclerView usersRecycler;
    private View numberLayout;
    private TextView numberText;
    private View arrowView;
    private PopupWindow popupWindow;
    private ViewGroup numberListView;
    /**
     * Window position of the count button, measured on the first popup open and reused for every
     * later open.
     */
    private int[] windowLocation;
    private int numberListXOffset;
    private int numberListYOffset;
    private View sendButton;
    private TextView diamondText;
    private TextView coinText;
    /**
     * Total height of the count list, item height times entry count, used to place the popup above
     * the button.
     */
    private int contentHeight;
    private GiftPagerAdapter pagerAdapter;

    public GiftDialog(Context context) {
        super(context);

        View contentView = LayoutInflater.from(context).inflate(R.layout.ksong_gift_dialog, null);
        setContentView(contentView);

        setupBottomSheet(context, contentView);

        giftUserLayout = findViewById(R.id.gift_user_layout);
        findViewById(R.id.gift_select_all).setOnClickListener(this);

        usersRecycler = findViewById(R.id.gift_users_recycler);
        userAdapter = new UserSelectAdapter();
        userAdapter.setListener(this);
        usersRecycler.setAdapter(userAdapter);

        Indicator indicator = findViewById(R.id.gift_dialog_indicator);
        OnTransitionTextListener indicatorDecorator = new OnTransitionTextListener();
        indicatorDecorator.setColorId(context, R.color.ksong_right_menu_indicator_selected, R.color.ksong_right_menu_indicator_normal);
        indicator.setOnTransitionListener(indicatorDecorator);
        ColorBar indicatorDrawable = new ColorBar(
                context,
                context.getResources().getColor(R.color.ksong_right_menu_indicator_selected),
                context.getResources().getDimensionPixelOffset(R.dimen.ksong_right_menu_indicator_height));
        indicatorDrawable.setWidth(context.getResources().getDimensionPixelOffset(R.dimen.ksong_gift_indicator_width));
        indicator.setScrollBar(indicatorDrawable);
        SViewPager viewPager = findViewById(R.id.gift_dialog_pager);
        // Swiping is disabled, so tabs change only through the indicator.
        viewPager.setCanScroll(false);
        IndicatorViewPager indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
        // isShowSendItem is called here during construction, so a subclass override runs before
        // the subclass's own field initializers and must not depend on them.
        pagerAdapter = new GiftPagerAdapter(context, this, isShowSendItem());
        indicatorViewPager.setAdapter(pagerAdapter);

        numberLayout = findViewById(R.id.gift_number_layout);
        numberLayout.setOnClickListener(this);
        numberText = findViewById(R.id.gift_number);
        arrowView = findViewById(R.id.gift_arrow);
        sendButton = findViewById(R.id.gift_send);
        sendButton.setOnClickListener(this);
        findViewById(R.id.gift_user_money).setOnClickListener(this);

        // The count list is inflated once with no parent and reused as the popup content;
        // populateNumberList refills it.
        numberListView = (ViewGroup) LayoutInflater.from(context)
                .inflate(R.layout.ksong_gift_number_list_layout, null);
        numberListXOffset = context.getResources().getDimensionPixelOffset(R.dimen.ksong_gift_number_list_x_offset);
        numberListYOffset = context.getResources().getDimensionPixelOffset(R.dimen.ksong_gift_number_list_y_offset);

        diamondText = findViewById(R.id.gift_dialog_diamond_number);
        coinText = findViewById(R.id.gift_dialog_coin_number);
    }

    /**
     * Requests the catalog and, on success, reapplies only the sections that differ from
     * oldConfig; a null oldConfig means nothing was applied yet, so all three sections are
     * applied. Errors and cached results are ignored, leaving whatever getGiftInfo already showed.
     */
    private void observeGiftInfo(GiftCatalog oldConfig) {
        KSongManager.getInstance().loadPlaylist(new KSongManager.DataCallback<GiftCatalog>() {
            @Override
            public void onSuccess(GiftCatalog result) {
                if (oldConfig == null || !Objects.equals(oldConfig.giftList, result.giftList)) {
                    setFirstGifts(result.giftList);
                }
                if (oldConfig == null || !Objects.equals(oldConfig.giftPackage, result.giftPackage)) {
                    setSecondGifts(result.giftPackage);
                }
                if (oldConfig == null || !Objects.equals(oldConfig.numberLabels, result.numberLabels)) {
                    populateNumberList(result.numberLabels);
                }
            }

            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onCache(GiftCatalog result) {
            }
        });
    }

    /**
     * Builds the popup on first use. Being focusable and outside-touchable with a background set
     * lets a tap outside close it, and the dismiss listener turns the arrow back to 0 degrees to
     * undo the 180 degree turn made on opening.
     */
    private PopupWindow getNumberPopup() {
        if (popupWindow == null) {
            int width = AppContext.getContext().getResources()
                    .getDimensionPixelOffset(R.dimen.ksong_gift_number_list_width);
            popupWindow = new PopupWindow(numberListView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    arrowView.animate()
                            .rotation(0)
                            .start();
                }
            });
        }
        return popupWindow;
    }

    /**
     * Fetches fresh user info and shows its point value as diamonds plus its coin value; a failure
     * only shows the server message as a toast.
     */
    private void loadWallet() {
        UserManager.getInstance().refreshUserInfo(new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                UserInfo info = JSONUtil.fromJson(response, UserInfo.class);
                showWallet(info.point, info.coin);
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtil.showToast(msg);
            }
        });
    }

    /**
     * Fills pager tab 0; a null list leaves that page's current data untouched.
     */
    private void setFirstGifts(List<GiftItem> items) {
        if (items == null) {
            return;
        }
        pagerAdapter.setPageData(0, items);
    }

    /**
     * Same as setFirstGifts, for pager tab 1.
     */
    private void setSecondGifts(List<GiftItem> items) {
        if (items == null) {
            return;
        }
        pagerAdapter.setPageData(1, items);
    }

    /**
     * Rebuilds the count list from the label map. Keys are sorted ascending and each row is
     * inserted at index 0, so keys 1, 10 and 99 appear as 99, 10, 1 from top to bottom. The map
     * must hold at least one entry, since the smallest key becomes the default count.
     */
    private void populateNumberList(Map<Integer, String> numbers) {
        numberListView.removeAllViews();
        int height = 0;
        LayoutInflater inflater = LayoutInflater.from(numberListView.getContext());
        int itemHeight = AppContext.getContext().getResources()
                .getDimensionPixelOffset(R.dimen.ksong_gift_number_list_item_height);
        List<Integer> keys = new ArrayList<>(numbers.keySet());
        Collections.sort(keys);

        for (int key : keys) {
            String name = numbers.get(key);
            View item = inflater.inflate(R.layout.ksong_gift_number_list_item, numberListView, false);
            item.setTag(key);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's tag holds its integer key, so the chosen count is written as that
                    // number.
                    numberText.setText(String.valueOf(v.getTag()));
                    getNumberPopup().dismiss();
                }
            });
            ((TextView) item.findViewById(R.id.gift_number_item_num))
                    .setText(String.valueOf(key));
            ((TextView) item.findViewById(R.id.gift_number_item_name))
                    .setText(name);
            // Inserted at the top, so the largest count ends up first
            numberListView.addView(item, 0);
            height += itemHeight;
        }
        // For example three rows with an item height of 40 px give 120 px.
        contentHeight = height;
        // After the ascending sort, index 0 holds the smallest key.
        numberText.setText(String.valueOf(keys.get(0)));
    }

    private void refreshGifts() {
        // getGiftInfo paints the local copy first and returns it, so the network result is
        // compared against what is already on screen.
        observeGiftInfo(getGiftInfo());
    }

    /**
     * Shows the balance held locally at once, then asks the server for a fresh one; with no local
     * user info neither happens.
     */
    private void refreshUser() {
        BaseUserInfo userInfo = UserManager.getInstance().getUserBase();
        if (userInfo == null) {
            return;
        }
        showWallet(userInfo.point, userInfo.coin);
        loadWallet();
    }

    protected Long getRoomId() {
        return KSongProxy.getInstance().getRoomId();
    }

    /**
     * Overridable hook; the base hands everything to KSongHelper's request queue with a null last
     * argument.
     */
    protected void sendGifts(List<BaseUserInfo> userList, GiftItem selectedGift, int count, Long roomId) {
        KSongHelper.sendKSongRequestQueue(userList, selectedGift, count, roomId, null);
    }

    /**
     * Shows exactly one receiver, skipped when nobody is logged in (uid 0) or the target is the
     * current user; in that case the receiver list and its visibility are left as they were. The
     * seat gets muted set to true, the same flag setUsers sets for users that are already
     * selected.
     */
    public GiftDialog setSingleUser(RoomMember user) {
        long uid = UserManager.getInstance().getUid();
        if (0L != uid && user.userId != uid) {
            List<MicSeat> seats = new ArrayList<>();
            MicSeat seat = new MicSeat();
            seat.user = user;
            seat.index = 0;
            seat.muted = true;
            seats.add(seat);
            giftUserLayout.setVisibility(View.VISIBLE);
            userAdapter.setItems(seats);
        }
        return this;
    }

    /**
     * Rebuilds receivers in seat order, dropping null seats and the current user. Each seat keeps
     * its index in the input list, so [null, A, self, B] yields A at 1 and B at 3. Nothing changes
     * when no user is logged in.
     */
    public GiftDialog setUsers(List<RoomMember> seatUsers) {
        long uid = UserManager.getInstance().getUid();
        if (0L == uid) {
            return this;
        }
        Set<Long> selectedUserIds = userAdapter.getSelectedUserIds();
        List<MicSeat> seats = new ArrayList<>();
        for (int i = 0; i < seatUsers.size(); i++) {
            RoomMember info = seatUsers.get(i);
            if (info == null || info.userId == uid) {
                continue;
            }
            MicSeat seat = new MicSeat();
            seat.user = info;
            seat.index = i;
            // Taken from the adapter's current selected ids, so receivers chosen before a refresh
            // keep the flag.
            seat.muted = selectedUserIds.contains(info.userId);
            seats.add(seat);
        }
        giftUserLayout.setVisibility(seats.isEmpty() ? View.GONE : View.VISIBLE);
        userAdapter.setItems(seats);
        return this;
    }

    /**
     * Applies a copy of the locally held catalog right away and returns it; it is null when there
     * is none, and observeGiftInfo then applies every section.
     */
    public GiftCatalog getGiftInfo() {
        GiftCatalog config = KSongManager.getInstance().copyPlaylist();
        if (config != null) {
            setFirstGifts(config.giftList);
            setSecondGifts(config.giftPackage);
            populateNumberList(config.numberLabels);
        }
        return config;
    }

    public void showWallet(long diamond, long coin) {
        diamondText.setText(String.valueOf(diamond));
        coinText.setText(String.valueOf(coin));
    }

    @Override
    public void onGiftSelected(GiftItem gift) {
        pagerAdapter.setSelectedGift(gift);
        numberLayout.setVisibility(gift == null ? View.GONE : View.VISIBLE);
        // The arrow, and with it the count popup, shows only for a non-null gift whose type
        // KSongHelper.isNone accepts; for any other gift the count is forced back to 1.
        arrowView.setVisibility(gift == null || !KSongHelper.isNone(gift.type) ? View.GONE : View.VISIBLE);
        if (arrowView.getVisibility() == View.GONE) {
            numberText.setText(String.valueOf(1));
        }
        Set<Long> selectedUserIds = userAdapter.getSelectedUserIds();
        // Send needs both a gift and at least one selected receiver; onSelectionChanged applies
        // the same rule when the receivers change.
        sendButton.setEnabled(gift != null && !selectedUserIds.isEmpty());
    }

    @Override
    public void onSelectionChanged(Set<Long> selectedIds) {
        GiftItem gift = pagerAdapter.getSelectedGift();
        sendButton.setEnabled(gift != null && !selectedIds.isEmpty());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gift_number_layout:
                // A hidden arrow means the current gift allows only count 1, so the list stays
                // closed.
                if (arrowView.getVisibility() == View.GONE) {
                    return;
                }
                if (windowLocation == null) {
                    windowLocation = new int[2];
                    v.getLocationInWindow(windowLocation);
                }
                // The popup's y is the button's top minus the list height minus an offset: with y
                // 1500, height 120 and offset 10 it opens at 1370, its bottom 10 px above the
                // button.
                arrowView.animate()
                        .rotation(180)
                        .start();
                // Shows the number list above the number button
                getNumberPopup().showAtLocation(v, Gravity.NO_GRAVITY,
                        windowLocation[0] - numberListXOffset,
                        windowLocation[1] - contentHeight - numberListYOffset);
                break;
            case R.id.gift_select_all:
                // Toggles between selecting every receiver and clearing them all.
                if (userAdapter.isAllSelected()) {
                    userAdapter.clearSelection();
                } else {
                    userAdapter.selectAll();
                }
                break;
            case R.id.gift_send:
                // Each guard below stops silently: no gift, no receiver, nobody logged in, or no
                // room.
                GiftItem gift = pagerAdapter.getSelectedGift();
                if (gift == null) {
                    break;
                }
                Set<BaseUserInfo> users = userAdapter.getSelectedUsers();
                if (users.isEmpty()) {
                    break;
                }
                long uid = UserManager.getInstance().getUid();
                if (0L == uid) {
                    break;
                }
                Long roomId = getRoomId();
                if (roomId == null) {
                    break;
                }
                String text = numberText.getText().toString();
                // An empty count text falls back to 1; otherwise the shown count is parsed as an
                // integer.
                int value = TextUtils.isEmpty(text) ? 1 : Integer.parseInt(text);
                List<BaseUserInfo> receivers = new ArrayList<>();
                // The current user is dropped again here, and if only they were selected nothing
                // is sent.
                for (BaseUserInfo user : users) {
                    if (uid == user.userId) {
                        continue;
                    }
                    receivers.add(user);
                }
                if (receivers.isEmpty()) {
                    break;
                }
                sendGifts(receivers, gift, value, roomId);
                break;
            case R.id.gift_user_money:
                // Closes the sheet before opening the wallet page in a web view.
                dismiss();
                WebViewActivity.open(v.getContext(), AppContext.getContext()
                                .getString(R.string.me_content_text_wallet),
                        ApiClient.getWalletUrl());
                break;
        }
    }

    @Override
    public void onPacketClicked() {
        Long roomId = getRoomId();
        if (roomId == null) {
            return;
        }
        int type = KSongProxy.getInstance().getPlaybackMode();
        long coin = UserManager.getInstance().getCoin();
        KSongPacketSendActivity.start(getContext(), roomId, type, coin);
        dismiss();
    }

    @Override
    public void show() {
        // Both refreshes run before the sheet appears, so the local values are painted on the
        // first display.
        refreshUser();
        refreshGifts();
        super.show();
    }

    /**
     * Decides whether each gift page gets the extra send item at its front; the base always shows
     * it.
     */
    protected boolean isShowSendItem() {
        return true;
    }
}
