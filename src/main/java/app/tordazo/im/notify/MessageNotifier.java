/*
 * Turns an incoming Tencent IM TIMMessage into a NotificationInfo, then posts it as a system
 * notification that opens StartActivity. parseMessage fills in the title, body, extra bytes and
 * icon. It prefers the message's offline push settings and otherwise falls back to local
 * nicknames, group names and a summary of the message elements. It marks the result valid only
 * when every check passes, and showNotification drops anything not valid, so callers parse first
 * and pass the result on. Every notification uses one channel and one notification id, so each new
 * one replaces the last.
 */
package app.tordazo.im.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import app.tordazo.R;
import app.tordazo.dao.TordazoDataBase;
import app.tordazo.model.BaseUserInfo;
import app.tordazo.util.DeepLink;
import app.tordazo.start.StartActivity;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMLocationElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageOfflinePushSettings;
import com.tencent.imsdk.TIMTextElem;

import tordazo.app.base.AppContext;

public class MessageNotifier {

    /**
     * 显示通知
     *
     * @param info  通知信息
     */
    public void showNotification(int flags, NotificationInfo info) {
        // NotificationInfo starts out invalid, so an object that parseMessage rejected or never
        // filled produces no notification.
        if (!info.isValid()) return;
        String title = info.getTitle2();
        String message = info.getContent();
        // The ticker joins title and body with a colon, e.g. title "Team" and body "hi" give
        // "Team:hi".
        String msgTicker = title + ":" + message;
        NotificationManager notificationManager = (NotificationManager) AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Same channel id as the channel registered below on Android O and later.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(AppContext.getContext(), "0x1122");

        Intent intent = new Intent(AppContext.getContext(), StartActivity.class);
        // With both flags, an existing StartActivity in the task is brought forward and the
        // activities above it are cleared. It then receives this intent instead of being
        // recreated.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // getExt returns an empty array instead of null, so the extra is always set, as an empty
        // string when there is no ext. The bytes are decoded with the platform default charset.
        if (info.getExt() != null) {
            String ext = new String(info.getExt());
            intent.putExtra("ext", ext);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification
        // and overwrites its extras, so a tap opens with the latest ext.
        PendingIntent contentIntent = PendingIntent.getActivity(AppContext.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setContentIntent(contentIntent);
        // The caller's flags value becomes the count number shown on the notification.
        builder.setNumber(flags);
        builder.setTicker(msgTicker);
        builder.setWhen(System.currentTimeMillis());
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setSmallIcon(R.mipmap.ic_launcher);

        // Android O and later require a channel. Creating one whose id already exists does not
        // fail, so this runs on every call.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String channelId = "0x1122";
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "TORDAZO_NOTIFICATION_CHANNEL",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(true);
            notificationChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(notificationChannel);
            builder.setChannelId(channelId);
        }
        android.app.Notification notification = builder.build();
        // Auto-cancel removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // A fixed id means each notification replaces the previous one instead of stacking.
        notificationManager.notify(88880052, notification);
    }

    /**
     * 通知内容解释
     *
     * @param message 回调原始数据
     * @return 通知消息{@link NotificationInfo}
     */
    public NotificationInfo parseMessage(TIMMessage message) {
        NotificationInfo info = new NotificationInfo();
        info.setMessage(message);

        info.setConversationType(message.getConversation().getType());
        // Only one-to-one and group conversations are notified; any other type is returned invalid
        // at once.
        if (info.getConversationType() != TIMConversationType.C2C &&
                info.getConversationType() != TIMConversationType.Group) {
            info.setValid(false);
            return info;
        }
        String msgDesc = "";
        String messageDescr = "";
        // A disabled push suppresses the notification. Otherwise the push title and description
        // take precedence over the nickname, group name and element summary worked out below, and
        // the push ext takes precedence over any ext from custom elements.
        if (message.getOfflinePushSettings() != null) {
            TIMMessageOfflinePushSettings pushSettings = message.getOfflinePushSettings();
            if (!pushSettings.isEnabled()) {
                info.setValid(false);
                return info;
            }

            // 从离线推送设置获取通知内容
            info.setIconUri(pushSettings.getAndroidSettings().getSound());
            info.setExt(pushSettings.getExt());
            messageDescr = pushSettings.getDescr();
            info.setTitle(pushSettings.getAndroidSettings().getTitle());
        }

        info.recvFlag = message.getRecvFlag().getValue();
        info.setTag(message.getConversation().getPeer());
        info.setConversationType(message.getConversation().getType());
        String conversationId = message.getConversation().getPeer();
        info.setConversationId(conversationId);

        String sender = message.getSender();
        if (!TextUtils.isEmpty(sender)) {
            info.setSender(sender);
        }

        // In one-to-one chats, two fixed ids map to string resources. Any other id is looked up in
        // the followed-user table by its numeric value; a non-numeric or null id throws
        // NumberFormatException and is skipped, leaving no nickname.
        if (info.getConversationType() == TIMConversationType.C2C) {  //单聊
            if ("administrator".equals(sender)) {
                info.setSenderNick(AppContext.getContext().getString(R.string.im_system_notice));
            } else if ("10".equals(sender) || "10000".equals(sender)) { //公众号
                info.setSenderNick(AppContext.getContext().getString(R.string.public_assistant));
            } else {
                try {
                    int userId = Integer.parseInt(sender);
                    BaseUserInfo userInfo = TordazoDataBase.getInstance().followUserDao().get(userId);
                    if (null != userInfo) {
                        info.setSenderNick(userInfo.nickname);
                    }
                } catch (NumberFormatException e) {
                    // 非数字ID，不查询昵称
                }
            }
            // A missing push title falls back to the nickname. If that is null too, getTitle2
            // stays empty and the conversation id is used further down.
            if (TextUtils.isEmpty(info.getTitle2())) {
                info.setTitle(info.getSenderNick());
            }
        } else {                   //群聊
            // In groups the title falls back to the group name, and the body gets a prefix naming
            // who sent it.
            info.setGroupName(message.getConversation().getGroupName());
            if (TextUtils.isEmpty(info.getTitle2())) {
                info.setTitle(info.getGroupName2());
            }
            // The member's id becomes a stored nickname when one exists. A number with no nickname
            // keeps the raw id, and a non-numeric id is blanked, which drops the prefix. For
            // example, member 123 with nickname Neko yields the body prefix "Neko：". Messages from
            // the system member are not notified.
            if (message.getSenderGroupMemberProfile() != null) {
                sender = message.getSenderGroupMemberProfile().getUser();
                if ("@TIM#SYSTEM".equals(sender)) {
                    info.setValid(false);
                    return info;
                }
                try {
                    int userId = Integer.parseInt(sender);
                    BaseUserInfo userInfo = TordazoDataBase.getInstance().followUserDao().get(userId);
                    if (null != userInfo && !TextUtils.isEmpty(userInfo.nickname)) {
                        info.setSenderNick(userInfo.nickname);
                        sender = info.getSenderNick();
                    }
                } catch (NumberFormatException e) {
                    sender = "";
                }
            } else {
                sender = info.getSender();
            }
            if (!TextUtils.isEmpty(sender)) {
                msgDesc = sender + "：";
            }
        }
        // The last fallback for the title is the peer id.
        if (TextUtils.isEmpty(info.getTitle2())) {
            info.setTitle(info.getConversationId());
        }
        // Without a push description, the body summarises each element in order. For example, a
        // text "hi" followed by an image gives "hi[图片]". Element types not listed add nothing.
        if (!TextUtils.isEmpty(messageDescr)) {
            msgDesc += messageDescr;
        } else {
            for (int j = 0; j < message.getElementCount(); j++) {
                TIMElem e = message.getElement(j);
                if (e.getType() == TIMElemType.Sound) {
                    msgDesc += "[语音]";
                }else if(e.getType() == TIMElemType.File){
                    msgDesc += "[文件]";
                } else if (e.getType() == TIMElemType.Text) {
                    msgDesc += (((TIMTextElem) e).getText());
                } else if (e.getType() == TIMElemType.Image) {
                    msgDesc += "[图片]";
                } else if (e.getType() == TIMElemType.Face) {
                    msgDesc += "[表情]";
                } else if (e.getType() == TIMElemType.Custom) {
                    // A custom element adds its DeepLink title when its description parses as a
                    // valid link, or the raw description otherwise. An empty description adds
                    // nothing.
                    TIMCustomElem customElem = (TIMCustomElem) e;
                    String desc = customElem.getDesc();
                    if (!TextUtils.isEmpty(desc)) {
                        DeepLink deepLink = DeepLink.parse(desc);
                        if (deepLink.isValid()) {
                            msgDesc += deepLink.getTitle();
                        } else {
                            msgDesc += desc;
                        }
                    }
                    // Ext is taken from a custom element only while none is set. So the push ext
                    // wins, and among custom elements the first non-empty ext does.
                    if (info.getExt().length == 0) {
                        info.setExt(customElem.getExt());
                    }
                } else if (e.getType() == TIMElemType.Location) {
                    TIMLocationElem locationElem = (TIMLocationElem) e;
                    msgDesc += ("[位置信息]" + locationElem.getDesc());
                } else if (e.getType() == TIMElemType.Video) {
                    msgDesc += "[视频]";
                }
            }
        }
        info.setContent(msgDesc);
        // Without a push-supplied icon, the static default for the conversation type is used when
        // one has been assigned.
        if (info.getIconUri() == null) {
            if (info.getConversationType() == TIMConversationType.C2C
                    && NotificationInfo.defaultC2cIcon != null) {
                info.setIconUri(NotificationInfo.defaultC2cIcon);
            } else if (info.getConversationType() == TIMConversationType.Group &&
                    NotificationInfo.defaultGroupIcon != null) {
                info.setIconUri(NotificationInfo.defaultGroupIcon);
            }
        }

        // Reaching this point is the only way an info becomes valid.
        info.setValid(true);
        return info;
    }

    /**
     * Holds what parseMessage works out for one message. Getters for title, content and ext return
     * empty values instead of null. The setters for ext, sender, nickname and icon ignore null or
     * empty input, so earlier values survive later empty ones.
     */
    public static class NotificationInfo {
        private byte[] ext;
        private Uri iconUri;
        private String title;
        private String content;
        private String conversationId;
        private TIMConversationType conversationType;
        private String tag;
        private String sender;
        private String senderNick;
        private String groupName;
        private boolean valid = false;

        /**
         * Shared by all instances. parseMessage reads them only when a message brought no icon,
         * and they stay null until assigned.
         */
        public static Uri defaultC2cIcon;
        public static Uri defaultGroupIcon;
        private long recvFlag;

        public void setMessage(TIMMessage message) {
        }

        public String getContent() {
            return null == content ? "" : content;
        }

        public String getConversationId() {
            return conversationId;
        }

        public TIMConversationType getConversationType() {
            return conversationType;
        }

        /**
         * An empty array stands in for null, so callers can test the length without a null check.
         */
        public byte[] getExt() {
            return ext == null ? "".getBytes() : ext;
        }

        public String getGroupName2() {
            return groupName;
        }

        public String getSender() {
            return sender;
        }

        public String getSenderNick() {
            return senderNick;
        }

        public Uri getIconUri() {
            return iconUri;
        }

        public String getTitle2() {
            return null == title ? "" : title;
        }

        public boolean isValid() {
            return valid;
        }

        public void setContent(String content) {
            this.content = content;
        }

        void setConversationId(String conversationId) {
            this.conversationId = conversationId;
        }

        void setConversationType(TIMConversationType conversationType) {
            this.conversationType = conversationType;
        }

        public void setExt(byte[] ext) {
            if (null != ext) {
                this.ext = ext;
            }
        }

        void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        void setValid(boolean isValid) {
            this.valid = isValid;
        }

        void setSender(String sender) {
            if (!TextUtils.isEmpty(sender)) {
                this.sender = sender;
            }
        }

        void setSenderNick(String nick) {
            if (!TextUtils.isEmpty(nick)) {
                this.senderNick = nick;
            }
        }

        public void setIconUri(Uri uri) {
            if (null != uri) {
                this.iconUri = uri;
            }
        }

        @Override
        public String toString() {
            return "title: " + title + "|content: " + content
                    + "|sid: " + conversationId + "|sender: " + sender + "|senderNick: " + senderNick + "|tag: " + tag + "|isValid: " + valid;
        }

        void setTag(String tag) {
            this.tag = tag;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }


}
