/*
 * Room settings screen. onCreate wires every row, attaches observers to a KSongThemeViewModel and
 * starts two loads, room detail and members. A flag for each load keeps the spinner up until both
 * have reported, and theme changes go through the same view model. Edit rows open child screens
 * with request codes 10 to 14, and onActivityResult refreshes the matching field from
 * KSongManager's cache. Covers are picked, cropped and uploaded. The family buttons open
 * confirmation dialogs whose requests report through callback classes that read roomId and
 * progressLayout directly.
 */
package app.tordazo.ksong;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.BaseActivity;
import app.tordazo.R;
import app.tordazo.Result;
import app.tordazo.api.ApiClient;
import app.tordazo.ksong.adapter.SettingManagerAdapter;
import app.tordazo.ksong.adapter.ThemeAdapter;
import app.tordazo.ksong.bean.ChannelDetail;
import app.tordazo.ksong.bean.ChannelInfo;
import app.tordazo.ksong.bean.RoomMember;
import app.tordazo.ksong.display.KSongManager;
import app.tordazo.ksong.dialog.CloseRoomDialog;
import app.tordazo.ksong.service.KSongProxy;
import app.tordazo.ksong.viewmodel.KSongThemeViewModel;
import app.tordazo.user.UserManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.tordazo.ImageLoader;
import com.linchaolong.android.imagepicker.cropper.CropImage;
import com.linchaolong.android.imagepicker.cropper.CropImageView;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.ToastUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class KSongSettingActivity extends BaseActivity
        implements View.OnClickListener, ThemeAdapter.OnThemeSelectListener {
    /**
     * Package-private, like progressLayout, because KSongExitFamilyCallback reads both. It is 0
     * when the intent had no room id.
     */
    long roomId;
    View progressLayout;

    private ImageView coverView;
    private ImageView bgView;

    private TextView nameView;
    private TextView introView;
    private TextView themeView;
    private View themeArrow;
    private RecyclerView themeRecycler;
    private ThemeAdapter themeAdapter;

    private TextView maxUserView;
    private TextView encryptView;

    private RecyclerView memberRecycler;
    private SettingManagerAdapter memberAdapter;

    /**
     * familyButton serves as join or exit depending on its label; closeFamilyButton is made
     * visible only on the owner branch.
     */
    private TextView familyButton;
    private TextView closeFamilyButton;

    private KSongThemeViewModel viewModel;
    private com.linchaolong.android.imagepicker.ImagePicker imagePicker;

    /**
     * Each flag is true from its load call until its observer runs, whether the result succeeded
     * or not.
     */
    private boolean roomInfoLoading;
    private boolean membersLoading;
    /**
     * The background value last applied, so onResume reloads the image only when the value
     * changes.
     */
    private String currentBg;

    /**
     * Must run after the views and adapters are found, because the observers use them. It must
     * also run before the loads, because they call through viewModel, which is assigned here.
     */
    private void observeData() {
        viewModel = ViewModelProviders.of(this).get(KSongThemeViewModel.class);

        viewModel.getDetailResult().observe(this, new Observer<Result<ChannelDetail>>() {
            @Override
            public void onChanged(Result<ChannelDetail> result) {
                // A failed load keeps the old text but still clears its flag, so the spinner can
                // still be hidden once the other load reports.
                if (result.isSuccess()) {
                    bindRoomInfo(result.data);
                }
                roomInfoLoading = false;
                hideProgressIfIdle();
            }
        });

        viewModel.getListResult().observe(this, new Observer<Result<List<RoomMember>>>() {
            @Override
            public void onChanged(Result<List<RoomMember>> result) {
                if (result.isSuccess()) {
                    // Only a successful result replaces the member list, and the flag is cleared
                    // either way.
                    bindMembers(result.data);
                }
                membersLoading = false;
                hideProgressIfIdle();
            }
        });

        viewModel.getThemeResult().observe(this, new Observer<Result<String[]>>() {
            @Override
            public void onChanged(Result<String[]> result) {
                // The spinner is hidden on any outcome; only a successful result moves the
                // selection and the label.
                progressLayout.setVisibility(View.GONE);
                if (result.isSuccess()) {
                    // The result carries the theme index as text in slot 0 and the theme name in
                    // slot 1.
                    themeAdapter.setSelectedPosition(Integer.parseInt(result.data[0]));
                    themeView.setText(result.data[1]);
                }
            }
        });
    }

    public static void start2(Context context, long roomId) {
        Intent intent = new Intent(context, KSongSettingActivity.class);
        // The key must match the one onCreate reads.
        intent.putExtra("KEY_ROOM_ID", roomId);
        context.startActivity(intent);
    }

    private void loadRoomInfo() {
        roomInfoLoading = true;
        viewModel.loadDetail(roomId);
    }

    private void loadMembers() {
        membersLoading = true;
        viewModel.loadSongs(roomId);
    }

    /**
     * Hides the spinner only once both loads have reported. For example, if the detail arrives
     * first, the spinner stays until the members arrive.
     */
    private void hideProgressIfIdle() {
        if (!roomInfoLoading && !membersLoading) {
            progressLayout.setVisibility(View.GONE);
        }
    }

    private void pickCover() {
        imagePicker.startChooser(this, new com.linchaolong.android.imagepicker.ImagePicker.Callback() {
            @Override
            public void cropConfig(CropImage.ActivityBuilder option) {
                option.setMultiTouchEnabled(false);
                option.setGuidelines(CropImageView.Guidelines.ON);
                option.setCropShape(CropImageView.CropShape.RECTANGLE);
                // Crops use a fixed 5:4 ratio and a requested size of 500 by 400 pixels, with
                // multi-touch off.
                option.setRequestedSize(500, 400);
                option.setAspectRatio(5, 4);
            }

            @Override
            public void onCropImage(Uri response) {
                // Shows the cropped local file at once, before the upload finishes, and then sends
                // its path.
                ImageLoader.with(KSongSettingActivity.this).load(response).into(coverView);
                uploadCover(roomId, response.getPath());
            }

            @Override
            public void onPickImage(Uri uri) {
            }
        });
    }

    private void loadCover(String coverUrl) {
        // The default cover is shown while the URL loads.
        ImageLoader.with(this).load(coverUrl)
                .placeholder(R.drawable.default_room_cover).into(coverView);
    }

    /**
     * 更新厅房家族
     */
    final void updateFamilyButton(boolean isFamilyMember) {
        // Non-members always see the visible join label, even if the button had been hidden.
        if (!isFamilyMember) {
            familyButton.setVisibility(View.VISIBLE);
            familyButton.setText(R.string.ksong_setting_join_family);
        } else {
            // For members, the value from getMaxQueueSize decides the buttons. If KSongHelper
            // reports owner, the family button is hidden and the close button is shown. If it
            // reports member or higher, the family button shows the exit label. If neither test
            // passes, both buttons stay as they were.
            int queueSize = KSongProxy.getInstance().getMaxQueueSize();
            if (KSongHelper.isOwner(queueSize)) {
                familyButton.setVisibility(View.GONE);
                closeFamilyButton.setVisibility(View.VISIBLE);
            } else if (KSongHelper.isMemberOrHigher(queueSize)) {
                familyButton.setVisibility(View.VISIBLE);
                familyButton.setText(R.string.ksong_setting_exit_family);
            }
        }
    }

    private void updateBackground() {
        // The value from getRoomTitle is used as the image source. Empty falls back to the bundled
        // preview; anything else loads with Glide, keeping the current image as a placeholder so
        // the view is not blank while loading.
        String background = KSongManager.getInstance().getRoomTitle();
        // Skips reloading when the value matches the last one applied, including when both are
        // null.
        if (TextUtils.equals(currentBg, background)) return;
        currentBg = background;
        if (TextUtils.isEmpty(background)) {
            bgView.setImageResource(R.drawable.ksong_bg_preview);
        } else {
            RequestBuilder<Drawable> request = Glide.with(this)
                    .load(currentBg)
                    .placeholder(bgView.getDrawable());
            request.into(bgView);
        }
    }

    private void submitReport(long roomId, int themeId, String themeName) {
        // The theme observer hides this spinner when the view model reports back.
        progressLayout.setVisibility(View.VISIBLE);
        viewModel.setTheme(roomId, themeId, themeName);
    }

    private void bindRoomInfo(ChannelDetail channelDetail) {
        nameView.setText(channelDetail.channel.name);
        introView.setText(channelDetail.channel.intro);
        loadCover(channelDetail.channel.thumbnailUrl);
        themeView.setText(KSongHelper.getThemeName(channelDetail.channel.theme));
        themeAdapter.setSelectedPosition(channelDetail.channel.theme);
        maxUserView.setText(String.valueOf(channelDetail.channel.maxUsers));
        // A privacy value of 0 shows the no-password text; any other value shows the has-password
        // text.
        encryptView.setText(channelDetail.channel.privacy == 0
                ? R.string.ksong_setting_no_password
                : R.string.ksong_setting_has_password);
        // The family buttons follow the membership flag from the detail.
        updateFamilyButton(channelDetail.isMember);
    }

    private void bindMembers(List<RoomMember> list) {
        // Sorts by role from highest to lowest, in place on the list the view model supplied.
        Collections.sort(list, new Comparator<RoomMember>() {
            @Override
            public int compare(RoomMember a, RoomMember b) {
                return b.role - a.role;
            }
        });
        List<RoomMember> result = list;
        // At most six members are shown; for example, ten sorted members become a view over the
        // first six.
        if (list.size() > 6) {
            result = list.subList(0, 6);
        }
        memberAdapter.setItems(result);
    }

    private void uploadCover(long roomId, String path) {
        progressLayout.setVisibility(View.VISIBLE);
        ApiClient.uploadKtvThumbnail(roomId, path, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // The reply is parsed as a ChannelInfo. Its thumbnail replaces the local crop, and
                // it is stored in KSongManager's cache.
                ChannelInfo channelInfo = JSONUtil.fromJson(response, ChannelInfo.class);
                ImageLoader.with(KSongSettingActivity.this).load(channelInfo.thumbnailUrl).into(coverView);
                KSongManager.getInstance().setDetailInfo(channelInfo);
                progressLayout.setVisibility(View.GONE);
            }

            @Override
            public void onError(int code, String message) {
                ToastUtil.showToast(message);
                // On failure the locally cropped image stays in the cover view.
                progressLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onThemeSelected(int position, String themeName) {
        // The adapter position is sent as the theme id.
        submitReport(roomId, position, themeName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker sees every result first. An exception from it is printed and does not stop
        // the field refresh below.
        try {
            imagePicker.onActivityResult(this, requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each code matches the one passed when the child screen was opened, and the field is
        // reread from KSongManager's cache; code 14 reloads members from the server instead. This
        // runs whatever resultCode is, so cancelling a child screen also rereads the cache.
        switch (requestCode) {
            case 10:
                nameView.setText(KSongManager.getInstance().getDetailName(roomId));
                break;
            case 11:
                introView.setText(KSongManager.getInstance().getDetailIntro(roomId));
                break;
            case 12:
                maxUserView.setText(String.valueOf(KSongManager.getInstance().getDetailKind(roomId)));
                break;
            case 13:
                encryptView.setText(KSongManager.getInstance().getDetailLevel(roomId) == 0
                        ? R.string.ksong_setting_no_password
                        : R.string.ksong_setting_has_password);
                break;
            case 14:
                loadMembers();
                break;
        }
    }

    /**
     * 加入或退出家族
     */
    private View.OnClickListener exitFamilyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Does nothing while the user id is 0.
            if (0 == UserManager.getInstance().getUid()) return;
            int maxQueueSize = KSongProxy.getInstance().getMaxQueueSize();
            // Members or higher are asked to confirm leaving; anyone else goes to the join flow.
            if (KSongHelper.isMemberOrHigher(maxQueueSize)) {
                AlertDialog dialog =
                        new AlertDialog.Builder(v.getContext(), 5)
                                .setMessage(R.string.ksong_setting_exit_family_msg)
                                .setPositiveButton(R.string.public_confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        progressLayout.setVisibility(View.VISIBLE);
                                        // The callback hides the spinner and, on success, switches
                                        // this button back to join.
                                        ApiClient.quitKtv(roomId, new KSongExitFamilyCallback(KSongSettingActivity.this));
                                    }
                                })
                                .setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).create();
                dialog.show();
            } else {
                KSongHelper.showJoinFamily(v.getContext(), roomId);
            }
        }
    };

    private View.OnClickListener closeFamilyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CloseRoomDialog dialog = new CloseRoomDialog(v.getContext());
            dialog.setListener(new CloseRoomDialog.CloseRoomListener() {
                @Override
                public void onConfirm() {
                    progressLayout.setVisibility(View.VISIBLE);
                    // The spinner stays up until KSongEnterCallback, built with this activity,
                    // handles the reply.
                    ApiClient.deleteKtv(roomId, new KSongEnterCallback(KSongSettingActivity.this));
                }
            });
            dialog.show();
        }
    };

    @Override
    public void onClick(View v) {
        // 跳转KSongMembersActivity
        if (v.getId() == R.id.ksong_setting_member_layout) {
            // The member screen opens whether or not the proxy is paused, and code 14 reloads
            // members when it returns.
            KSongMembersActivity.start(this, roomId, 14);
        }
        // Every other row responds only while the proxy reports paused; otherwise the tap is
        // ignored.
        if (!KSongProxy.getInstance().isPaused()) return;
        switch (v.getId()) {
            case R.id.ksong_setting_name_layout:
                KSongModifyNameActivity.start(this, roomId, 10);
                break;
            case R.id.ksong_setting_intro_layout:
                KSongModifyIntroActivity.start(this, roomId, 11);
                break;
            case R.id.ksong_setting_cover_layout:
                pickCover();
                break;
            case R.id.ksong_setting_bg_layout:
                startActivity(new Intent(this, KSongBgActivity.class));
                break;
            case R.id.ksong_setting_theme_layout:
                // Toggles the theme list, turning the arrow to 90 degrees while the list is open
                // and back to 0 when it closes.
                if (themeRecycler.getVisibility() == View.VISIBLE) {
                    themeArrow.animate().rotation(0).start();
                    themeRecycler.setVisibility(View.GONE);
                } else {
                    themeArrow.animate().rotation(90).start();
                    themeRecycler.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ksong_setting_max_user_layout:
                KSongModifyMaxUserActivity.start(this, roomId, 12);
                break;
            case R.id.ksong_setting_encrypt_layout:
                KSongModifyPwdActivity.start(this, roomId, 13);
                break;
            case R.id.ksong_setting_blacklist_layout:
                KSongBlacklistActivity.start(this, roomId);
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ksong_setting_activity);
        // 0 when the extra is missing.
        roomId = getIntent().getLongExtra("KEY_ROOM_ID", 0);
        findViewById(R.id.ksong_setting_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.ksong_setting_name_layout).setOnClickListener(this);
        nameView = findViewById(R.id.ksong_setting_name);
        findViewById(R.id.ksong_setting_intro_layout).setOnClickListener(this);
        introView = findViewById(R.id.ksong_setting_intro);

        findViewById(R.id.ksong_setting_cover_layout).setOnClickListener(this);
        coverView = findViewById(R.id.ksong_setting_cover);

        findViewById(R.id.ksong_setting_bg_layout).setOnClickListener(this);
        bgView = findViewById(R.id.ksong_setting_bg);

        findViewById(R.id.ksong_setting_theme_layout).setOnClickListener(this);
        themeView = findViewById(R.id.ksong_setting_theme);
        themeArrow = findViewById(R.id.ksong_setting_theme_arrow);
        themeRecycler = findViewById(R.id.ksong_setting_theme_recycler);
        themeAdapter = new ThemeAdapter();
        themeRecycler.setAdapter(themeAdapter);
        // Fills the theme list from KSongHelper.themes; the adapter position is later sent as the
        // theme id.
        themeAdapter.setItems(KSongHelper.themes);
        themeAdapter.setOnThemeSelectListener(this);

        maxUserView = findViewById(R.id.ksong_setting_max_user);
        findViewById(R.id.ksong_setting_max_user_layout).setOnClickListener(this);
        encryptView = findViewById(R.id.ksong_setting_encrypt);
        findViewById(R.id.ksong_setting_encrypt_layout).setOnClickListener(this);
        findViewById(R.id.ksong_setting_blacklist_layout).setOnClickListener(this);

        findViewById(R.id.ksong_setting_member_layout).setOnClickListener(this);
        memberRecycler = findViewById(R.id.ksong_setting_member_recycler);
        memberAdapter = new SettingManagerAdapter();
        memberRecycler.setAdapter(memberAdapter);

        familyButton = findViewById(R.id.ksong_setting_family_button);
        familyButton.setOnClickListener(exitFamilyListener);
        closeFamilyButton = findViewById(R.id.ksong_setting_close_family);
        closeFamilyButton.setOnClickListener(closeFamilyListener);

        // Must be found before observeData, because the observers and loads hide or show it.
        progressLayout = findViewById(R.id.circle_progressBar_layout);
        observeData();

        // The picker must exist before any cover click, permission result or activity result is
        // forwarded to it.
        imagePicker = new com.linchaolong.android.imagepicker.ImagePicker();
        imagePicker.setCropImage(true);
        // Both loads start only after observeData has created the view model and attached the
        // observers.
        loadRoomInfo();
        loadMembers();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards permission results to the picker, which may have asked for them while starting
        // its chooser.
        imagePicker.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checks the background each time the screen comes back, for example after returning from
        // the background screen.
        updateBackground();
    }
}
