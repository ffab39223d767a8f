/*
 * Runs the settings screen. One click handler dispatches by view id to links, logout, the password
 * screen and cache clearing. Three controls each write their own store when changed: the
 * room-number switch writes the server profile and then the saved session, the message-permission
 * radio group writes ImPermissionStore, and the red-packet sound switch writes preferences.
 * onCreate sets each control from its stored value and then attaches its listener. The one
 * exception is the radio group, whose listener is attached before the stored choice is checked.
 */
package app.tordazo.me;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import app.tordazo.BaseActivity;
import app.tordazo.R;
import app.tordazo.api.ApiClient;
import app.tordazo.common.webview.WebViewActivity;
import app.tordazo.im.ImPermissionStore;
import app.tordazo.login.LoginActivity;
import app.tordazo.user.LoginSession;
import app.tordazo.user.UserManager;
import app.tordazo.util.FileUtils;

import com.tordazo.ImageLoader;
import com.tencent.qcloud.tim.uikit.component.LineControllerView;

import tordazo.app.base.AppContext;
import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.PrefsUtil;
import tordazo.app.base.util.ToastUtil;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private RadioGroup permissionGroup;
    private LineControllerView redpacketSoundSwitch;
    private LineControllerView roomNumberSwitch;

    @Override
    public void onClick(View view) {
        // Every case assumes its view was registered in onCreate. Ids without a case are ignored.
        switch (view.getId()) {
            case R.id.contact_fb:
                Uri uri = Uri.parse(getString(R.string.me_setting_contact_fb_url));
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                break;
            case R.id.contact_ig:
                Uri uriIG = Uri.parse(getString(R.string.me_setting_contact_ig_url));
                startActivity(new Intent(Intent.ACTION_VIEW, uriIG));
                break;
            case R.id.setting_back:
                finish();
                break;
            case R.id.setting_logout:
                // The session is cleared before the login screen starts, so the login screen
                // begins with no user.
                UserManager.getInstance().logout();
                LoginActivity.start();
                break;
            case R.id.user_agreement:
                WebViewActivity.open(this, getString(R.string.user_agreement), "https://app.example/docs/agreement.html");
                break;
            case R.id.user_private:
                WebViewActivity.open(this, getString(R.string.user_private), "https://app.example/docs/privacy.html");
                break;
            case R.id.setting_modify_password:
                SetPasswordActivity.start(this);
                break;
            case R.id.clear_cache:
                // Deleting the cache folders runs on a separate thread so the file work stays off
                // the main thread. The finish toast appears only after all three clears have run.
                new Thread() {
                    @Override
                    public void run() {
                        FileUtils.clearFolder(AppContext.getInstance().getExternalCacheDir());
                        FileUtils.clearFolder(AppContext.getInstance().getCacheDir());
                        ImageLoader.get(SettingActivity.this).clearDiskCache();
                        ToastUtil.showToast(R.string.me_setting_clear_cache_finish);
                    }
                }.start();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_setting_activity);
        findViewById(R.id.setting_modify_password).setOnClickListener(this);
        // It assumes a logged-in session exists. The same session object is captured by the switch
        // callbacks and changed in place.
        final LoginSession session = UserManager.getInstance().getSession();
        //room location disable switch
        boolean disableRoom = session.user.disableRoomLocation;
        roomNumberSwitch = (LineControllerView) findViewById(R.id.setting_privacy_show_room_number);
        // The switch shows the room number as visible, so it is the inverse of the stored
        // disableRoomLocation flag. A true flag shows the switch off.
        roomNumberSwitch.setChecked(!disableRoom);
        roomNumberSwitch.setCheckListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, final boolean isChecked) {
                // The listener keeps a reference to itself so the error path can detach it and
                // then attach it again.
                final CompoundButton.OnCheckedChangeListener self = this;
                ApiClient.updateProfile("disable_room_location", !isChecked, new BaseRequest.ResponseCallback() {
                    @Override
                    public void onSuccess(String data) {
                        // The local session is written only after the server accepts the change,
                        // so a failed request leaves the stored value as it was.
                        session.user.disableRoomLocation = !isChecked;
                        UserManager.getInstance().saveSession(session);
                    }

                    @Override
                    public void onError(int code, String message) {
                        // Puts the switch back to the stored state without sending it again.
                        roomNumberSwitch.setCheckListener(null);
                        roomNumberSwitch.setChecked(!session.user.disableRoomLocation);
                        roomNumberSwitch.setCheckListener(self);
                        ToastUtil.showToast(message);
                    }
                });
            }
        });
        //permissions
        permissionGroup = (RadioGroup) findViewById(R.id.setting_privacy_permission_config);
        // This listener is attached before the stored choice is checked below. RadioGroup.check
        // fires it, so setting up the screen also writes the same value back.
        permissionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.setting_privacy_permission_all:
                        ImPermissionStore.setMsgPermission("PERMISSION_ALL");
                        break;
                    case R.id.setting_privacy_permission_followed:
                        ImPermissionStore.setMsgPermission("PERMISSION_FOLLOWED");
                        break;
                    case R.id.setting_privacy_permission_friends:
                        ImPermissionStore.setMsgPermission("PERMISSION_FRIEND");
                        break;
                }
            }
        });
        // If the stored value matches none of the three constants, no radio button is checked.
        String imMsgPermission = ImPermissionStore.getMsgPermission();
        if ("PERMISSION_ALL".equals(imMsgPermission)) {
            permissionGroup.check(R.id.setting_privacy_permission_all);
        } else if ("PERMISSION_FRIEND".equals(imMsgPermission)) {
            permissionGroup.check(R.id.setting_privacy_permission_friends);
        } else if ("PERMISSION_FOLLOWED".equals(imMsgPermission)) {
            permissionGroup.check(R.id.setting_privacy_permission_followed);
        }
        redpacketSoundSwitch = (LineControllerView) findViewById(R.id.me_setting_redpacket_sound);
        // Red-packet sound is on when the preference has never been set, and each toggle writes
        // the new state at once.
        redpacketSoundSwitch.setChecked(PrefsUtil.getBoolean("packet_sound", true));
        redpacketSoundSwitch.setCheckListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsUtil.putBoolean("packet_sound", isChecked);
            }
        });
        findViewById(R.id.setting_back).setOnClickListener(this);
        LineControllerView versionView = (LineControllerView) findViewById(R.id.app_version);
        // Debug builds show a longer fixed text in the version row than release builds do.
        if (AppContext.getInstance().isDebug()) {
            versionView.setContent("1.4.2-52\n2022/10/13 14:11:19\nff5517f");
        } else {
            versionView.setContent("1.4.2");
        }
        findViewById(R.id.user_agreement).setOnClickListener(this);
        findViewById(R.id.user_private).setOnClickListener(this);
        findViewById(R.id.contact_fb).setOnClickListener(this);
        findViewById(R.id.contact_ig).setOnClickListener(this);
        findViewById(R.id.clear_cache).setOnClickListener(this);
        findViewById(R.id.setting_logout).setOnClickListener(this);
    }
}
