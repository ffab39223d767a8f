package app.tordazo.im;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import app.tordazo.AppDriver;

/**
 * What other users and the IM service do in the tests: messages that arrive for a user from
 * elsewhere (another device, the service's system account), through the IM stand-in's store.
 */
final class ImPeer {
    private ImPeer() {
    }

    static TIMMessage text(String text) {
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        TIMMessage msg = new TIMMessage();
        msg.addElement(elem);
        return msg;
    }

    static TIMMessage custom(String json, String desc) {
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(json.getBytes());
        elem.setDesc(desc);
        TIMMessage msg = new TIMMessage();
        msg.addElement(elem);
        return msg;
    }

    /** A one-to-one message from sender arrives for owner; listeners hear it when owner is logged in. */
    static TIMMessage deliver(String owner, String sender, TIMMessage msg) throws Exception {
        Method deliver = TIMManager.class.getDeclaredMethod("deliver", String.class, TIMConversationType.class,
                String.class, String.class, TIMMessage.class);
        deliver.setAccessible(true);
        deliver.invoke(TIMManager.getInstance(), owner, TIMConversationType.C2C, sender, sender, msg);
        AppDriver.settle(100);
        return msg;
    }

    /** The users a message mentions (@); the SDK keeps them for the service. */
    @SuppressWarnings("unchecked")
    static List<String> mentions(TIMMessage msg) throws Exception {
        Field field = TIMMessage.class.getDeclaredField("groupAtUserList");
        field.setAccessible(true);
        return (List<String>) field.get(msg);
    }

    /** The newest message owner has in the one-to-one chat with peer, as owner's device sees it. */
    static TIMMessage lastReceived(String owner, String peer) {
        TIMManager manager = TIMManager.getInstance();
        String before = manager.getLoginUser();
        manager.login(owner, "sig", null);
        TIMMessage last = manager.getConversation(TIMConversationType.C2C, peer).getLastMsg();
        if (before.isEmpty()) {
            manager.logout(null);
        } else {
            manager.login(before, "sig", null);
        }
        AppDriver.settle(50);
        return last;
    }

    /** Drops the conversations earlier tests left for user (the IM store lives as long as the JVM). */
    static void clearConversations(String user) {
        TIMManager manager = TIMManager.getInstance();
        String before = manager.getLoginUser();
        manager.login(user, "sig", null);
        for (TIMConversation c : manager.getConversationList()) {
            manager.deleteConversation(c.getType(), c.getPeer());
        }
        if (before.isEmpty()) {
            manager.logout(null);
        } else {
            manager.login(before, "sig", null);
        }
        AppDriver.settle(50);
    }
}
