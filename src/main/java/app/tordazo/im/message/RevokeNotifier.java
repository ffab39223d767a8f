/*
 * Acts as the single shared listener for IM SDK message-revoke events. It passes each revoked
 * message's locator to every registered RevokeCallback, in registration order.
 */
package app.tordazo.im.message;

import com.tencent.imsdk.ext.message.TIMMessageLocator;
import com.tencent.imsdk.ext.message.TIMMessageRevokedListener;

import java.util.ArrayList;
import java.util.List;

public class RevokeNotifier implements TIMMessageRevokedListener {
    public interface RevokeCallback {
        void onRevoked(TIMMessageLocator locator);
    }

    /**
     * Created eagerly at class load; the private constructor keeps it the only instance.
     */
    private static final RevokeNotifier instance = new RevokeNotifier();

    private List<RevokeCallback> callbacks = new ArrayList<>();

    private RevokeNotifier() {
    }

    public static RevokeNotifier getInstance() {
        return instance;
    }

    public void addCallback(RevokeCallback callback) {
        // contains uses equals, so registering the same callback twice adds it only once.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    @Override
    public void onMessageRevoked(TIMMessageLocator timMessageLocator) {
        // size is re-read on every step, so a callback added during dispatch is also called in the
        // same pass.
        for (int i = 0; i < callbacks.size(); i++) {
            callbacks.get(i).onRevoked(timMessageLocator);
        }
    }
}
