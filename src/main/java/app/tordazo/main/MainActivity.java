/*
 * Hosts the five bottom tabs of the main screen, switching fragments in one transaction per
 * selection and keeping the floating button panel and the song button in step with the current
 * tab. onCreate wires the tab views, opens on tab 4 and logs into IM if needed. After login,
 * startAfterLogin registers for EventBus events, opens a chat from an offline-message extra, sends
 * the one-time welcome call and checks for updates. A KSongProxy listener spins the song button
 * with the room thumbnail while a room is active and resets it otherwise. Guides chain after the
 * say-hello config request, and permission requests chain through onRequestPermissionsResult.
 */
package app.tordazo.main;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.fragment.app.FragmentTransaction;

import app.tordazo.BaseActivity;
import app.tordazo.R;
import app.tordazo.api.ApiClient;
import app.tordazo.common.fab.FloatActionButtonLayout;
import app.tordazo.common.fab.FloatItem;
import app.tordazo.common.webview.WebViewActivity;
import app.tordazo.guide.BaseGuide;
import app.tordazo.guide.DailySignGuide;
import app.tordazo.guide.GuidePrefs;
import app.tordazo.guide.SayHelloGuide;
import app.tordazo.guide.SayHelloResponse;
import app.tordazo.im.IMLoginManager;
import app.tordazo.im.base.ConversationDto;
import app.tordazo.im.chat.ChatActivity;
import app.tordazo.im.config.ToggleState;
import app.tordazo.im.message.CustomMessage;
import app.tordazo.ksong.KSongActivity;
import app.tordazo.ksong.bean.ChannelBalance;
import app.tordazo.ksong.bean.ChannelInfo;
import app.tordazo.ksong.bean.ErrorResponse;
import app.tordazo.ksong.display.KSongManager;
import app.tordazo.ksong.service.KSongProxy;
import app.tordazo.ksong.view.KSongHistoryLayout;
import app.tordazo.start.StartAdManager;
import app.tordazo.update.VersionChecker;
import app.tordazo.user.UserManager;
import app.tordazo.util.DeepLink;

import com.binioter.guideview.Guide;
import com.binioter.guideview.GuideBuilder;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.tordazo.ImageLoader;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.reflect.TypeToken;
import com.tencent.rtmp.TXLiveBase;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.DeviceUtil;
import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.PrefsUtil;
import tordazo.app.base.util.ToastUtil;
import tordazo.app.base.AppContext;
import common.app.core.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * -1 means no tab is selected yet, so the first selectTab call skips the same-tab branch.
     */
    private int currentTab = -1;
    private View squareTab;
    private View ksongRoomTab;
    private View imTab, imRedDot;
    private View meTab;
    /**
     * Its indexes match selectTab for tabs 0 to 3. The music item is not in this list, so the
     * selection loop never marks it.
     */
    private final List<View> tabViews = new ArrayList<>();
    /**
     * The latest float-icon list from the server. loadFabItems replaces it as a whole, and
     * updateFab reads it.
     */
    private final List<FloatItem> fabItems = new ArrayList<>();
    private ImageView ksongButton;
    private ObjectAnimator ksongRotateAnimator;
    private KSongHistoryLayout ksongHistoryLayout;
    private FloatActionButtonLayout fabLayout;
    /**
     * Set when the say-hello guide is dismissed. From then on each onResume calls showGuide, which
     * shows the daily sign guide only while GuidePrefs says it has not been shown.
     */
    private boolean guideShown;

    private void handleDeepLink(Intent intent) {
        // Only a link that parses as valid is navigated. Any other intent data is ignored.
        DeepLink deeplink = DeepLink.parse(intent.getDataString());
        if (deeplink.isValid()) {
            deeplink.navigate(this);
        }
    }

    private void checkWelcome() {
        // A stored time above zero means the welcome call has succeeded once, so the request is
        // skipped from then on. An error stores nothing, so the next startAfterLogin tries again.
        if (PrefsUtil.getLong("home_welcome_last_time", 0L) > 0L) {
            return;
        }
        ApiClient.getWelcome(new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                PrefsUtil.putLong("home_welcome_last_time", System.currentTimeMillis());
            }

            @Override
            public void onError(int errCode, String msg) {
            }
        });
    }

    /**
     * When IM is already logged in, the post-login work runs at once. Otherwise it waits for the
     * login result.
     */
    private void initIm(final Intent intent) {
        if (IMLoginManager.getInstance().isLoggedIn()) {
            startAfterLogin(intent);
        } else {
            // The listener removes itself on either outcome, so it fires once. On failure,
            // startAfterLogin is skipped for this intent.
            final IMLoginManager.LoginListener loginListener = new IMLoginManager.LoginListener() {
                @Override
                public void onLoginFailed(String errorMsg) {
                    IMLoginManager.getInstance().removeLoginListener(this);
                }

                @Override
                public void onLoginSucceeded() {
                    IMLoginManager.getInstance().removeLoginListener(this);
                    startAfterLogin(intent);
                }
            };
            IMLoginManager.getInstance().addLoginListener(loginListener);
            IMLoginManager.getInstance().loginIm();
        }
    }

    private void handleOfflineMessage(Intent intent) {
        // Returns early unless the intent has extras that contain "ext".
        if (intent.getExtras() == null
                || !intent.getExtras().containsKey("ext")) {
            return;
        }

        try {
            CustomMessage msg = CustomMessage.parse(intent.getStringExtra("ext"));
            // Only "offline_msg" payloads are acted on. Removing "ext" stops a later pass over the
            // same intent from opening the chat again.
            if (msg != null && "offline_msg".equals(msg.type)) {
                // delete offline msg from intent
                intent.removeExtra("ext");

                // Switches to the IM tab first, and the chat opens 200 ms later through the app's
                // handler. Parse or payload errors fall into the catch and are logged.
                selectTab(2);
                // open the chat of the offline msg
                final ConversationDto conv = msg.payload.decodeData(ConversationDto.class);

                AppContext.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ChatActivity.startChat(MainActivity.this, conv.isGroup, conv.conversationId, conv.name);
                    }
                }, 200L);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.logException(ex);
        }
    }

    private void handleStartAd(Intent startIntent) {
        // Acts only when the URL extra is present. The title extra may be absent.
        if (startIntent.getExtras() == null
                || !startIntent.getExtras().containsKey("key_start_ad_url")) {
            return;
        }
        WebViewActivity.open(this, startIntent.getStringExtra("key_start_ad_title"),
                startIntent.getStringExtra("key_start_ad_url"));
    }

    /**
     * Started from onCreate and called again by onRequestPermissionsResult after each grant.
     * Request codes 100, 101 and 102 mark the three steps.
     */
    private void checkPermissions() {
        // each permission is requested only once the previous one is granted
        boolean result = DeviceUtil.requestPermission(this, "android.permission.RECORD_AUDIO", 100)
                && DeviceUtil.requestPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE", 101)
                && DeviceUtil.requestPermission(this, "android.permission.CAMERA", 102);
        Logger.log("checkPermission result:" + result);
    }

    private void loadFabItems() {
        ApiClient.getFloatIcon(new BaseRequest.StringCallback() {
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                List<FloatItem> items = JSONUtil.fromJsonList(data, new TypeToken<List<FloatItem>>() {
                });

                // The old list is cleared before the new one is added, and a null parse result
                // leaves it empty, so updateFab then hides the panel.
                fabItems.clear();
                if (items != null) {
                    fabItems.addAll(items);
                }
                updateFab();
            }

            @Override
            public void onError(int errCode, String msg) {
                super.onError(errCode, msg);
            }
        });
    }

    private void loadKSongHistory() {
        ApiClient.getRecentChannels(new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                // The parsed recent channels are bound to the history panel, which then animates
                // in. On error the panel stays hidden and a toast is shown.
                ChannelBalance channels = JSONUtil.fromJson(data, ChannelBalance.class);
                ksongHistoryLayout.bindInfo(channels);
                ksongHistoryLayout.showWithAnimation();
            }

            @Override
            public void onError(int errCode, String msg) {
                ToastUtil.showToast(msg);
            }
        });
    }

    private void selectTab(int index) {
        // Tapping the square tab again reloads its recommendations. Tapping any other current tab
        // again does nothing.
        if (currentTab == index) {
            if (index == 0) {
                SquareFragment square = (SquareFragment) findFragment(SquareFragment.class);
                if (square != null) {
                    square.reloadRecommend();
                }
            }
            return;
        }
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The chosen index goes to showFragment and the other four to hideFragment. An
            // index outside 0 to 4 matches no case, yet still updates currentTab.
            switch (index) {
                case 0:
                    showFragment(transaction, SquareFragment.class);
                    hideFragment(transaction, HomeFragment.class);
                    hideFragmentOrCreate(transaction, IMFragment.class, true);
                    hideFragment(transaction, MeFragment.class);
                    hideFragment(transaction, MusicFragment.class);
                    break;
                case 1:
                    hideFragment(transaction, SquareFragment.class);
                    showFragment(transaction, HomeFragment.class);
                    hideFragment(transaction, IMFragment.class);
                    hideFragment(transaction, MeFragment.class);
                    hideFragment(transaction, MusicFragment.class);
                    break;
                case 2:
                    hideFragment(transaction, SquareFragment.class);
                    hideFragment(transaction, HomeFragment.class);
                    showFragment(transaction, IMFragment.class);
                    hideFragment(transaction, MeFragment.class);
                    hideFragment(transaction, MusicFragment.class);
                    break;
                case 3:
                    hideFragment(transaction, SquareFragment.class);
                    hideFragment(transaction, HomeFragment.class);
                    hideFragment(transaction, IMFragment.class);
                    showFragment(transaction, MeFragment.class);
                    hideFragment(transaction, MusicFragment.class);
                    break;
                case 4:
                    hideFragment(transaction, SquareFragment.class);
                    hideFragment(transaction, HomeFragment.class);
                    hideFragment(transaction, IMFragment.class);
                    hideFragment(transaction, MeFragment.class);
                    showFragment(transaction, MusicFragment.class);
                    break;
            }
            // currentTab and the views are updated only after the commit. If any call in the try
            // block throws, the exception is printed, and currentTab stays unchanged when the
            // failure comes before the assignment.
            transaction.commit();

            currentTab = index;
            for (int i = 0; i < tabViews.size(); i++) {
                // Highlights only the item at the given index. For index 4, none of the four
                // listed items is selected.
                tabViews.get(i).setSelected(i == index);
            }
            // Both follow currentTab, so they must run after the assignment above.
            updateKSongButton();
            updateFab();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showGuide() {
        // The flag is set right after showing, so this guide appears at most once. A later call,
        // for example from onResume, does nothing.
        if (!GuidePrefs.isDailySignGuided()) {
            final GuideBuilder builder = new GuideBuilder();
            builder.setTargetView(findViewById(R.id.home_top_task));
            builder.setAlpha(80);
            builder.setOutsideTouchable(true);
            builder.setAutoDismiss(false);
            BaseGuide guide = new DailySignGuide();
            builder.addComponent(guide);
            Guide guideView = builder.createGuide();
            guideView.show(this);
            guide.setHost(guideView);
            GuidePrefs.setDailySignGuided(true);
        }
    }

    private void updateKSongButton() {
        // The song button is visible only on tab 1, the song room tab.
        ksongButton.setVisibility(currentTab == 1 ? View.VISIBLE : View.GONE);
    }

    private String getKSongTag() {
        return "KeyMain";
    }

    /**
     * Added in onCreate under getKSongTag() and removed under the same tag in onDestroy.
     */
    private final KSongProxy.ProxyListener ksongListener = new KSongProxy.EmptyProxyListener() {
        @Override
        public void onReset() {
            // Restores the static icon and upright rotation, and drops the animator so the next
            // room info builds a fresh one.
            ksongButton.setImageResource(R.drawable.main_bottom_ksong_normal);
            ksongButton.setRotation(0);
            if (ksongRotateAnimator != null) {
                ksongRotateAnimator.cancel();
                ksongRotateAnimator = null;
            }
        }

        @Override
        public void onError(String log, ErrorResponse error) {
            onReset();
        }

        @Override
        public void onRoomInfo(ChannelInfo room, int queue, boolean songPlaying) {
            // The animator is built lazily: one full 0 to 360 degree turn every 6000 ms at
            // constant speed, repeating without end. Later room updates only start it when it is
            // not already started.
            if (ksongRotateAnimator == null) {
                ksongRotateAnimator = ObjectAnimator.ofFloat(ksongButton, "rotation", 0, 360);
                ksongRotateAnimator.setDuration(6000);
                ksongRotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                ksongRotateAnimator.setInterpolator(new LinearInterpolator());
            }
            if (!ksongRotateAnimator.isStarted()) {
                ksongRotateAnimator.start();
            }
            // An empty thumbnail URL uses the default playing icon. Otherwise the thumbnail is
            // loaded circle-cropped, with the same icon as placeholder.
            if (TextUtils.isEmpty(room.thumbnailUrl)) {
                ksongButton.setImageResource(R.drawable.default_ksong_playing);
            } else {
                ImageLoader.with(AppContext.getInstance()).load(room.thumbnailUrl)
                        .placeholder(R.drawable.default_ksong_playing).apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .into(ksongButton);
            }
        }
    };

    private void showSayHello() {
        ApiClient.getSayHelloConfig(new BaseRequest.StringCallback() {
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                final SayHelloResponse sayHello = JSONUtil.fromJson(data, SayHelloResponse.class);
                Logger.debug("MainActivity", "Api.getSayHello: " + data);
                // When say-hello is enabled, the daily sign guide follows from its onFinished.
                // When it is disabled, and on error, showGuide runs 300 ms later instead.
                if (sayHello.openSayHello) {
                    final GuideBuilder builder = new GuideBuilder();
                    builder.setTargetView(findViewById(R.id.container));
                    builder.setAlpha(80);
                    builder.setOutsideTouchable(true);
                    // Auto-dismiss follows the app-wide AppContext.guideFlag rather than a fixed
                    // value.
                    builder.setAutoDismiss(AppContext.guideFlag);
                    BaseGuide guide = new SayHelloGuide(MainActivity.this, sayHello, new SayHelloGuide.Listener() {
                        @Override
                        public void onFinished() {
                            showGuide();
                        }

                        @Override
                        public void onDismiss() {
                            guideShown = true;
                        }
                    });
                    builder.addComponent(guide);
                    Guide guideView = builder.createGuide();
                    guideView.show(MainActivity.this);
                    guide.setHost(guideView);
                } else {
                    AppContext.getInstance().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showGuide();
                        }
                    }, 300L);
                }
            }

            @Override
            public void onError(int errCode, String msg) {
                super.onError(errCode, msg);
                AppContext.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showGuide();
                    }
                }, 300L);
            }
        });
    }

    private void startAfterLogin(Intent intent) {
        // The guard stops a double registration, because startAfterLogin runs again for each new
        // intent that arrives through onNewIntent.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        handleOfflineMessage(intent);

        checkWelcome();

        VersionChecker checker = new VersionChecker(this);
        checker.checkForUpdate();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the history panel. Otherwise the task moves to the background, and the
        // activity finishes only if that move fails.
        if (ksongHistoryLayout.isPanelShowing()) {
            ksongHistoryLayout.hideWithAnimation();
            return;
        }
        if (!moveTaskToBack(true)) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // While the history panel is showing, any click only closes it.
        if (ksongHistoryLayout.isPanelShowing()) {
            ksongHistoryLayout.hideWithAnimation();
            return;
        }
        int id = v.getId();
        if (id == R.id.bottom_item_square) {
            selectTab(0);
        } else if (id == R.id.bottom_item_ksong_room) {
            selectTab(1);
        } else if (id == R.id.bottom_item_im) {
            selectTab(2);
        } else if (id == R.id.bottom_item_me) {
            selectTab(3);
        } else if (id == R.id.bottom_item_music) {
            selectTab(4);
        } else if (id == R.id.main_ksong) {
            // A null room id means there is no active room, so the recent-room panel is loaded.
            // Otherwise the current room opens.
            Long roomId = KSongProxy.getInstance().getRoomId();
            if (roomId == null) {
                loadKSongHistory();
            } else {
                KSongActivity.startRoom(this, roomId);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        // Attaches the main layout to the app context before any tab or guide work starts.
        AppContext.getInstance().attach(findViewById(R.id.main_layout));

        KSongManager.getInstance().loadPlaylist(null);
        KSongManager.getInstance().refreshUsers();

        squareTab = findViewById(R.id.bottom_item_square);
        squareTab.setOnClickListener(this);
        tabViews.add(squareTab);

        ksongRoomTab = findViewById(R.id.bottom_item_ksong_room);
        ksongRoomTab.setOnClickListener(this);
        tabViews.add(ksongRoomTab);

        imTab = findViewById(R.id.bottom_item_im);
        imTab.setOnClickListener(this);
        imRedDot = imTab.findViewById(R.id.bottom_im_reddot);
        tabViews.add(imTab);

        meTab = findViewById(R.id.bottom_item_me);
        meTab.setOnClickListener(this);
        tabViews.add(meTab);

        findViewById(R.id.bottom_item_music).setOnClickListener(this);

        ksongButton = findViewById(R.id.main_ksong);
        ksongButton.setOnClickListener(this);
        ksongHistoryLayout = findViewById(R.id.ksong_history_layout);

        fabLayout = findViewById(R.id.main_fab);
        // Opens on tab 4. Because currentTab is still -1, the full switch runs.
        selectTab(4);

        // Uses the launch intent, so login and offline-message handling see its extras.
        initIm(getIntent());

        handleDeepLink(getIntent());
        // Registered after the views are found, because the listener callbacks change ksongButton.
        KSongProxy.getInstance().putListener(getKSongTag(), ksongListener);
        loadFabItems();
        showSayHello();

        StartAdManager.INSTANCE.fetchAds();

        // Tags crash reports with the current user id as text.
        FirebaseCrashlytics.getInstance().setUserId(String.valueOf(UserManager.getInstance().getUid()));

        Logger.info("liteavsdk", "liteav sdk version is : " + TXLiveBase.getSDKVersionStr());

        // Starts the permission chain. Each answer comes back through onRequestPermissionsResult.
        checkPermissions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener under the tag used to add it and stops the spinning animator, so
        // neither outlives the activity.
        KSongProxy.getInstance().removeListener(getKSongTag());
        if (ksongRotateAnimator != null) {
            ksongRotateAnimator.cancel();
            ksongRotateAnimator = null;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Runs IM startup and deep-link handling again for the new intent. When IM is already
        // logged in, startAfterLogin runs at once.
        initIm(intent);
        handleDeepLink(intent);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        UserManager.getInstance().refreshUserInfo(new BaseRequest.StringCallback() {
        });
        // Start-ad extras are read only from the launch intent, not from intents that arrive
        // through onNewIntent.
        handleStartAd(getIntent());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked. Zero is PackageManager.PERMISSION_GRANTED, so a grant
        // runs checkPermissions again for the next step, and a denial or an empty result finishes
        // the activity.
        if (grantResults.length > 0 && grantResults[0] == 0) {
            checkPermissions();
        } else {
            finish();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restore errors are caught and printed, so creation continues.
        try {
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (guideShown) {
            showGuide();
        }
    }

    public void updateFab() {
        // On the square tab the panel is hidden while that fragment's own sub tab 0 is current. On
        // tab 1 it is always hidden.
        if (currentTab == 0) {
            SquareFragment square = (SquareFragment) findFragment(SquareFragment.class);
            if (square != null && square.getCurrentTab() == 0) {
                fabLayout.setVisibility(View.GONE);
                return;
            }
        }

        if (currentTab == 1) {
            fabLayout.setVisibility(View.GONE);
            return;
        }

        if (fabItems.size() > 0) {
            if (fabItems.size() == 1) {
                fabLayout.setVisibility(View.VISIBLE);
                fabLayout.setData(fabItems.get(0), null);
            } else {
                boolean hasToggle = false;
                FloatItem toggle = null;
                // The toggle is taken from a copy, so fabItems keeps it for the next update.
                List<FloatItem> items = new ArrayList<>(fabItems);
                for (int i = items.size() - 1; i >= 0; i--) {
                    FloatItem item = items.get(i);
                    if ("tordazo://toggle".equalsIgnoreCase(item.link)) {
                        hasToggle = true;
                        toggle = items.remove(i);
                        break;
                    }
                }
                if (hasToggle) {
                    fabLayout.setVisibility(View.VISIBLE);
                    fabLayout.setData(toggle, items);
                }
            }
        } else {
            fabLayout.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onUpdateRecentMsgCount(ToggleState state) {
        // States whose visible flag is false are ignored. Otherwise a priority above zero shows
        // the IM red dot, and zero or less hides it.
        if (state.visible) {
            if (state.priority > 0) {
                imRedDot.setVisibility(View.VISIBLE);
            } else {
                imRedDot.setVisibility(View.GONE);
            }
        }
    }
}
