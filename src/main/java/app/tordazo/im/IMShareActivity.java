/*
 * Lets the user pick contacts and forward one share message to them. Static start methods put an
 * integer share type and a payload into the intent: JSON for objects, raw text for text. Nothing
 * is sent until the title bar's right action, which parses the payload, builds a TIMMessage
 * through MessageBuilder and forwards it to the selected contacts via GroupInfoHelper. Selection
 * changes keep selectedContacts in step and update the confirm label. The screen closes after the
 * forward reports success or error, and also when the payload is missing.
 */
package app.tordazo.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.tordazo.BaseActivity;
import app.tordazo.R;
import app.tordazo.common.webview.share.ShareInfo;
import app.tordazo.im.contact.ContactItemBean;
import app.tordazo.im.contact.TordazoContactLayout;
import app.tordazo.im.contact.listener.ContactSelectListener;
import app.tordazo.im.group.info.GroupInfoHelper;
import app.tordazo.im.message.MessageBuilder;
import app.tordazo.ksong.bean.ChannelInfo;
import app.tordazo.main.FeedItem;
import app.tordazo.opus.manager.OpusItem;

import com.tencent.imsdk.TIMMessage;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;

import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.ToastUtil;

import tordazo.app.base.AppContext;

import java.util.ArrayList;
import java.util.List;

public class IMShareActivity extends BaseActivity {
    private TitleBarLayout titleBar;
    private TordazoContactLayout contactLayout;
    /**
     * Holds the selected contacts in the order they were selected. It is filled only by the select
     * listener and cleared after a successful share.
     */
    private List<ContactItemBean> selectedContacts;

    /**
     * The live selection list is passed to forwardMessage and is cleared only in the success
     * callback. A String returned as success data becomes the toast text in place of the default
     * success message; either way the screen then finishes.
     */
    private void shareMessage(TIMMessage message) {
        GroupInfoHelper groupHelper = new GroupInfoHelper();
        groupHelper.forwardMessage(message, selectedContacts,
                new IUIKitCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        if (data instanceof String) {
                            ToastUtil.showToast(data.toString());
                        } else {
                            ToastUtil.showToast(R.string.im_chat_message_share_success);
                        }
                        selectedContacts.clear();
                        finish();
                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg) {
                        // An error shows the SDK message inside a formatted string and also closes
                        // the screen, so sharing again means reopening it.
                        ToastUtil.showToast(getString(R.string.im_chat_message_share_ktv_room_fail, errMsg));
                        finish();
                    }
                });
    }

    /**
     * Type 3 marks web share info, which is sent as its JSON form.
     */
    public static void startShareWebData(Context context, ShareInfo shareInfo) {
        Intent intent = new Intent();
        intent.setClass(context, IMShareActivity.class);
        intent.putExtra("key_share_type", 3);
        intent.putExtra("key_data", JSONUtil.toJson(shareInfo));
        // A non-Activity context, such as the application, needs FLAG_ACTIVITY_NEW_TASK because it
        // has no task to join. Both branches start the same intent.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            context.startActivity(intent);
        }
    }

    private void shareWebDataFromIntent() {
        // If parsing gives null, a generic error toast is shown and the screen closes before
        // anything is sent. The KSong and opus paths below follow the same rule.
        ShareInfo shareInfo = JSONUtil.fromJson(getIntent().getStringExtra("key_data"), ShareInfo.class);
        if (shareInfo == null) {
            ToastUtil.showToast(R.string.public_server_error_and_retry1);
            finish();
            return;
        }
        TIMMessage shareMessage = MessageBuilder.buildShareInfoMessage(shareInfo);
        shareMessage(shareMessage);
    }

    private void shareKSongFromIntent() {
        ChannelInfo channelInfo = JSONUtil.fromJson(getIntent().getStringExtra("key_data"), ChannelInfo.class);
        if (channelInfo == null) {
            ToastUtil.showToast(R.string.public_server_error_and_retry1);
            finish();
            return;
        }
        TIMMessage shareMessage = MessageBuilder.buildKSongMessage(channelInfo);
        shareMessage(shareMessage);
    }

    /**
     * Type 1 carries a ChannelInfo serialized to JSON, which shareKSongFromIntent reads back.
     */
    public static void startShareKSong(Context context, ChannelInfo info) {
        Intent intent = new Intent();
        intent.setClass(context, IMShareActivity.class);
        intent.putExtra("key_share_type", 1);
        intent.putExtra("key_data", JSONUtil.toJson(info));
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Uses type 2, the same as startShareOpus, so shareOpusFromIntent reads this serialized
     * FeedItem back as an OpusItem.
     */
    public static void startSharePayload(Context context, FeedItem feedItem) {
        Intent intent = new Intent();
        intent.setClass(context, IMShareActivity.class);
        intent.putExtra("key_share_type", 2);
        intent.putExtra("key_data", JSONUtil.toJson(feedItem));
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            context.startActivity(intent);
        }
    }

    private void shareOpusFromIntent() {
        OpusItem opusItem = JSONUtil.fromJson(getIntent().getStringExtra("key_data"), OpusItem.class);
        if (opusItem == null) {
            ToastUtil.showToast(R.string.public_server_error_and_retry1);
            finish();
            return;
        }
        TIMMessage shareMessage = MessageBuilder.buildOpusMessage(opusItem);
        shareMessage(shareMessage);
    }

    public static void startShareOpus(Context context, OpusItem opusItem) {
        Intent intent = new Intent();
        intent.setClass(context, IMShareActivity.class);
        intent.putExtra("key_share_type", 2);
        intent.putExtra("key_data", JSONUtil.toJson(opusItem));
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Text shares carry the raw string, not JSON, so an empty or missing extra is the only case
     * rejected here. The TIMMessage is taken from the wrapper that buildTextMessage returns.
     */
    private void shareTextFromIntent() {
        String textMessage = getIntent().getStringExtra("key_data");
        if (TextUtils.isEmpty(textMessage)) {
            ToastUtil.showToast(R.string.public_server_error_and_retry1);
            finish();
            return;
        }
        shareMessage(MessageBuilder.buildTextMessage(textMessage, null).getTimMessage());
    }

    /**
     * Type 0 stores the text as it is, with no JSON encoding.
     */
    public static void startShareText(Context context, String text) {
        Intent intent = new Intent();
        intent.setClass(context, IMShareActivity.class);
        intent.putExtra("key_share_type", 0);
        intent.putExtra("key_data", text);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_share_activity);
        // A missing extra gives -1 and closes the screen. A non-negative value outside 0 to 3
        // passes this check, but the right action then matches no case.
        int shareType = getIntent().getIntExtra("key_share_type", -1);
        if (shareType < 0) {
            ToastUtil.showToast(R.string.public_server_error_and_retry1);
            finish();
            return;
        }
        titleBar = findViewById(R.id.title_bar);
        // The right slot shows the confirm label and the middle slot shows the screen title. The
        // right icon is hidden, so only the text acts as the button.
        titleBar.setTitle(R.string.im_group_invite_confirm, ITitleBarLayout.POSITION.RIGHT);
        titleBar.setTitle(R.string.im_choose_friend, ITitleBarLayout.POSITION.MIDDLE);
        titleBar.getRightIcon().setVisibility(View.GONE);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Each tap parses the intent extra again and builds a new message.
        titleBar.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // share types: 0 text, 1 KSong channel, 2 opus, 3 web share info
                switch (shareType) {
                    case 0:
                        shareTextFromIntent();
                        break;
                    case 1:
                        shareKSongFromIntent();
                        break;
                    case 2:
                        shareOpusFromIntent();
                        break;
                    case 3:
                        shareWebDataFromIntent();
                        break;
                }
            }
        });
        contactLayout = findViewById(R.id.contact_layout);
        selectedContacts = new ArrayList<>();
        contactLayout.setOnSelectChangeListener(new ContactSelectListener() {
            @Override
            public void onSelectChanged(ContactItemBean contact, boolean isSelected) {
                if (isSelected) {
                    selectedContacts.add(contact);
                } else {
                    selectedContacts.remove(contact);
                }
                // With zero or one contact selected the plain label shows. From two upward the
                // label is formatted with the count, so three selections give the count string
                // with 3.
                if (selectedContacts.size() > 1) {
                    titleBar.setTitle(getString(R.string.im_group_invite_confirm_count,
                                    selectedContacts.size())
                            , ITitleBarLayout.POSITION.RIGHT);
                } else {
                    titleBar.setTitle(R.string.im_group_invite_confirm, ITitleBarLayout.POSITION.RIGHT);
                }
            }
        });
        // Loading starts after the select listener is set, so any selection the layout reports
        // reaches selectedContacts.
        contactLayout.loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume selects position 1 in the contact layout 100 ms later, the same delayed
        // selection that ContactFragment makes.
        AppContext.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                contactLayout.selectPosition(1);
            }
        }, 100L);
    }
}
