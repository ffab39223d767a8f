/*
 * Abstract chat input bar that inflates its layout and finds its child views, leaving listener
 * wiring and the camera and album actions to subclasses. The constructor resolves the hosting
 * activity, inflates the layout, binds listeners and attaches the keyboard helper to the more
 * panel, in that order. buildMoreItems fills the more panel entries, whose picture and camera
 * clicks call the abstract actions. Permission checks register this view on the default EventBus
 * so that a later camera grant event reopens the camera. The registration is dropped when the
 * checked permissions are already granted or when the view detaches.
 */
package app.tordazo.im.chat.layout.input;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.tordazo.R;
import app.tordazo.common.PermissionCheckActivity;
import app.tordazo.im.chat.layout.inputmore.MoreItem;
import app.tordazo.im.config.ConfigItem;

import com.sunhapper.x.spedit.view.SpXEditText;

import java.util.ArrayList;
import java.util.List;

import tordazo.app.base.kpswitch.PanelContainer;
import tordazo.app.base.util.KeyboardUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base chat input layout: text input, voice switch, face, more and send buttons. Public, as
 * EventBus calls its subscriber method by reflection.
 */
public abstract class ChatInputView extends LinearLayout {

    /**
     * Resolved once from the view's context; the permission checks and the keyboard helper both
     * use it.
     */
    protected AppCompatActivity activity;

    protected Button voiceBtn;
    protected SpXEditText messageInput;
    protected ImageView voiceSwitch;
    protected ImageView faceBtn;
    protected ImageView moreBtn;
    protected Button sendBtn;

    protected ViewGroup moreGroups;

    /**
     * When true, the send button stays visible and the more button stays hidden, whatever
     * setSendVisibility is given.
     */
    protected boolean sendMode;
    protected Object attachment;

    // Show more features
    protected List<MoreItem> moreItems = new ArrayList<>();
    /**
     * Appended after the built-in picture and camera entries each time buildMoreItems runs.
     */
    protected List<MoreItem> extraItems = new ArrayList<>();
    /**
     * Each flag, when true, leaves its entry out of moreItems.
     */
    private boolean picHidden;
    private boolean cameraHidden;

    public ChatInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * The activity must be resolved before inflating, and the views must be found before
     * bindListeners and setupKeyboard use them. Both run from the constructor, so subclass field
     * initializers have not run yet.
     */
    private void initViews() {
        activity = findActivity(getContext());
        LinearLayout.inflate(activity, R.layout.im_chat_input_layout, this);
        moreGroups = (ViewGroup) findViewById(R.id.more_groups);
        voiceBtn = (Button) findViewById(R.id.chat_voice_input);
        voiceSwitch = (ImageView) findViewById(R.id.voice_input_switch);
        faceBtn = (ImageView) findViewById(R.id.face_btn);
        moreBtn = (ImageView) findViewById(R.id.more_btn);
        sendBtn = (Button) findViewById(R.id.send_btn);
        messageInput = (SpXEditText) findViewById(R.id.chat_message_input);
        bindListeners();
        setupKeyboard();
    }

    /**
     * Walks down ContextWrapper base contexts until it reaches an Activity. If the chain ends
     * elsewhere, or the activity is not an AppCompatActivity, the cast throws ClassCastException.
     */
    private static AppCompatActivity findActivity(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper)
            context = ((ContextWrapper) context).getBaseContext();
        return (AppCompatActivity) context;
    }

    protected abstract void bindListeners();

    /**
     * Clearing first lets this run repeatedly without duplicating entries. Order is picture,
     * camera, then extras; e.g. with the camera hidden and one extra item, the list has two items.
     */
    protected void buildMoreItems() {
        moreItems.clear();

        MoreItem selectPicItem = new MoreItem();
        if (!picHidden) {
            selectPicItem.setIconResId(R.drawable.im_chat_input_more_pic);
            selectPicItem.setTitleResId(R.string.pic);
            selectPicItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    openAlbum();
                }
            });
            moreItems.add(selectPicItem);
        }

        if (!cameraHidden) {
            MoreItem takePhotoItem = new MoreItem();
            takePhotoItem.setIconResId(R.drawable.im_chat_input_more_camera);
            takePhotoItem.setTitleResId(R.string.photo);
            takePhotoItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    openCamera(true);
                }
            });
            moreItems.add(takePhotoItem);
        }
        moreItems.addAll(extraItems);
    }

    protected abstract void openCamera(boolean check);

    protected abstract void openAlbum();

    protected void setupKeyboard() {
        // Requires more_groups in the layout to implement PanelContainer, or the cast throws.
        KeyboardUtil.attach(activity, (PanelContainer) moreGroups);
    }

    /**
     * Returns true only when everything needed for param is already granted; 4 and 5 need no
     * runtime check. A missing permission launches PermissionCheckActivity and returns false, and
     * the view stays registered so onCheckPermissionResult can receive the outcome.
     */
    protected boolean checkPermissions(int param) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Storage permissions are requested but do not affect the result
        checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        checkPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        boolean perm = false;
        if (param == 5 || param == 4) {
            perm = true;
        } else if (param == 1) {
            // Camera
            perm = checkPermission(activity, Manifest.permission.CAMERA);
        } else if (param == 2) {
            // Audio
            perm = checkPermission(activity, Manifest.permission.RECORD_AUDIO);
        } else if (param == 3) {
            // Camera and audio together
            if (checkPermission(activity, Manifest.permission.CAMERA) &&
                    checkPermission(activity, Manifest.permission.RECORD_AUDIO))
                perm = true;
        }
        // Already granted: no permission result event is needed
        if (perm) {
            EventBus.getDefault().unregister(this);
        }
        return perm;
    }

    /**
     * Returns false right after starting the request screen, without waiting for it. For param 3,
     * the && means a missing camera permission skips the audio check.
     */
    protected boolean checkPermission(Context context, String permission) {
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            PermissionCheckActivity.start(context, permission);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Passing true hides the switch; false shows it.
     */
    public void setVoiceSwitchVisible(boolean hide) {
        if (hide) {
            voiceSwitch.setVisibility(GONE);
        } else {
            voiceSwitch.setVisibility(VISIBLE);
        }
    }

    public void setSendMode(boolean sendMode) {
        this.sendMode = sendMode;
        if (sendMode) {
            moreBtn.setVisibility(GONE);
            sendBtn.setVisibility(VISIBLE);
        } else {
            moreBtn.setVisibility(VISIBLE);
            sendBtn.setVisibility(GONE);
        }
    }

    public EditText getInputText() {
        return messageInput;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Covers a permission request that is still pending when the view leaves the window.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Send mode forces the button visible; e.g. setSendVisibility(GONE) still shows it while
     * sendMode is true.
     */
    protected void setSendVisibility(int visibility) {
        if (sendMode) {
            sendBtn.setVisibility(VISIBLE);
        } else {
            sendBtn.setVisibility(visibility);
        }
    }

    /**
     * Runs on the main thread. Only a camera result with enabled set reopens the camera, and it
     * passes false, where the more panel item passes true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckPermissionResult(ConfigItem config) {
        if (Manifest.permission.CAMERA.equalsIgnoreCase(config.key)) {
            if (config.enabled) {
                openCamera(false);
            }
        }
    }
}
