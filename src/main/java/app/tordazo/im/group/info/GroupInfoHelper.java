/*
 * Both public methods turn their recipients into two parallel lists, conversation types and ids at
 * the same index, and hand them to send, which gives each id a fresh copy of the message and
 * counts the SDK's answers. The counters live in one-element arrays because the anonymous
 * callbacks must change them. Example: three recipients where the second fails call the callback
 * once, after the third answer, with that failure's code and text.
 */
package app.tordazo.im.group.info;

import app.tordazo.R;
import app.tordazo.im.contact.ContactItemBean;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;

import tordazo.app.base.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends one message to several conversations, each getting its own copy. The callback is called
 * once, when every send has answered: onSuccess(null) when all went out, otherwise onError with
 * the last failure.
 */
public class GroupInfoHelper {
    private static final String TAG = "GroupInfoHelper";

    /**
     * To the picked contacts, users and groups alike.
     */
    public void forwardMessage(TIMMessage message, List<ContactItemBean> contacts, IUIKitCallBack callBack) {
        List<TIMConversationType> types = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        for (ContactItemBean contact : contacts) {
            // Example: a user a and a group g give types [C2C, Group] and ids [a, g].
            types.add(contact.isGroup() ? TIMConversationType.Group : TIMConversationType.C2C);
            ids.add(contact.getId());
        }
        send(message, types, ids, callBack);
    }

    /**
     * To users, one-to-one.
     */
    public void sendToUsers(TIMMessage message, List<String> userIds, IUIKitCallBack callBack) {
        List<TIMConversationType> types = new ArrayList<>();
        for (int i = 0; i < userIds.size(); i++) {
            types.add(TIMConversationType.C2C);
        }
        send(message, types, userIds, callBack);
    }

    private void send(TIMMessage message, List<TIMConversationType> types, List<String> ids, final IUIKitCallBack callBack) {
        if (ids.isEmpty()) {
            // No recipients means nothing is sent and the error is reported at once, with a prompt
            // to choose friends.
            callBack.onError(TAG, 6017, AppContext.getInstance().getString(R.string.im_choose_friend));
            return;
        }
        final int[] answered = {0};
        final int[] lastError = {0};
        final String[] lastDesc = {null};
        final int total = ids.size();
        for (int i = 0; i < total; i++) {
            // A fresh copy per conversation, so the SDK gets a separate message object for each
            // send.
            TIMMessage copy = new TIMMessage();
            copy.copyFrom(message);
            TIMManager.getInstance().getConversation(types.get(i), ids.get(i)).sendMessage(copy, new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onError(int code, String desc) {
                    lastError[0] = code;
                    lastDesc[0] = desc;
                    answer();
                }

                @Override
                public void onSuccess(TIMMessage timMessage) {
                    answer();
                }

                private void answer() {
                    // Only the answer that brings the count to total reports; earlier ones just
                    // count.
                    if (++answered[0] < total) {
                        return;
                    }
                    if (lastDesc[0] == null) {
                        callBack.onSuccess(null);
                    } else {
                        callBack.onError(TAG, lastError[0], lastDesc[0]);
                    }
                }
            });
        }
    }
}
