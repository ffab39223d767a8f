/*
 * Runs one karaoke room screen: it binds the views, registers itself with the shared KSongProxy
 * under a fixed key, and asks KSongDetailViewModel for the connect url, background image and
 * banner items of the channel id taken from the intent. Joining needs two things: roomCode from
 * the connect url, and the service-bound callback that sets hasResumed. Whichever arrives second
 * calls sendRoomMessage, which joins the channel. Proxy callbacks then feed room info, seat queue,
 * messages, voice volume, sing progress, gifts and red packets into the adapters,
 * LyricsController, GiftAnimationPlayer, MountEffectView and the SongQueue of packets. Local
 * broadcasts and view clicks open dialogs, and most of these wait until roomInfo is set. onDestroy
 * undoes the listener, sound, animation and broadcast setup that onCreate made.
 */
package app.tordazo.ksong;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.R;
import app.tordazo.BaseActivity;
import app.tordazo.common.banner.BannerImageHolder;
import app.tordazo.common.keyboard.CommentInputDialog;
import app.tordazo.dao.TordazoDataBase;
import app.tordazo.guide.BaseGuide;
import app.tordazo.guide.GuidePrefs;
import app.tordazo.guide.KSongJoyGuide;
import app.tordazo.guide.KSongMicGuide;
import app.tordazo.im.IMActivity;
import app.tordazo.ksong.bean.StringPair;
import app.tordazo.ksong.bean.RedPacketInfo;
import app.tordazo.ksong.bean.ChannelInfo;
import app.tordazo.ksong.bean.GameProgress;
import app.tordazo.ksong.bean.TextMessage2;
import app.tordazo.ksong.bean.SendInfo;
import app.tordazo.ksong.bean.Message2;
import app.tordazo.ksong.bean.MusicMessage;
import app.tordazo.ksong.bean.ResultMessage;
import app.tordazo.ksong.bean.VideoAccess;
import app.tordazo.ksong.bean.RoomMember;
import app.tordazo.ksong.bean.ChatMessage;
import app.tordazo.ksong.bean.GiftTransaction;
import app.tordazo.ksong.bean.GiftMessage;
import app.tordazo.ksong.bean.EggKnockInfo;
import app.tordazo.ksong.bean.HammerMessage;
import app.tordazo.ksong.bean.ControlMessage;
import app.tordazo.ksong.bean.ErrorResponse;
import app.tordazo.ksong.bean.TrackStatus;
import app.tordazo.ksong.bean.SeatStatus;
import app.tordazo.ksong.adapter.MicSeatAdapter;
import app.tordazo.ksong.adapter.ChatListAdapter;
import app.tordazo.ksong.adapter.KSongPagerAdapter;
import app.tordazo.ksong.display.KSongManager;
import app.tordazo.ksong.display.GiftAnimationPlayer;
import app.tordazo.ksong.display.LyricsController;
import app.tordazo.ksong.display.MountEffectView;
import app.tordazo.ksong.display.SongQueue;
import app.tordazo.ksong.service.KSongProxy;
import app.tordazo.ksong.dialog.VideoReadyDialog;
import app.tordazo.ksong.dialog.GiftDialog;
import app.tordazo.ksong.dialog.JoyDialog;
import app.tordazo.ksong.dialog.KnockEggDialog;
import app.tordazo.ksong.dialog.MicQueueDialog;
import app.tordazo.ksong.dialog.MoreDialog;
import app.tordazo.ksong.dialog.PacketOpenDialog;
import app.tordazo.ksong.dialog.PasswordDialog;
import app.tordazo.ksong.dialog.TuningDialog;
import app.tordazo.ksong.dialog.EggDialog;
import app.tordazo.ksong.dialog.MicReadyDialog;
import app.tordazo.ksong.view.KSongBottomMicLayout;
import app.tordazo.ksong.view.KSongBottomMsgView;
import app.tordazo.ksong.view.KSongChannelMsg;
import app.tordazo.ksong.view.KSongContributionLayout;
import app.tordazo.ksong.view.KSongGameProgress;
import app.tordazo.ksong.view.KSongGameWebView;
import app.tordazo.ksong.view.KSongGiftAnimationLayout;
import app.tordazo.ksong.view.KSongVideoLayout;
import app.tordazo.ksong.viewmodel.KSongDetailViewModel;
import app.tordazo.personalspace.SpaceBadgeItem;
import app.tordazo.model.BaseUserInfo;
import app.tordazo.model.SongInfo;
import app.tordazo.opus.player.PlayerManager;
import app.tordazo.user.UserManager;
import app.tordazo.api.ApiClient;
import app.tordazo.util.BroadcastUtils;
import app.tordazo.util.SoundPlayer;
import app.tordazo.ActivityCounter;
import tordazo.app.base.AppContext;
import common.app.core.format.StringRes;
import com.shizhefei.view.utils.ColorGradient;

import com.binioter.guideview.Guide;
import com.binioter.guideview.GuideBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.gson.reflect.TypeToken;
import com.ms.banner.Banner;
import com.opensource.svgaplayer.SVGAParser;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.viewpager.SViewPager;
import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.recyclerview.BaseGridRecyclerView;
import tordazo.app.base.recyclerview.BaseListRecyclerView;
import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.DensityUtil;
import tordazo.app.base.util.PrefsUtil;
import tordazo.app.base.util.ToastUtil;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Implements four callbacks: password entry, packet-queue size changes, every KSongProxy room
 * event, and clicks on its own views. Many proxy callbacks first check the logged-in uid and do
 * nothing while it is 0.
 */
public class KSongActivity extends app.tordazo.BaseActivity implements PasswordDialog.PasswordListener, SongQueue.SizeListener, KSongProxy.ProxyListener, View.OnClickListener {

    /**
     * Intent extra written by startRoom and read in onCreate. A missing extra reads as channel id
     * 0.
     */
    private static final String KEY_CHANNEL_ID = "KEY_CHANNEL_ID";

    private ImageView roomBackground;
    /**
     * The url last applied by updateBackground. It starts null, so a first call with a null url
     * changes nothing.
     */
    private String lastBackgroundUrl;

    private ImageView roomCover;

    private TextView roomName;
    private TextView roomId;
    private TextView peopleNumber;
    private TextView themeText;
    private ImageView soundControl;
    private View closeButton;
    private KSongChannelMsg channelMsg;

    private BaseGridRecyclerView micRecyclerView;
    private MicSeatAdapter micAdapter;
    private BaseListRecyclerView msgRecyclerView;
    private ChatListAdapter msgAdapter;
    private View newMsgPrompt;

    private View packetsLayout;
    private TextView packetsText;
    private TextView lyricsButton;
    private View videoButton;
    private View interactiveButton;
    private View tuningButton;

    private KSongBottomMsgView bottomMsgView;
    private KSongBottomMicLayout bottomMicLayout;

    private DrawerLayout drawerLayout;
    private KSongContributionLayout contributionLayout;
    private Banner bannerView;
    private KSongGiftAnimationLayout giftAnimationLayout;
    private KSongVideoLayout videoLayout;
    private TextView luckyGiftText;
    private KSongGameWebView gameWebView;
    private KSongGameProgress gameProgress;

    /**
     * Drives the lyrics button and the lrc and drama layouts. It is fed by onMusic,
     * onQueueUpdated, onProgress and onTrackStatus.
     */
    private LyricsController micController;
    private GiftAnimationPlayer animationController;
    /**
     * Queue of mount effects. onMemberJoined adds to it and onDestroy clears it.
     */
    private MountEffectView mountController;
    /**
     * Holds red packets that are not opened yet. The activity is passed in as its SizeListener, so
     * onSizeChanged keeps the packet counter in step with it.
     */
    private SongQueue packetController;

    private SVGAParser svgaParser;
    /**
     * Set only by onServiceBound. The connect-url observer reads it to decide whether it can join
     * at once or must leave the join to onServiceBound.
     */
    private boolean hasResumed;
    /**
     * Set on the first checkGuide call. At most one guide decision is made per activity instance,
     * even though every mic seat attach calls checkGuide.
     */
    private boolean guideShown;

    private EggDialog videoDialog;
    private GiftDialog giftDialog;
    private TextView onlineUsersText;
    private KnockEggDialog songMenuDialog;

    private MicQueueDialog micQueueDialog;
    private CommentInputDialog messageInputDialog;
    private KSongDetailViewModel viewModel;
    private View progressBarLayout;
    /**
     * Taken from the intent in onCreate. It is 0 when startRoom got a null id.
     */
    private long channelId;
    /**
     * Room code from a successful connect-url result. Every join passes it to joinChannel.
     */
    private String roomCode;
    /**
     * Null until onRoomInfo, then replaced by onChannelUpdated. Clicks on the queue, menus, gifts,
     * comments, cover and game progress return early while it is null.
     */
    private ChannelInfo roomInfo;

    /**
     * Starts three async loads whose results come back through the observers that initViewModel
     * sets up. initViewModel must therefore run before this call, as onCreate does.
     */
    private void refreshChannelData() {
        viewModel.loadConnectUrl(channelId);
        viewModel.loadImage(channelId);
        viewModel.loadItems(channelId);
    }

    /**
     * 请求歌房礼物贡献榜
     */
    private void loadContributions(long channelId) {
        // On success the body is parsed as a list of RoomMember and shown in the drawer's
        // contribution layout. A null parse keeps the data already shown.
        ApiClient.getRoomContribution(channelId, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                List<RoomMember> contributions = JSONUtil.fromJsonList(response, new TypeToken<List<RoomMember>>() {
                });
                if (contributions != null) {
                    contributionLayout.setData(contributions);
                }
            }

            @Override
            public void onError(int code, String e) {
                ToastUtil.showToast(e);
            }
        });
    }

    /**
     * 请求礼包列表
     */
    private void loadPacketList(long channelId) {
        ApiClient.getRoomPacket(channelId, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // Each parsed packet is appended to packetController, the same queue that
                // onRedPacket and cancelled packet dialogs add to.
                List<RedPacketInfo> packets = JSONUtil.fromJsonList(response, new TypeToken<List<RedPacketInfo>>() {
                });
                for (RedPacketInfo packet : packets) {
                    packetController.add(packet);
                }
            }

            @Override
            public void onError(int code, String e) {
                ToastUtil.showToast(e);
            }
        });
    }

    /**
     * Calls the superclass onBackPressed directly, which skips this class's drawer check. The
     * proxy connection stays up, and onDestroy later disconnects only if the proxy no longer holds
     * a room id.
     */
    private void exitRoom() {
        videoLayout.stopLive();
        super.onBackPressed();
    }

    private void showExitDialog() {
        // An open end drawer takes priority. The first close tap only closes it and shows no
        // popup.
        if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END);
            return;
        }
        View contentView = LayoutInflater.from(this).inflate(R.layout.ksong_exit_room_layout, null);
        int width = getResources().getDimensionPixelOffset(R.dimen.ksong_exit_room_dialog_width);
        int height = getResources().getDimensionPixelOffset(R.dimen.ksong_exit_room_dialog_height);
        // The popup is sized from dimension resources. Being focusable and outside-touchable with
        // a transparent background lets a touch outside dismiss it.
        PopupWindow popupWindow = new PopupWindow(contentView, width, height);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Minimize leaves the proxy listener and the room connection in place.
        contentView.findViewById(R.id.ksong_exit_minimize).setOnClickListener(v -> exitRoom());
        // Full close removes this activity's listener before the proxy calls, so the connect and
        // disconnect steps send no more callbacks here. It then finishes through the superclass
        // back handling.
        contentView.findViewById(R.id.ksong_exit_close).setOnClickListener(v -> {
            videoLayout.stopLive();
            KSongProxy proxy = KSongProxy.getInstance();
            proxy.removeListener(getRoomKey());
            proxy.connect();
            proxy.disconnectService();
            super.onBackPressed();
        });
        contentView.findViewById(R.id.ksong_exit_cancel).setOnClickListener(v -> popupWindow.dismiss());
        popupWindow.showAsDropDown(closeButton);
    }

    private void showLuckyGiftBanner(String message) {
        // Only one banner runs at a time. A message that arrives while the text view is visible is
        // dropped, not queued.
        if (luckyGiftText.getVisibility() == View.VISIBLE) return;

        try {
            int screenWidth = getResources().getDisplayMetrics().widthPixels;

            luckyGiftText.setText(message);
            luckyGiftText.setVisibility(View.VISIBLE);
            // The text starts one screen width to the right and slides to 0 in 300 ms. It then
            // fades over 2000 ms and becomes GONE, which lets the next message through. The alpha
            // is reset to 1 because the previous run left it at 0.
            luckyGiftText.setTranslationX(screenWidth);
            luckyGiftText.setAlpha(1f);

            // 先滑入，结束后渐隐并隐藏
            luckyGiftText.animate().translationX(0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    try {
                        luckyGiftText.animate().alpha(0f).setDuration(2000)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        luckyGiftText.setVisibility(View.GONE);
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateLyricsProgress(int playedMilliSeconds) {
        micController.updateProgress(playedMilliSeconds);
    }

    /**
     * isMic is true only from onMusic when the song is the current user's own, and it also makes
     * the controller show the current view. onQueueUpdated passes false.
     */
    private void setSongData(String songId, String lyricUrl, String chorusInfo, boolean isMic) {
        micController.setSong(songId, lyricUrl, chorusInfo);
        if (isMic) {
            clearSongDisplay();
        }
    }

    private void clearSongDisplay() {
        micController.showCurrent();
    }

    private void toggleLyrics() {
        micController.toggleCurrent();
    }

    /**
     * Looked up lazily from the right menu layout and cached, so onCountdown can call it
     * repeatedly.
     */
    private TextView getOnlineUsersText() {
        if (onlineUsersText == null) {
            onlineUsersText = findViewById(R.id.ksong_indicator_online_users);
        }
        return onlineUsersText;
    }

    /**
     * The background reloads only when the url changes. On the first call with a null url, both
     * sides are null, so it returns early and leaves the layout's ksong_bg drawable. A non-null
     * empty url switches to the default ksong_bg drawable.
     */
    private void updateBackground() {
        String bgUrl = KSongManager.getInstance().getRoomTitle();
        if (TextUtils.equals(lastBackgroundUrl, bgUrl)) {
            return;
        }
        lastBackgroundUrl = bgUrl;
        if (TextUtils.isEmpty(bgUrl)) {
            roomBackground.setImageResource(R.drawable.ksong_bg);
        } else {
            // The drawable now shown is used as the placeholder, so the old background stays
            // visible while the new url loads.
            RequestBuilder<Drawable> request = Glide.with(this)
                    .load(bgUrl)
                    .placeholder(roomBackground.getDrawable());
            request.into(roomBackground);
        }
    }

    /**
     * With closed true the video button is always shown. Otherwise any live video stops, and the
     * button is shown only when seat 0 belongs to the current user and the proxy reports playing.
     * For example, with seat 0 user 42, current user 42 and isPlaying false, the button is GONE.
     */
    private void updateVideoVisibility(boolean closed, long currentUserId, RoomMember mic0User) {
        if (closed) {
            videoButton.setVisibility(View.VISIBLE);
        } else {
            videoLayout.stopLive();
            boolean show = mic0User != null && mic0User.userId == currentUserId;
            show = show && KSongProxy.getInstance().isPlaying();
            videoButton.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void checkGuide() {
        // guideShown is set before the choice is made, so a guide that returns early is not tried
        // again for this instance.
        if (guideShown) {
            return;
        }
        guideShown = true;
        // The mic guide has priority. The joy guide is shown only once the mic guide is recorded
        // as done in GuidePrefs.
        if (!GuidePrefs.isKSongMicGuided()) {
            showMicGuide();
        } else if (!GuidePrefs.isKSongJoyGuided()) {
            showJoyGuide();
        }
    }

    /**
     * Posted to the button so that its size and position exist when the highlight is built.
     */
    final void showJoyGuide() {
        interactiveButton.post(() -> {
            float density = getResources().getDisplayMetrics().density;
            int smallCircleSize = getResources().getDimensionPixelOffset(R.dimen.ksong_joy_guide_circle_size);
            int buttonSize = getResources().getDimensionPixelOffset(R.dimen.ksong_round_text_button_size);
            // Both branches give the midpoint of the two sizes with integer division. For example,
            // a circle of 120 px and a button of 80 px give 20 + 80 = 100 px, which is 50 dp at
            // density 2.
            int radius = smallCircleSize >= buttonSize ? (smallCircleSize - buttonSize) / 2 + buttonSize : smallCircleSize + (buttonSize - smallCircleSize) / 2;
            int radiusInDp = (int) (radius / density);
            GuideBuilder builder = new GuideBuilder();
            builder.setTargetView(interactiveButton).setAlpha(80).setOutsideTouchable(true).setAutoDismiss(false);
            builder.setOnVisibilityChangedListener(new KSongGuideDismissSecondListener(this));
            BaseGuide guide = new KSongJoyGuide(radiusInDp);
            builder.addComponent(guide);
            Guide controller = builder.createGuide();
            controller.setShouldCheckLocInWindow(true);
            controller.show(KSongActivity.this);
            guide.setHost(controller);
        });
    }

    private void showMicGuide() {
        // Targets the first attached mic seat view. Without children there is nothing to
        // highlight, and because guideShown is already set, nothing more is tried.
        if (micRecyclerView.getChildCount() == 0) {
            return;
        }
        View mic1 = micRecyclerView.getChildAt(0);
        if (mic1 == null) {
            return;
        }
        mic1.post(() -> {
            float density = getResources().getDisplayMetrics().density;
            int smallCircleSize = getResources().getDimensionPixelOffset(R.dimen.ksong_mic_guide_circle_size);

            int micSize = mic1.getLayoutParams().width;
            // Same midpoint rule as the joy guide, but it uses the seat view's layout-param width
            // as the seat size.
            int radius = smallCircleSize >= micSize ? micSize + (smallCircleSize - micSize) / 2 : smallCircleSize + (micSize - smallCircleSize) / 2;
            int radiusInDp = (int) (radius / density);

            GuideBuilder builder = new GuideBuilder();
            builder.setTargetView(mic1).setAlpha(80).setOutsideTouchable(true).setAutoDismiss(false);
            builder.setOnVisibilityChangedListener(new KSongGuideDismissFirstListener(this));
            // The mic guide receives the radius negated, while the joy guide receives it as is.
            BaseGuide guide = new KSongMicGuide(-radiusInDp);
            builder.addComponent(guide);
            Guide controller = builder.createGuide();
            controller.setShouldCheckLocInWindow(true);
            controller.show(KSongActivity.this);
            guide.setHost(controller);
        });
    }

    private void sendRoomMessage(String password) {
        // The first join passes a null password. A password-protected room answers through
        // onError, and the entered password comes back through onPasswordEntered to this method.
        KSongProxy.getInstance().joinChannel(channelId, roomCode, password);
    }

    /**
     * The dialog getters below create each dialog once and then reuse it, so state set on it, such
     * as the gift dialog's user list, carries over between openings.
     */
    private EggDialog getVideoDialog() {
        if (videoDialog == null) {
            videoDialog = new EggDialog(this);
        }
        return videoDialog;
    }

    private GiftDialog getGiftDialog() {
        if (giftDialog == null) {
            giftDialog = new GiftDialog(this);
        }
        return giftDialog;
    }

    private KnockEggDialog getSongMenuDialog() {
        if (songMenuDialog == null) {
            // The knock-egg dialog gets the shared SVGA parser, which onCreate sets before any
            // click or callback can reach this getter.
            songMenuDialog = new KnockEggDialog(this);
            songMenuDialog.withSvgaParser(svgaParser);
        }
        return songMenuDialog;
    }

    private MicQueueDialog getMicQueueDialog() {
        if (micQueueDialog == null) {
            micQueueDialog = new MicQueueDialog(this);
        }
        return micQueueDialog;
    }

    public CommentInputDialog getMessageInputDialog() {
        if (messageInputDialog == null) {
            messageInputDialog = new CommentInputDialog(this);
        }
        return messageInputDialog;
    }

    private void clearLyrics() {
        micController.showLayouts();
    }

    private void initViewModel() {
        viewModel = new ViewModelProvider(this).get(KSongDetailViewModel.class);

        // A failed connect url closes the screen. On success the join happens here only if the
        // service is already bound, otherwise onServiceBound does it.
        viewModel.getConnectUrlResult().observe(this, result -> {
            if (result.isSuccess()) {
                roomCode = result.data;
                if (hasResumed) {
                    sendRoomMessage(null);
                }
            } else {
                finish();
            }
        });

        viewModel.getImageResult().observe(this, result -> {
            if (result.isSuccess()) {
                // The image url is stored in KSongManager, and updateBackground reads it back from
                // there. The onResume path therefore sees the same value.
                KSongManager.getInstance().setRoomTitle(result.data);
                updateBackground();
            }
        });

        viewModel.getItemsResult().observe(this, result -> {
            if (result.isSuccess()) {
                // An empty item list makes the banner INVISIBLE, which keeps its space in the
                // layout, and the banner is not started.
                bannerView.setVisibility(result.data.isEmpty() ? View.INVISIBLE : View.VISIBLE);
                if (!result.data.isEmpty()) {
                    bannerView.setPages(result.data, new BannerImageHolder())
                            .setAutoPlay(true).start();
                }
            }
        });

        viewModel.getDetailResult().observe(this, result -> {
            // Detail results go straight to onGameProgress, the same handler the proxy calls.
            if (result.isSuccess() && result.data != null) {
                onGameProgress(result.data);
            }
        });
    }

    private void initMsgList() {
        msgRecyclerView = findViewById(R.id.msg_recycler_view);
        // With reverse layout, position 0 sits at the bottom. This is why the new-message prompt
        // scrolls to position 0 and why "at bottom" means the list cannot scroll further down.
        msgRecyclerView.setReverseLayout(true);
        msgAdapter = new ChatListAdapter(svgaParser);
        msgAdapter.bindRecyclerView(msgRecyclerView);
        msgRecyclerView.setAdapter(msgAdapter);

        newMsgPrompt = findViewById(R.id.new_msg_prompt);
        newMsgPrompt.setOnClickListener(this);

        msgRecyclerView.setFadeEdgeLength(getResources().getDimension(R.dimen.ksong_list_gradual_effect_height));
        // When scrolling stops at the bottom, the new-message prompt is hidden.
        msgRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (isMsgListAtBottom()) {
                    newMsgPrompt.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // After every data change, the prompt is shown if the user is scrolled away from the
        // bottom and hidden if the newest item is in view.
        msgAdapter.setDataChangeListener(i -> newMsgPrompt.setVisibility(isMsgListAtBottom() ? View.GONE : View.VISIBLE));
    }

    private void initRightMenu() {
        // The gradient has 100 steps between the normal and selected tab colors. The transition
        // listener maps the page offset from 0 to 1 onto those steps.
        ColorGradient evaluator = new ColorGradient(getResources().getColor(R.color.ksong_right_menu_indicator_normal),
                getResources().getColor(R.color.ksong_right_menu_indicator_selected), 100);

        View contentRoot = findViewById(R.id.ksong_right_menu);
        ViewGroup.LayoutParams contentLayoutParams = contentRoot.getLayoutParams();
        // The drawer content is widened to the full screen width.
        contentLayoutParams.width = DensityUtil.getScreenWidth(this);
        contentRoot.setLayoutParams(contentLayoutParams);

        FixedIndicatorView indicator = findViewById(R.id.ksong_right_menu_indicator);
        indicator.setOnTransitionListener((tabItem, position, positionOffset) -> {
            // For example, an offset of 0.5 picks step 50, the color halfway between normal and
            // selected. The tab layout must have an ImageView as child 0 and a TextView as child
            // 1, or the casts fail.
            int color = evaluator.getColor((int) (positionOffset * 100));
            ViewGroup tab = (ViewGroup) tabItem;
            ((ImageView) tab.getChildAt(0)).setColorFilter(color);
            ((TextView) tab.getChildAt(1)).setTextColor(color);
        });
        ColorBar scrollBar = new ColorBar(this,
                getResources().getColor(R.color.ksong_right_menu_indicator_selected),
                getResources().getDimensionPixelOffset(R.dimen.ksong_right_menu_indicator_height));
        scrollBar.setWidth(getResources().getDimensionPixelOffset(R.dimen.ksong_right_menu_indicator_width));
        indicator.setScrollBar(scrollBar);

        SViewPager userPager = findViewById(R.id.ksong_users_pager);
        // Swiping the pager is turned off, so pages change only through the indicator tabs.
        userPager.setCanScroll(false);
        IndicatorViewPager helper = new IndicatorViewPager(indicator, userPager);
        KSongPagerAdapter usersPagerAdapter = new KSongPagerAdapter(getSupportFragmentManager());
        helper.setAdapter(usersPagerAdapter);
        // Keeps every page but the current one alive offscreen, so switching tabs does not rebuild
        // fragments.
        helper.setPageOffscreenLimit(usersPagerAdapter.getCount() - 1);

        drawerLayout = findViewById(R.id.ksong_drawer_layout);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                // Every time the drawer opens, the contribution list reloads if the room is known,
                // and the pager pages refresh.
                if (roomInfo != null) {
                    loadContributions(roomInfo.id);
                }
                usersPagerAdapter.refreshPages();
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }
        });
    }

    /**
     * If the proxy is already in a different room, the user must confirm before the new room
     * opens. Objects.equals also treats a null requested id as different, so current room 5 with a
     * null request still prompts. With no current room or the same id, the screen opens at once.
     */
    public static void startRoom(Context context, Long channelId) {
        Runnable runnable = () -> {
            Intent intent = new Intent(context, KSongActivity.class);
            // Without an id no extra is written, and onCreate then reads channel id 0.
            if (channelId != null) {
                intent.putExtra(KEY_CHANNEL_ID, channelId);
            }
            context.startActivity(intent);
        };

        Long currentRoomID = KSongProxy.getInstance().getRoomId();
        if (currentRoomID != null && !Objects.equals(currentRoomID, channelId)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.ksong_enter_another_room_prompt);
            builder.setPositiveButton(R.string.public_confirm, (dialog, which) -> runnable.run());
            builder.setNegativeButton(R.string.public_cancel, (dialog, which) -> {
            });
            builder.create().show();
        } else {
            runnable.run();
        }
    }

    private boolean isMsgListAtBottom() {
        return !msgRecyclerView.canScrollVertically(1);
    }

    /**
     * Queue, menus and dialogs do nothing until onRoomInfo has set roomInfo.
     */
    private KSongBottomMicLayout.MicQueueCallback micLayoutCallback = new KSongBottomMicLayout.MicQueueCallback() {
        @Override
        public void onMicQueueClick() {
            if (roomInfo == null) {
                return;
            }
            getMicQueueDialog().show();
        }
    };

    /**
     * Cancel opens the egg dialog for the current room and needs roomInfo. Confirm opens the
     * knock-egg dialog with no roomInfo check.
     */
    private JoyDialog.JoyDialogCallback interactiveCallback = new JoyDialog.JoyDialogCallback() {
        @Override
        public void onCancel() {
            if (roomInfo == null) {
                return;
            }
            EggDialog dialog = getVideoDialog();
            dialog.setEggId(roomInfo.id);
            dialog.show();
        }

        @Override
        public void onConfirm() {
            getSongMenuDialog().show();
        }
    };

    /**
     * Comment text goes out through joinRoom with true as the second argument. The follow message
     * in the receiver passes false.
     */
    private CommentInputDialog.CommentInputListener inputCallback = (result, value) ->
            KSongProxy.getInstance().joinRoom(KSongHelper.buildTextMessage(value, null), true);

    /**
     * 广播消息
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent with a null or empty action is ignored.
            if (TextUtils.isEmpty(intent.getAction())) {
                return;
            }
            switch (intent.getAction()) {
                // @用户，打开评论弹窗
                case "app.tordazo.KSONG_AITE_USER": {
                    // The nickname from the broadcast is put in as the initial text. The listener
                    // is set again before each show, because the dialog instance is shared with
                    // the comment button.
                    String nickname = intent.getStringExtra("msg_key_data");
                    CommentInputDialog inputDialog = getMessageInputDialog();
                    inputDialog.setInitialText(nickname);
                    inputDialog.setListener(inputCallback);
                    inputDialog.show();
                    break;
                }
                // 底部发消息按钮显示小红点
                case "app.tordazo.KSONG_NEW_MSG": {
                    // A missing count reads as 0 and hides the red dot.
                    int count = intent.getIntExtra("msg_key_data", 0);
                    bottomMsgView.setRedDotVisible(count > 0);
                    break;
                }
                // 关闭右侧抽屉
                case "app.tordazo.KSONG_CLOSE_DRAWER": {
                    drawerLayout.closeDrawer(GravityCompat.END, true);
                    break;
                }
                // 关注
                case "app.tordazo.KSONG_ATTENTION": {
                    String content = intent.getStringExtra("msg_key_data");
                    KSongProxy.getInstance().joinRoom(KSongHelper.buildFollowUserMessage(content), false);
                    break;
                }
                // 礼物打赏
                case "app.tordazo.KSONG_PRESENTATION": {
                    // A missing extra gives 0. A user id that findSongById does not resolve opens
                    // nothing.
                    long userId = intent.getLongExtra("msg_key_data", 0);
                    RoomMember roomMember = KSongProxy.getInstance().findSongById(userId);
                    if (roomMember == null) {
                        return;
                    }
                    GiftDialog dialog = getGiftDialog();
                    dialog.setSingleUser(roomMember);
                    dialog.show();
                    break;
                }
                // 幸运礼物提醒
                case "app.tordazo.KSONG_LUCKY_GIFT": {
                    String content = intent.getStringExtra("msg_key_data");
                    showLuckyGiftBanner(content);
                    break;
                }
                // 礼物赠送后，礼物栏更新余额
                case "app.tordazo.KSONG_SEND_RESULT": {
                    String data = intent.getStringExtra("msg_key_data");
                    // A body that does not parse returns before the dialog is touched. On success,
                    // getGiftDialog creates the dialog if it was never opened, then updates the
                    // wallet and reloads the gifts.
                    GiftTransaction transaction = JSONUtil.fromJson(data, GiftTransaction.class);
                    if (transaction == null) {
                        return;
                    }
                    getGiftDialog().showWallet(transaction.pointRemain, transaction.coinRemain);
                    // 刷新礼物
                    getGiftDialog().getGiftInfo();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ksong_activity);

        roomBackground = findViewById(R.id.ksong_bg);
        AppContext.getInstance().attach(roomBackground);

        // top
        roomCover = findViewById(R.id.room_cover);
        roomCover.setOnClickListener(this);
        roomName = findViewById(R.id.room_name);
        roomId = findViewById(R.id.room_id);
        peopleNumber = findViewById(R.id.people_number);
        themeText = findViewById(R.id.theme);
        findViewById(R.id.top_mic_queue).setOnClickListener(this);
        soundControl = findViewById(R.id.top_sound_control);
        soundControl.setOnClickListener(this);
        closeButton = findViewById(R.id.top_close);
        closeButton.setOnClickListener(this);
        channelMsg = findViewById(R.id.channel_msg);
        // The shared parser is created before MicSeatAdapter and initMsgList, because both take it
        // in their constructors.
        svgaParser = SVGAParser.Companion.shareParser();

        // mic list
        micRecyclerView = findViewById(R.id.mic_recycler_view);
        micAdapter = new MicSeatAdapter(svgaParser);
        micRecyclerView.setAdapter(micAdapter);
        // Every seat view attach calls checkGuide. guideShown limits the work to the first attach.
        micRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                checkGuide();
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });

        // msg list
        initMsgList();

        // 礼包
        packetsLayout = findViewById(R.id.right_packets_layout);
        packetsLayout.setOnClickListener(this);
        packetsText = findViewById(R.id.right_packets_txt);

        lyricsButton = findViewById(R.id.right_lyrics);
        lyricsButton.setOnClickListener(this);
        videoButton = findViewById(R.id.right_video);
        videoButton.setOnClickListener(this);
        interactiveButton = findViewById(R.id.right_interactive);
        interactiveButton.setOnClickListener(this);
        tuningButton = findViewById(R.id.right_tuning);
        tuningButton.setOnClickListener(this);
        micController = new LyricsController(lyricsButton,
                findViewById(R.id.lrc_layout),
                findViewById(R.id.drama_layout));

        // 底部功能栏
        bottomMsgView = findViewById(R.id.bottom_msg);
        bottomMsgView.setOnClickListener(this);
        bottomMicLayout = findViewById(R.id.bottom_mic_layout);
        bottomMicLayout.setCallback(micLayoutCallback);
        findViewById(R.id.bottom_comment).setOnClickListener(this);
        findViewById(R.id.bottom_gift).setOnClickListener(this);
        findViewById(R.id.bottom_more).setOnClickListener(this);

        initRightMenu();
        progressBarLayout = findViewById(R.id.circle_progressBar_layout);

        // 贡献榜
        contributionLayout = findViewById(R.id.contribution_layout);
        contributionLayout.setOnClickListener(this);

        // 横幅
        bannerView = findViewById(R.id.ksong_banner);
        bannerView.updateBannerStyle(0);

        giftAnimationLayout = findViewById(R.id.gift_animation_layout);

        // 视频播放
        videoLayout = findViewById(R.id.ksong_video_layout);
        luckyGiftText = findViewById(R.id.ksong_lucky_gift);

        // 小游戏
        gameWebView = findViewById(R.id.ksong_game_webview);
        gameProgress = findViewById(R.id.ksong_game_progress);
        gameProgress.setOnClickListener(this);

        initViewModel();

        // Any playback in PlayerManager is stopped and unbound before the room takes over audio.
        PlayerManager playerManager = PlayerManager.getInstance();
        playerManager.stopPlayback();
        playerManager.unbind();
        // The listener key must match the key used by removeListener in showExitDialog and
        // onDestroy.
        KSongProxy.getInstance().addListener(getRoomKey(), this);
        // Sound id 1 is loaded here, played in onRedPacket and unloaded in onDestroy.
        // All three must use the same id.
        SoundPlayer.getInstance().load(1);

        // 各种动画
        animationController = new GiftAnimationPlayer(findViewById(R.id.ksong_lottie_animation_view),
                findViewById(R.id.ksong_svga_animation_view),
                findViewById(R.id.ksong_lottie_gift_bar),
                findViewById(R.id.ksong_normal_gift_bar));
        mountController = new MountEffectView(findViewById(R.id.ksong_mount_layout));
        // The activity is passed as the queue's size listener, which is how onSizeChanged receives
        // queue changes.
        packetController = new SongQueue(this);

        // The channel id is read before refreshChannelData, which needs it for all three loads.
        channelId = getIntent().getLongExtra(KEY_CHANNEL_ID, 0);
        refreshChannelData();
        // Seven actions are registered here, and all are unregistered together in onDestroy.
        BroadcastUtils.register(actionReceiver,
                "app.tordazo.KSONG_AITE_USER",
                "app.tordazo.KSONG_CLOSE_DRAWER",
                "app.tordazo.KSONG_NEW_MSG",
                "app.tordazo.KSONG_ATTENTION",
                "app.tordazo.KSONG_PRESENTATION",
                "app.tordazo.KSONG_LUCKY_GIFT",
                "app.tordazo.KSONG_SEND_RESULT");
    }

    @Override
    public void onRoomInfo(ChannelInfo value, int onlineNumber, boolean muted) {
        // Hides the loading overlay that onConnected showed. Setting roomInfo here unlocks the
        // guarded clicks and callbacks.
        progressBarLayout.setVisibility(View.GONE);

        roomInfo = value;
        roomName.setText(value.name);
        // The short id is shown when it is nonzero. For example, shortId 0 and id 123456 shows
        // "123456".
        roomId.setText(String.valueOf(value.shortId != 0 ? value.shortId : value.id));
        themeText.setText(KSongHelper.getThemeName(value.theme));
        // The online count is shown through onCountdown, the same path the proxy's count updates
        // use.
        onCountdown(onlineNumber);

        KSongManager.getInstance().setDetailInfo(value);
        // Room info triggers the packet, contribution and detail loads. The detail result reaches
        // onGameProgress through the observer.
        loadPacketList(value.id);
        loadContributions(value.id);
        viewModel.loadDetail(value.id);
        // Without a thumbnail url, the cover keeps whatever image the layout gives it.
        if (!TextUtils.isEmpty(value.thumbnailUrl)) {
            GlideEngine.loadImage(roomCover, Uri.parse(value.thumbnailUrl), R.drawable.default_ksong_family);
        }
    }

    @Override
    public void onVolumeChanged(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int speakerNumber) {
        if (micAdapter.getItemCount() == 0) {
            return;
        }
        long currentUserId = UserManager.getInstance().getUid();
        if (0L == currentUserId) {
            return;
        }
        // A single entry with uid 0 is the Agora local-user report. getCurrentVolume gives the
        // current user's seat index, and a negative index means the user has no seat.
        if (speakers.length == 1 && speakers[0].uid == 0) {
            int index = KSongProxy.getInstance().getCurrentVolume();
            if (index < 0) {
                return;
            }
            boolean speaking = speakers[0].volume > 0;
            SendInfo info = micAdapter.getItem(index);
            // The XOR makes the view update only when the speaking state actually flips. An
            // off-screen seat with no holder still gets its flag changed.
            if (info.flagE ^ speaking) {
                info.flagE = speaking;
                RecyclerView.ViewHolder holder = micRecyclerView.findViewHolderForAdapterPosition(index);
                if (holder != null) {
                    micAdapter.setRipple(holder, info.flagE);
                }
            }
            return;
        }
        // Remote reports are put into a set of uids. The current user's own seat is skipped,
        // because the local single-entry path handles it. For example, with speakers {7, 9}, a
        // seat of user 9 flips to speaking and a silent seat of user 3 that was speaking flips
        // off.
        Set<Long> uids = new HashSet<>();
        for (IRtcEngineEventHandler.AudioVolumeInfo speaker : speakers) {
            uids.add((long) speaker.uid);
        }
        for (int i = 0; i < micAdapter.getItemCount(); ++i) {
            SendInfo info = micAdapter.getItem(i);
            BaseUserInfo originator = info.from;
            if (originator != null && currentUserId == originator.userId) {
                continue;
            }
            boolean speaking = originator != null && uids.contains(originator.userId);
            if (info.flagE ^ speaking) {
                info.flagE = speaking;
                RecyclerView.ViewHolder holder = micRecyclerView.findViewHolderForAdapterPosition(i);
                if (holder != null) {
                    micAdapter.setRipple(holder, info.flagE);
                }
            }
        }
    }

    @Override
    public void onMessagesUpdated(List<Message2> data) {
        msgAdapter.setItems(data);
    }

    @Override
    public void onMessageAdded(Message2 message) {
        // Types 7 and 8 are cast to ResultMessage and type 10 to HammerMessage, so a message of
        // those types must be of that class. Each add also passes whether the list was at the
        // bottom before the insert.
        int type = message.getType();
        if (type != 7 && type != 8) {
            if (type != 10) {
                msgAdapter.addItemAtTop(message, isMsgListAtBottom());
            } else {
                msgAdapter.addSvgaMessage((HammerMessage) message, isMsgListAtBottom());
            }
        } else {
            msgAdapter.addChatMessage((ResultMessage) message, isMsgListAtBottom());
        }
    }

    @Override
    public void onVideoAccess(VideoAccess data) {
        MicReadyDialog dialog = new MicReadyDialog(this);
        dialog.bindInfo(data);
        dialog.show();
    }

    @Override
    public void onRedPacket(RedPacketInfo redPacketInfo) {
        // isExpert is true when getCurrentVolume returns 0. In that case there is no sound and no
        // dialog, and the packet only goes to the queue.
        boolean isExpert = KSongProxy.getInstance().getCurrentVolume() == 0;
        // The sound also depends on the "packet_sound" preference, which defaults to on.
        if (!isExpert && PrefsUtil.getBoolean("packet_sound", true)) {
            // 打开红包音效
            SoundPlayer.getInstance().play(1);
        }
        // The dialog is shown only while ActivityCounter reports active. Otherwise the packet is
        // queued for the packet button.
        if (!isExpert && ActivityCounter.getInstance().isActive()) {
            PacketOpenDialog packetDialog = new PacketOpenDialog(this);
            packetDialog.setAutoClose(true);
            packetDialog.setPacket(redPacketInfo);
            // 关闭弹窗后放回队列
            packetDialog.setCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    packetController.add(redPacketInfo);
                }
            });
            packetDialog.show();
        } else {
            packetController.add(redPacketInfo);
        }
    }

    @Override
    public void onSizeChanged(int size) {
        // An empty queue makes the packet button INVISIBLE, which keeps its layout space. The
        // count text is still written, as "0".
        packetsLayout.setVisibility(size == 0 ? View.INVISIBLE : View.VISIBLE);
        packetsText.setText(String.valueOf(size));
    }

    @Override
    public void onPauseChanged(boolean paused) {
        long uid = UserManager.getInstance().getUid();
        if (0L == uid) {
            return;
        }
        // Seat 0's member decides whether the video button shows. A toast is shown when playback
        // resumes for someone else's seat.
        RoomMember info = KSongProxy.getInstance().getSongAt(0);
        updateVideoVisibility(paused, uid, info);

        if (!paused && info != null && info.userId != uid) {
            ToastUtil.showToast(R.string.ksong_close_video_prompt);
        }
    }

    @Override
    public void onGiftSent(GiftMessage gift) {
        animationController.play(gift);
    }

    @Override
    public void onEggKnock(EggKnockInfo result) {
        getSongMenuDialog().onNotice(result);
    }

    @Override
    public void onPasswordEntered(String password) {
        sendRoomMessage(password);
    }

    @Override
    public void onServiceBound() {
        // This is the other half of the join gate. If the connect url has already filled roomCode,
        // the join happens here.
        hasResumed = true;
        if (!TextUtils.isEmpty(roomCode)) {
            sendRoomMessage(null);
        }
    }

    @Override
    public void onProgress(long uid, int duration, int remaining) {
        if (micAdapter.getItemCount() == 0) {
            return;
        }
        SendInfo info = micAdapter.getItem(0);
        if (info != null) {
            BaseUserInfo bui = info.from;
            if (bui != null && uid == bui.userId) {
                info.count = remaining;
                RecyclerView.ViewHolder holder = micRecyclerView.findViewHolderForAdapterPosition(0);
                // Without a bound holder for seat 0, the method returns before the lyrics and the
                // video time are updated.
                if (holder == null) {
                    return;
                }
                micAdapter.setSingTime(holder, info);
                // Elapsed time is duration minus remaining, which is taken as milliseconds. For
                // example, 240000 - 60000 gives 180000.
                updateLyricsProgress(duration - remaining);
                videoLayout.setTimeInfo(StringRes.formatTime(remaining));
            }
        }
    }

    @Override
    public void onQueueUpdated(boolean isMuted,
                               List<Long> mic,
                               List<RoomMember> users,
                               List<MusicMessage> songs,
                               List<SeatStatus> statuses) {
        // mic, songs and statuses are read at index 0, and statuses is read in step with users by
        // index, so the proxy must send them together. A uid of 0 skips the whole update.
        long currentUserId = UserManager.getInstance().getUid();
        if (0L == currentUserId) {
            return;
        }
        // users 可能为空数组

        // 麦位
        boolean micEmpty = mic.get(0) == 0;
        // A seat-0 value of 0 means the seat is empty. The lyrics button hides and the layouts are
        // cleared. Otherwise the first song loads with isMic false.
        lyricsButton.setVisibility(micEmpty ? View.GONE : View.VISIBLE);
        if (micEmpty) {
            clearLyrics();
        } else {
            MusicMessage data = songs.get(0);
            setSongData(data.musicId, data.lyricUrl, null, false);
        }
        updateVideoVisibility(isMuted, currentUserId, users.isEmpty() ? null : users.get(0));

        // The tuning button is shown only while the current uid is in the mic list.
        int visibility = mic.contains(currentUserId) ? View.VISIBLE : View.GONE;
        tuningButton.setVisibility(visibility);

        List<SendInfo> purified = new ArrayList<>();
        // Each seat gets a new SendInfo carrying the user and the seat's lock and mute flags. The
        // speaking flag starts at its default until the next volume callback sets it.
        for (int i = 0; i < users.size(); ++i) {
            RoomMember user = users.get(i);
            SeatStatus status = statuses.get(i);
            SendInfo info = new SendInfo();
            info.from = user;
            info.flagB = status.locked;
            info.flagC = status.muted;
            purified.add(info);
        }
        micAdapter.setItems(purified);

        // 底部麦位控件
        boolean locked = statuses.get(0).locked;
        // The bottom mic control and the queue dialog both take seat 0's lock state.
        // getMicQueueDialog creates that dialog if it does not exist yet.
        bottomMicLayout.updateMicStateByUsers(mic, locked);
        getMicQueueDialog().setData(songs, locked);

        // mic、video状态还要更新到各依赖用户列表的对象中
        if (giftDialog != null) {
            // The gift dialog is updated only if it was already created. A new one gets its users
            // from the gift button when it is clicked.
            giftDialog.setUsers(users);
        }
    }

    /**
     * The progress overlay stays up until onRoomInfo hides it.
     */
    @Override
    public void onConnected() {
        if (progressBarLayout.getVisibility() != View.VISIBLE) {
            progressBarLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onMusic(MusicMessage data) {
        long currentUserId = UserManager.getInstance().getUid();
        if (0L == currentUserId) {
            return;
        }
        // Chorus info is looked up in the local song database only for the current user's own
        // song. Other users' songs pass null.
        String chorusInfo = null;
        if (currentUserId == data.uid) {
            // 自己
            SongInfo songInfo = TordazoDataBase.getInstance().opusDao().findById(data.musicId);
            if (songInfo != null) {
                chorusInfo = songInfo.chorusInfo;
            }
        }

        setSongData(data.musicId, data.lyricUrl, chorusInfo, currentUserId == data.uid);

        // The singer's own video opens at once. Listeners must first accept it in
        // VideoReadyDialog.
        if (data.enableVideo) {
            if (data.uid == currentUserId) {
                videoLayout.showVideo(data.uid);
            } else {
                VideoReadyDialog dialog = new VideoReadyDialog(this);
                dialog.setOpenListener(() -> videoLayout.showVideo(data.uid));
                dialog.show();
            }
        }
    }

    @Override
    public void onUserJoined(String nickname, String tips) {

    }

    @Override
    public void onChat(ChatMessage msg) {
        channelMsg.addMessage(msg.message);
    }

    @Override
    public void onGameProgress(GameProgress info) {
        // The game url is always set. The web view opens by itself only when autoStart is true.
        gameWebView.setUrl(info.gameLink);
        if (info.autoStart) {
            gameWebView.show();
        }
        gameProgress.setVisibility(View.VISIBLE);
        // Progress becomes an integer percentage. For example, progress 3 and target 8 give 300 /
        // 8 = 37.
        gameProgress.updateProgress(info.progress * 100 / info.target, info.gameIcon);
    }

    @Override
    public void onReset() {
        // Hides the video and its button, unless no user is logged in.
        long currentUserId = UserManager.getInstance().getUid();
        if (0L == currentUserId) {
            return;
        }
        videoLayout.hideVideo();
        videoButton.setVisibility(View.GONE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The url is checked again on every resume. The equality check in updateBackground keeps
        // this cheap when nothing changed.
        updateBackground();
    }

    @Override
    public void onTitleChanged(String value) {

    }

    @Override
    public void onVolumeIndex(int volumeIndex) {

    }

    @Override
    public void onTrackStatus(TrackStatus status) {
        // Only the statuses "conflict", "waiting" and "success" are handled, and any other status
        // is ignored.
        if ("conflict".equals(status.status)) {
            ToastUtil.showToast(R.string.ksong_mic_already_used);
        } else if ("waiting".equals(status.status)) {
            ToastUtil.showToast(R.string.ksong_mic_waiting);
        } else if ("success".equals(status.status)) {
            // On success, the current lyrics view is shown if seat 0 is occupied. The mic and ear
            // state then follows the returned mute flag.
            if (KSongProxy.getInstance().getSongAt(0) != null) {
                clearSongDisplay();
            }

            // When the result is muted, the seat state is refreshed a second time from inside
            // showOpenMicDialog.
            KSongProxy.getInstance().setMicAndEar(status.muted, false);
            bottomMicLayout.updateMicStateByPosition(status.index, KSongProxy.getInstance().isAccompanimentOn());
            if (status.muted) {
                KSongHelper.showOpenMicDialog(this, new Runnable() {
                    @Override
                    public void run() {
                        bottomMicLayout.updateMicStateByPosition(status.index, KSongProxy.getInstance().isAccompanimentOn());
                    }
                });
            }
        }
    }

    @Override
    public void onHammerMessage(int hammerUserIndex, HammerMessage result) {
        // A negative index means the target has no seat. A seat scrolled off screen has no holder
        // and shows no expression.
        if (hammerUserIndex < 0) {
            return;
        }
        RecyclerView.ViewHolder holder = micRecyclerView.findViewHolderForAdapterPosition(hammerUserIndex);
        if (holder != null) {
            micAdapter.playExpression(holder, result.content);
        }
    }

    @Override
    public void onCancel2() {
        // The proxy's cancel event closes the screen.
        finish();
    }

    @Override
    public void onError2(String error) {
        // The error text goes to the egg dialog, which is created if it was never opened.
        getVideoDialog().addBonusMessage(error);
    }

    /**
     * Both password error codes open PasswordDialog. Its result goes through onPasswordEntered
     * back into joinChannel. Every other error code closes the screen.
     */
    @Override
    public void onError(String error, ErrorResponse errorMsg) {
        switch (errorMsg.reason) {
            case "ChannelPasswordMismatch":
            case "ChannelNeedPassword": {
                PasswordDialog passwordDialog = new PasswordDialog(this);
                passwordDialog.setListener(this);
                passwordDialog.show();
                break;
            }
            default:
                finish();
        }
    }

    @Override
    public void onMemberJoined(RoomMember data) {
        // Only members with a medal of type 5 get a mount effect, built from the medal resource
        // and the nickname.
        SpaceBadgeItem item = data.findMedal(5);
        if (item != null) {
            mountController.enqueue(new StringPair(item.resource, data.nickname));
        }
    }

    @Override
    public void onGift(GiftMessage data) {
        giftAnimationLayout.showGift(data);
    }

    @Override
    public void onPlayStateChanged(boolean muted) {
        // Reflects the mute state reported by the proxy, using the same icons as the sound button.
        soundControl.setImageResource(muted ? R.drawable.ksong_sound_close
                : R.drawable.ksong_sound_open);
    }

    @Override
    public void onChannelUpdated(ChannelInfo value) {
        // Unlike onRoomInfo, this updates only the name, the theme and KSongManager. The id text,
        // the cover and the loaded lists stay as they were.
        roomInfo = value;
        // 刷新主面板
        roomName.setText(value.name);
        themeText.setText(KSongHelper.getThemeName(value.theme));
        KSongManager.getInstance().setDetailInfo(roomInfo);
    }

    @Override
    public void onMessage(String memberId) {

    }

    @Override
    public void onCountdown(int totalOnline) {
        // Updates both the top counter, prefixed with a colon, and the online-users text in the
        // drawer.
        peopleNumber.setText(":" + totalOnline);
        getOnlineUsersText().setText(getString(R.string.ksong_users_online_format, totalOnline));
    }

    @Override
    public void onServiceUnbound() {

    }

    @Override
    public void onControl(ControlMessage data) {

    }

    @Override
    public void onResult(ResultMessage data) {

    }

    @Override
    public void onTextMessage(TextMessage2 data) {

    }

    @Override
    public void onMemberChanged(RoomMember data) {

    }

    @Override
    public void onMemberLeft(RoomMember data) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Teardown releases the sound id, the animation and mount queues, the packet queue and the
        // egg dialog.
        videoLayout.stopLive();
        SoundPlayer.getInstance().unload(1);

        animationController.release();
        mountController.clear();
        packetController.clear();
        if (videoDialog != null) {
            videoDialog.stopEgg();
        }
        // Clearing the title makes the next instance's first updateBackground find both values
        // null and keep the layout background.
        KSongManager.getInstance().setRoomTitle(null);

        KSongProxy.getInstance().removeListener(getRoomKey());
        // The service is disconnected only when the proxy holds no room. A room left through
        // minimize keeps its connection after this screen is gone.
        if (KSongProxy.getInstance().getRoomId() == null) {
            KSongProxy.getInstance().disconnectService();
        }

        BroadcastUtils.unregister(actionReceiver);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Otherwise it minimizes through exitRoom without
        // showing the exit popup.
        if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END);
            return;
        }
        exitRoom();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 房间礼包
            case R.id.right_packets_layout: {
                // An empty queue or an empty poll does nothing. A dialog cancelled without opening
                // returns the packet to the queue, so it is not lost.
                if (packetController.isEmpty()) {
                    return;
                }
                // A popped packet is opened in a new dialog, and a cancel puts it back into the
                // queue.
                RedPacketInfo packet = packetController.pop();
                if (packet == null) {
                    return;
                }
                PacketOpenDialog packetDialog = new PacketOpenDialog(view.getContext());
                packetDialog.setPacket(packet);
                packetDialog.setCancelListener(dialog -> packetController.add(packet));
                packetDialog.show();
                break;
            }
            // 顶部麦序按钮
            case R.id.top_mic_queue: {
                if (roomInfo == null) {
                    return;
                }
                getMicQueueDialog().show();
                break;
            }
            // 顶部静音按钮
            case R.id.top_sound_control: {
                if (roomInfo == null) {
                    return;
                }
                // The icon changes only when setMuted reports success.
                boolean mute = !KSongProxy.getInstance().isLoopEnabled();
                // The target state is the inverse of isLoopEnabled. A false result shows a failure
                // toast and leaves the icon unchanged.
                boolean result = KSongProxy.getInstance().setMuted(mute);
                if (!result) {
                    ToastUtil.showToast(R.string.public_operate_fail);
                    return;
                }
                soundControl.setImageResource(mute ? R.drawable.ksong_sound_close
                        : R.drawable.ksong_sound_open);
                break;
            }
            // 顶部关闭按钮
            case R.id.top_close: {
                showExitDialog();
                break;
            }
            // 右边栏歌词按钮
            case R.id.right_lyrics: {
                toggleLyrics();
                break;
            }
            // 右边栏打开或关闭视频
            case R.id.right_video: {
                // Toggles the video: a visible video stops, otherwise seat 0's user video opens.
                // Nothing happens when seat 0 is empty.
                if (videoLayout.getVisibility() == View.VISIBLE) {
                    videoLayout.stopLive();
                } else {
                    BaseUserInfo info = KSongProxy.getInstance().getSongAt(0);
                    if (info != null) {
                        videoLayout.showVideo(info.userId);
                    }
                }
                break;
            }
            // 右边栏娱乐按钮
            case R.id.right_interactive: {
                if (roomInfo == null) {
                    return;
                }
                JoyDialog dialog = new JoyDialog(this);
                dialog.setTargetId(roomInfo.id);
                dialog.setCallback(interactiveCallback);
                dialog.show();
                break;
            }
            // 右边栏音效台按钮
            case R.id.right_tuning: {
                // Has no roomInfo check. onQueueUpdated shows this button only while the current
                // user is on the mic list.
                new TuningDialog(this).show();
                break;
            }
            // 房间封面，进房间设置
            case R.id.room_cover: {
                if (roomInfo == null) {
                    return;
                }
                KSongSettingActivity.start2(view.getContext(), roomInfo.id);
                break;
            }
            // 底部消息入口，清除小红点并跳到消息页面
            case R.id.bottom_msg: {
                // The red dot clears as soon as the message screen opens, before any message is
                // read.
                bottomMsgView.setRedDotVisible(false);
                Intent intent = new Intent(this, IMActivity.class);
                startActivity(intent);
                break;
            }
            // 底部评论按钮(弹出小键盘)
            case R.id.bottom_comment: {
                if (roomInfo == null) {
                    return;
                }
                CommentInputDialog dialog = getMessageInputDialog();
                dialog.setListener(inputCallback);
                dialog.show();
                break;
            }
            // 底部礼物按钮，弹出礼物面板
            case R.id.bottom_gift: {
                if (roomInfo == null) {
                    return;
                }

                GiftDialog dialog = getGiftDialog();
                // The user list comes from getHistorySongs each time the gift panel opens,
                // replacing the list set by onQueueUpdated.
                dialog.setUsers(KSongProxy.getInstance().getHistorySongs());
                dialog.show();
                break;
            }
            // 底部更多按钮，弹出更多弹窗
            case R.id.bottom_more: {
                if (roomInfo == null) {
                    return;
                }

                MoreDialog moreDialog = new MoreDialog(this);
                moreDialog.setInfo(roomInfo);
                moreDialog.show();
                break;
            }
            // 贡献榜，打开右侧抽屉
            case R.id.contribution_layout: {
                drawerLayout.openDrawer(GravityCompat.END);
                break;
            }
            // 小游戏进度
            case R.id.ksong_game_progress: {
                if (roomInfo == null) {
                    return;
                }
                gameWebView.show();
                break;
            }
            case R.id.new_msg_prompt: {
                newMsgPrompt.setVisibility(View.GONE);
                // Position 0 is the newest message under the reverse layout, so this scrolls to
                // the latest.
                msgRecyclerView.smoothScrollToPosition(0);
                break;
            }
        }
    }

    private String getRoomKey() {
        // A fixed key, so the same key is used to add the proxy listener in onCreate and to remove
        // it in showExitDialog and onDestroy.
        return "KeyKSong";
    }
}
