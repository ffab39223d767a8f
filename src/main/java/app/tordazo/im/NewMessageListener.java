/*
 * Receives new-message events from the IM UI kit and shows one notification for each incoming
 * message. Each notification is numbered with a running unread count that only resetUnreadCount
 * sets back to zero.
 */
package app.tordazo.im;

import app.tordazo.im.notify.MessageNotifier;

import com.tencent.imsdk.TIMMessage;
import com.tencent.qcloud.tim.uikit.base.IMEventListener;

import java.util.List;

public class NewMessageListener extends IMEventListener {

    private int unreadCount = 0;

    public void resetUnreadCount() {
        this.unreadCount = 0;
    }

    @Override
    public void onNewMessages(List<TIMMessage> msgs) {
        super.onNewMessages(msgs);
        for (TIMMessage msg : msgs) {
            MessageNotifier helper = new MessageNotifier();
            MessageNotifier.NotificationInfo info = helper.parseMessage(msg);
            // The count is incremented before use, so a batch of three messages after a reset is
            // shown with counts 1, 2 and 3.
            helper.showNotification(++unreadCount, info);
        }
    }
}
