package app.tordazo.im.message;

import android.net.Uri;
import android.text.TextUtils;

import app.tordazo.R;
import app.tordazo.common.webview.share.ShareInfo;
import app.tordazo.ksong.bean.ChannelInfo;
import app.tordazo.opus.manager.OpusItem;
import app.tordazo.user.UserManager;
import app.tordazo.util.UriUtils;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.TIMTextElem;

import common.app.core.log.Logger;

import tordazo.app.base.AppContext;
import tordazo.app.base.util.JSONUtil;

import java.io.File;
import java.util.List;

/**
 * Builds the messages the app sends (text, picture and the custom cards) and turns received
 * TIMMessages into MessageInfo for the lists.
 */
public class MessageBuilder {
    private static final String TAG = "MessageBuilder";

    /**
     * MessageInfo chat types: text, picture and custom (the cards).
     */
    public static final int MSG_TYPE_TEXT = 0;
    public static final int MSG_TYPE_IMAGE = 32;
    public static final int MSG_TYPE_CUSTOM = 128;

    /**
     * MessageInfo statuses; 275 is the one the conversation list shows as revoked.
     */
    public static final int MSG_STATUS_SENDING = 1;
    public static final int MSG_STATUS_SEND_SUCCESS = 2;
    public static final int MSG_STATUS_SEND_FAIL = 3;
    public static final int MSG_STATUS_REVOKE = 275;

    /**
     * A text message. The mentioned users' ids, when there are any, go with it as its @ list.
     */
    public static MessageInfo buildTextMessage(String text, List<String> mentionIds) {
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        TIMMessage timMessage = new TIMMessage();
        timMessage.addElement(elem);
        if (mentionIds != null && !mentionIds.isEmpty()) {
            timMessage.setGroupAtUserList(mentionIds);
        }
        return buildOutgoing(timMessage);
    }

    /**
     * A picture message from a picked or taken image; a content Uri is copied to a file first.
     */
    public static MessageInfo buildImageMessage(Uri uri) {
        TIMImageElem elem = new TIMImageElem();
        elem.setPath(UriUtils.getFilePath(uri));
        TIMMessage timMessage = new TIMMessage();
        timMessage.addElement(elem);
        MessageInfo info = buildOutgoing(timMessage);
        info.setMediaUri(uri);
        return info;
    }

    /**
     * A web page card ("share_js_webpage"), titled with the page title.
     */
    public static TIMMessage buildShareInfoMessage(ShareInfo shareInfo) {
        return buildCustomMessage("share_js_webpage", shareInfo.title, JSONUtil.toJson(shareInfo));
    }

    /**
     * A karaoke room card ("share_ktv_room").
     */
    public static TIMMessage buildKSongMessage(ChannelInfo channelInfo) {
        return buildCustomMessage("share_ktv_room",
                AppContext.getInstance().getString(R.string.im_chat_message_share_ktv_room_title),
                JSONUtil.toJson(channelInfo));
    }

    /**
     * A work card ("share_opus"), for songs and music videos alike.
     */
    public static TIMMessage buildOpusMessage(OpusItem opusItem) {
        return buildCustomMessage("share_opus",
                AppContext.getInstance().getString(R.string.im_chat_message_share_opus_title),
                JSONUtil.toJson(opusItem));
    }

    /**
     * The payload is CustomMessage JSON sent by the logged-in user; the description is the summary
     * the conversation list and notifications show.
     */
    private static TIMMessage buildCustomMessage(String type, String desc, String dataJson) {
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(CustomMessage.toJson(type, UserManager.getInstance().getUserBase(), dataJson).getBytes());
        elem.setDesc(desc == null ? "" : desc);
        TIMMessage timMessage = new TIMMessage();
        timMessage.addElement(elem);
        return timMessage;
    }

    private static MessageInfo buildOutgoing(TIMMessage timMessage) {
        MessageInfo info = fromTimMessage(timMessage);
        info.setSelf(true);
        info.setText(String.valueOf(UserManager.getInstance().getUid()));
        info.setStatus(MSG_STATUS_SENDING);
        return info;
    }

    /**
     * Tells the peer that the conversation is read up to timMessage. Nothing is sent for the user's
     * own messages.
     */
    public static void sendReceipt(boolean isGroup, String selfId, String peerId, TIMMessage timMessage) {
        if (timMessage == null || TextUtils.equals(selfId, timMessage.getSender())) {
            return;
        }
        TIMManager.getInstance()
                .getConversation(isGroup ? TIMConversationType.Group : TIMConversationType.C2C, peerId)
                .setReadMessage(timMessage, new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                        Logger.warn(TAG, "sendReceipt failed, code = " + code + ", desc = " + desc);
                    }

                    @Override
                    public void onSuccess() {
                    }
                });
    }

    /**
     * The list view of a message. Its text is the sender's id (the avatar tap and the group revoke
     * tip read it there); its content is what the list shows. Time is in seconds.
     */
    public static MessageInfo fromTimMessage(TIMMessage timMessage) {
        MessageInfo info = new MessageInfo();
        info.setTimMessage(timMessage);
        if (!TextUtils.isEmpty(timMessage.getMsgId())) {
            info.setMessageId(timMessage.getMsgId());
        }
        info.setSelf(timMessage.isSelf());
        info.setTime(timMessage.timestamp());
        info.setSeq(timMessage.getSeq());
        info.setText(timMessage.getSender());
        boolean group = timMessage.getConversation() != null
                && timMessage.getConversation().getType() == TIMConversationType.Group;
        info.setGrouped(group);
        // In groups the revoke tip names the sender.
        info.setHidden(group);
        info.setStatus(toStatus(timMessage.status()));

        TIMElem elem = timMessage.getElement(0);
        info.setElem(elem);
        if (elem == null) {
            info.setContent("");
            return info;
        }
        if (elem.getType() == TIMElemType.Text) {
            info.setChatType(MSG_TYPE_TEXT);
            info.setContent(((TIMTextElem) elem).getText());
        } else if (elem.getType() == TIMElemType.Image) {
            info.setChatType(MSG_TYPE_IMAGE);
            String path = ((TIMImageElem) elem).getPath();
            if (!TextUtils.isEmpty(path)) {
                info.setMediaUri(Uri.fromFile(new File(path)));
            }
            info.setContent("[" + AppContext.getInstance().getString(R.string.pic) + "]");
        } else if (elem.getType() == TIMElemType.Custom) {
            TIMCustomElem customElem = (TIMCustomElem) elem;
            info.setChatType(MSG_TYPE_CUSTOM);
            info.setCustomMessage(CustomMessage.parse(new String(customElem.getData())));
            info.setContent(customElem.getDesc() == null ? "" : customElem.getDesc());
        } else {
            info.setChatType(elem.getType().value());
            info.setContent("");
        }
        return info;
    }

    private static int toStatus(TIMMessageStatus status) {
        switch (status) {
            case SendSucc:
                return MSG_STATUS_SEND_SUCCESS;
            case SendFail:
                return MSG_STATUS_SEND_FAIL;
            case HasRevoked:
                return MSG_STATUS_REVOKE;
            default:
                return MSG_STATUS_SENDING;
        }
    }
}
