/*
 * Hosts a single chat screen. startChat builds a ChatInfo from the group flag, id and name, then
 * launches this activity with it under the "chatInfo" extra. onCreate reads that extra back and
 * hands the whole bundle to a ChatFragment placed in the empty_view container. startGroupChat
 * instead returns a group ChatInfo as a result from the calling activity. Request code 100 links
 * requestPermissionIfNeeded to onRequestPermissionsResult, which either posts a ConfigItem on the
 * EventBus or shows a dialog leading to app settings.
 */
package app.tordazo.im.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import app.tordazo.BaseActivity;
import app.tordazo.R;
import app.tordazo.im.chat.base.ChatInfo;
import app.tordazo.im.config.ConfigItem;

import org.greenrobot.eventbus.EventBus;

import com.tencent.imsdk.TIMConversationType;

import tordazo.app.base.util.DeviceUtil;

public class ChatActivity extends BaseActivity {
    private ChatFragment chatFragment;
    private ChatInfo chatInfo;
    /**
     * Created lazily by showPermissionDialog on its first call and reused on later calls.
     */
    private AlertDialog dialog;


    /**
     * Reached only from the dialog's two buttons, after showPermissionDialog has built the dialog.
     */
    private void dismissDialog() {
        dialog.cancel();
    }

    /**
     * Does not start ChatActivity itself: the intent carrying a Group ChatInfo becomes the
     * caller's result and the caller finishes, so the activity that started the caller for a
     * result receives it.
     */
    public static void startGroupChat(Activity activity, String groupId, String groupName) {
        ChatInfo chatInfo = new ChatInfo();
        chatInfo.setType(TIMConversationType.Group);
        chatInfo.setId(groupId);
        chatInfo.setChatName(groupName);
        Intent intent = new Intent();
        intent.putExtra("chatInfo", chatInfo);
        intent.setClass(activity, ChatActivity.class);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    private void showPermissionDialog() {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(this).setMessage(R.string.public_permission_tip_camera)
                    .setPositiveButton(R.string.public_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            dismissDialog();
                            // The "package:" URI opens this app's own details page in system
                            // settings, where the user can grant the permission by hand.
                            Uri packageURI = Uri.parse("package:" + getPackageName());
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivity(intent);
                        }
                    }).setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            dismissDialog();
                        }
                    }).create();

        }
        dialog.show();
    }

    public static void startChat(Context context, boolean isGroup, String id, String name) {
        ChatInfo chatInfo = new ChatInfo();
        chatInfo.setType(isGroup ? TIMConversationType.Group : TIMConversationType.C2C);
        chatInfo.setId(id);
        chatInfo.setChatName(name);
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("chatInfo", chatInfo);
        // A non-Activity context such as the application context has no task to start into, so
        // FLAG_ACTIVITY_NEW_TASK is added there.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);

    }


    /**
     * Returns whatever DeviceUtil reports for this permission, asked with request code 100, the
     * same code matched in onRequestPermissionsResult.
     */
    public boolean requestPermissionIfNeeded(String permission) {
        if (DeviceUtil.requestPermission(this, permission, 100)) {
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and codes other than 100 are ignored; for 100 the returned intent
        // itself is started and this screen closes.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 100:
                startActivity(data);
                finish();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_chat_activity);
        // With no extras or no ChatInfo there is nothing to show, and the screen closes.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            finishWithoutInfo();
            return;
        }
        // ChatInfo travels as a Serializable under "chatInfo", the key that startChat and
        // startGroupChat both write.
        chatInfo = (ChatInfo) bundle.getSerializable("chatInfo");
        if (chatInfo == null) {
            finishWithoutInfo();
            return;
        }
        chatFragment = new ChatFragment();
        // The fragment gets the same bundle, so it reads ChatInfo from its arguments under the
        // same key.
        chatFragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.empty_view, chatFragment);
        transaction.commit();


    }

    private void finishWithoutInfo() {
        finish();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 100:
                // An empty grantResults or a denial does nothing. On a grant the permission is
                // checked again: true posts ConfigItem(permission, true, null) to subscribers, and
                // false shows the settings dialog.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (requestPermissionIfNeeded(permissions[0])) {
                        EventBus.getDefault().post(new ConfigItem(permissions[0], true, null));
                    } else {
                        showPermissionDialog();
                    }
                }
                break;
        }

    }


}
