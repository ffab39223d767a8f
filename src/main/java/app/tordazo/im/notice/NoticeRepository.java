/*
 * Loads system notices from the IM conversation with the peer "administrator", turns custom
 * message elements into NoticeItem objects and groups them for display. loadAllNotices fetches
 * messages, parses each through parseNotice, caches the results and passes them through
 * groupNotices. groupNotices also records each group's members in a map that loadNoticesByType
 * later reads for sub-screens, so a group screen only has data after an "all" load has grouped the
 * notices. The same singleton deletes notices through their messages and marks them read both in
 * the cache and in the conversation.
 */
package app.tordazo.im.notice;

import android.text.TextUtils;
import android.util.Base64;

import app.tordazo.R;
import tordazo.app.base.AppContext;
import app.tordazo.im.repository.BaseRepository;
import app.tordazo.im.repository.IMRepository;
import app.tordazo.model.BaseUserInfo;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;

import tordazo.app.base.util.JSONUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import common.app.core.log.Logger;

public class NoticeRepository {

    /**
     * Created lazily by getInstance with a double null check under the class lock.
     */
    private static NoticeRepository instance;

    /**
     * Last parsed notices from the conversation, replaced wholesale on each successful fetch;
     * markRead updates entries here.
     */
    private ArrayList<NoticeItem> cachedNotices = new ArrayList<>();

    /**
     * Members of each group keyed by group type (for example "like_group"), rebuilt from scratch
     * on every groupNotices call.
     */
    private HashMap<String, List<NoticeItem>> groupedNotices = new HashMap<>();

    private TIMConversation adminConversation;

    private NoticeRepository() {
        // The conversation is looked up once, when the singleton is created.
        adminConversation = TIMManager.getInstance()
                .getConversation(TIMConversationType.C2C, "administrator");
    }

    public static NoticeRepository getInstance() {
        if (instance == null) {
            synchronized (NoticeRepository.class) {
                if (instance == null) {
                    instance = new NoticeRepository();
                }
            }
        }

        return instance;
    }

    /**
     * Returns null when the data is neither JSON nor Base64 JSON, or lacks the type, payload or by
     * fields, since those lookups throw into the outer catch.
     */
    private NoticeItem parseNotice(TIMCustomElem customElem) {
        JSONObject json = null;

        boolean parsed = false;
        try {
            // new String uses the platform default charset here, while the Base64 path decodes
            // explicitly as UTF-8.
            json = new JSONObject(new String(customElem.getData()));
            parsed = true;
        } catch (JSONException e) {
            // 不是明文JSON时，下面按Base64解码
        }

        try {
            if (!parsed) {
                byte[] decoded = Base64.decode(customElem.getData(), Base64.DEFAULT);
                json = new JSONObject(new String(decoded, "UTF-8"));
            }

            String type = json.getString("type");

            JSONObject payload = json.getJSONObject("payload");

            if (payload == null) {
                return null;
            }

            // The payload's by field describes the user who caused the notice; its nickname, id
            // and avatar fill the title, target and icon.
            BaseUserInfo user = JSONUtil.fromJson(payload.getString("by"), BaseUserInfo.class);

            NoticeItem groupItem = new NoticeItem();
            groupItem.title = user.nickname;
            groupItem.targetUserId = String.valueOf(user.userId);
            groupItem.iconUrl = user.avatarUrl;

            groupItem.type = type;

            // A non-empty description from the element is used as is; only when it is empty are
            // tips built from string resources below, and unknown types or gift notices without
            // data keep the empty value.
            String tips = customElem.getDesc();
            groupItem.tips = tips;
            if (TextUtils.isEmpty(tips)) {
                try {
                    switch (type) {
                        case "follow":
                            groupItem.tips = AppContext.getContext().getString(R.string.im_system_notice_tips_follow, user.nickname);
                            break;
                        case "like":
                            if (payload.has("data")) {
                                JSONObject data = payload.getJSONObject("data");
                                groupItem.tips = AppContext.getContext().getString(R.string.im_system_notice_tips_like_opus, user.nickname, data.optString("title"));
                            } else {
                                groupItem.tips = AppContext.getContext().getString(R.string.im_system_notice_tips_like_circle, user.nickname);
                            }
                            break;
                        case "send_gift":
                            if (payload.has("data")) {
                                JSONObject data = payload.getJSONObject("data");
                                groupItem.tips = AppContext.getContext().getString(R.string.im_system_notice_tips_send_gift, user.nickname, data.optString("giftQty"), data.optString("giftName"));
                            }
                            break;
                        case "receive_gift":
                            if (payload.has("data")) {
                                JSONObject data = payload.getJSONObject("data");
                                groupItem.tips = AppContext.getContext().getString(R.string.im_system_notice_tips_receive_gift, user.nickname, data.optString("giftQty"), data.optString("giftName"));
                            }
                            break;
                        case "comment":
                            if (payload.has("data")) {
                                JSONObject data = payload.getJSONObject("data");
                                groupItem.tips = AppContext.getContext().getString(R.string.im_system_notice_tips_comment_opus, user.nickname, data.optString("title"));
                            } else {
                                groupItem.tips = AppContext.getContext().getString(R.string.im_system_notice_tips_comment_circle, user.nickname);
                            }
                            break;
                        case "reply":
                            // Data without owner gives the work form, owner without data names the
                            // other owner, and any other mix, both or neither, falls to the plain
                            // circle form.
                            if (payload.has("data") && !payload.has("owner")) {
                                JSONObject data = payload.getJSONObject("data");
                                groupItem.tips = AppContext.getContext().getString(R.string.im_system_notice_tips_reply_opus, user.nickname, data.optString("title"));
                            } else if (!payload.has("data") && payload.has("owner")) {
                                JSONObject owner = payload.getJSONObject("owner");
                                groupItem.tips = AppContext.getContext().getString(R.string.im_system_notice_tips_reply_circle_of_others, user.nickname, owner.optString("nickname"));
                            } else {
                                groupItem.tips = AppContext.getContext().getString(R.string.im_system_notice_tips_reply_circle, user.nickname);
                            }
                            break;
                        case "add_friend":
                            groupItem.tips = AppContext.getContext().getString(R.string.im_system_notice_tips_add_friend, user.nickname);
                            break;
                    }
                } catch (JSONException e) {
                    // A malformed nested field only loses the tips text; the item is still
                    // returned.
                    Logger.error("IMSystemNoticeRepository", "check system notice payload error.", e);
                }
            }

            return groupItem;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Splits notices into four buckets and passes follow and any other types straight through; for
     * example two likes at 50 and 80 and a follow at 90 give [like_group head copied from the 80
     * like, follow at 90].
     */
    private List<NoticeItem> groupNotices(List<NoticeItem> notices) {
        List<NoticeItem> groupedMsgs = new ArrayList<>();
        groupedNotices.clear();

        List<NoticeItem> sendGiftNoticeGroup = new ArrayList<>();
        List<NoticeItem> receiveGiftNoticeGroup = new ArrayList<>();
        List<NoticeItem> likeNoticeGroup = new ArrayList<>();
        List<NoticeItem> commentNoticeGroup = new ArrayList<>();
        for (NoticeItem notice : notices) {
            if ("send_gift".equals(notice.type)) {
                sendGiftNoticeGroup.add(notice);
            } else if ("receive_gift".equals(notice.type)) {
                receiveGiftNoticeGroup.add(notice);
            } else if ("like".equals(notice.type)) {
                likeNoticeGroup.add(notice);
            } else if ("comment".equals(notice.type) || "reply".equals(notice.type)) {
                // Replies share the comment group with comments.
                commentNoticeGroup.add(notice);
            } else if ("follow".equals(notice.type)) {
                // Follow notices get a status from the current follow list: 3 when the sender is
                // already followed, 1 otherwise; targetUserId must parse as an int.
                if (IMRepository.getInstance()
                        .isFollowing(Integer.parseInt(notice.targetUserId))) {
                    // 相互关注
                    notice.followStatus = 3;
                } else {
                    // 未关注
                    notice.followStatus = 1;
                }
                groupedMsgs.add(notice);
            } else {
                groupedMsgs.add(notice);
            }
        }

        if (receiveGiftNoticeGroup.size() > 0) {
            // Sorting newest first makes index 0 the latest notice, whose clone becomes the head
            // shown in the overview list.
            Collections.sort(receiveGiftNoticeGroup);

            NoticeItem item = receiveGiftNoticeGroup.get(0).clone();
            item.groupHead = true;
            item.type = "receive_gift_group";
            groupedMsgs.add(item);

            // The stored list holds the original items with their raw types, which the group
            // screen shows.
            groupedNotices.put("receive_gift_group", receiveGiftNoticeGroup);
        }
        if (sendGiftNoticeGroup.size() > 0) {
            Collections.sort(sendGiftNoticeGroup);

            NoticeItem item = sendGiftNoticeGroup.get(0).clone();
            item.groupHead = true;
            item.type = "send_gift_group";
            groupedMsgs.add(item);

            groupedNotices.put("send_gift_group", sendGiftNoticeGroup);
        }
        if (commentNoticeGroup.size() > 0) {
            Collections.sort(commentNoticeGroup);

            NoticeItem item = commentNoticeGroup.get(0).clone();
            item.groupHead = true;
            item.type = "comment_group";
            groupedMsgs.add(item);

            groupedNotices.put("comment_group", commentNoticeGroup);
        }
        if (likeNoticeGroup.size() > 0) {
            Collections.sort(likeNoticeGroup);

            NoticeItem item = likeNoticeGroup.get(0).clone();
            item.groupHead = true;
            item.type = "like_group";
            groupedMsgs.add(item);

            groupedNotices.put("like_group", likeNoticeGroup);
        }

        // Group heads sort before all other items, and each part is ordered newest first.
        Collections.sort(groupedMsgs);

        return groupedMsgs;
    }

    /**
     * 删除通知
     */
    public boolean removeNotice(NoticeItem noticeItem) {
        // 删除单条
        TIMMessage message = noticeItem.message;
        // message.remove() decides the result; an item with no message reports success without
        // deleting anything.
        if (message != null) {
            return message.remove();
        }

        return true;
    }

    /**
     * 删除通知
     */
    public boolean removeNotices(final List<NoticeItem> noticeItems) {
        // 删除多条

        for (NoticeItem noticeItem : noticeItems) {
            // Individual results are ignored, so this always returns true.
            removeNotice(noticeItem);
        }

        return true;
    }

    public void loadAllNotices(final BaseRepository.Callback<List<NoticeItem>> callback) {
        if (cachedNotices != null) {
            // cachedNotices is never null, so the callback first receives the grouping of the
            // previous fetch (an empty list before any fetch) and later again with fresh data.
            callback.onSuccess(groupNotices(cachedNotices));
        }
        final List<NoticeItem> notices = new ArrayList<>();

        // Requests up to 1000 messages, passing null as the starting message.
        adminConversation.getMessage(1000, null, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                callback.onError(code, desc);
            }

            @Override
            public void onSuccess(List<TIMMessage> timMessages) {
                for (TIMMessage timMessage : timMessages) {
                    // Only the first custom element that parses is used for each message; the
                    // break then moves on to the next message.
                    for (int i = 0; i < timMessage.getElementCount(); i++) {
                        TIMElem timElem = timMessage.getElement(i);
                        // 处理自定义消息
                        if (timElem.getType() == TIMElemType.Custom) {
                            NoticeItem noticeItem = parseNotice((TIMCustomElem) timElem);
                            if (noticeItem != null) {
                                // These fields come from the message itself, not from the JSON, so
                                // msgId identity and read state follow the IM SDK.
                                noticeItem.msgId = timMessage.getMsgId();
                                noticeItem.read = timMessage.isRead();
                                noticeItem.timestamp = timMessage.timestamp();
                                noticeItem.message = timMessage;

                                notices.add(noticeItem);
                                break;
                            }
                        }
                    }
                }

                // The cache is replaced only after a successful fetch; on error it keeps the
                // previous notices.
                cachedNotices.clear();
                cachedNotices.addAll(notices);

                callback.onSuccess(groupNotices(notices));
            }
        });
    }

    public void loadNoticesByType(String type, final BaseRepository.Callback<List<NoticeItem>> callback) {
        if ("all".equals(type)) {
            loadAllNotices(callback);
        } else {
            // Returns the list stored by the last grouping, or an empty list if that grouping had
            // none of that type.
            List<NoticeItem> group = groupedNotices.get(type);
            callback.onSuccess(group != null ? group : new ArrayList<NoticeItem>());
        }
    }

    public void markRead(NoticeItem noticeItem) {
        // indexOf compares by msgId, so a clone still finds the cached entry; a null argument
        // finds nothing since the cache holds only parsed items.
        int idx = cachedNotices.indexOf(noticeItem);
        if (idx >= 0) {
            cachedNotices.get(idx).read = true;
        }

        // A null item passes a null message to setReadMessage; the outcome is only logged.
        TIMMessage message = (noticeItem != null) ? noticeItem.message : null;
        adminConversation.setReadMessage(message, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                Logger.warn("IMSystemNoticeRepository", "setRead() setReadMessage failed, code = " + code + ", desc = " + desc);
            }

            @Override
            public void onSuccess() {
                Logger.info("IMSystemNoticeRepository", "setRead() setReadMessage success");
            }
        });
    }


}
