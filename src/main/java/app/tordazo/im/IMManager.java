package app.tordazo.im;

import android.app.Application;

import app.tordazo.AppConfig;
import app.tordazo.im.message.RevokeNotifier;

import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.TUIKitConfigs;
import com.tencent.qcloud.tim.uikit.base.IMEventListener;

import common.app.core.log.Logger;

import java.util.List;

/**
 * Starts and stops IM (the UI kit and its SDK) with the app, and keeps its app-wide listeners:
 * revoked messages go to RevokeNotifier, and new messages become system notifications while the
 * app is in the background. Coming to the foreground starts the notification count again.
 */
public class IMManager {
    private static final String TAG = "IMManager";
    private static IMManager instance;

    private final NewMessageListener newMessageListener = new NewMessageListener();
    private boolean foreground;

    private final IMEventListener notifyingListener = new IMEventListener() {
        @Override
        public void onNewMessages(List<TIMMessage> msgs) {
            if (!foreground) {
                newMessageListener.onNewMessages(msgs);
            }
        }
    };

    public static synchronized IMManager getInstance() {
        if (instance == null) {
            instance = new IMManager();
        }
        return instance;
    }

    /**
     * Starts IM with the app id from the manifest; login comes later (IMLoginManager).
     */
    public void init(Application application) {
        TUIKit.init(application, AppConfig.timAppId, TUIKitConfigs.getConfigs());
        TIMManager.getInstance().setUserConfig(new TIMUserConfig().setMessageRevokedListener(RevokeNotifier.getInstance()));
        TUIKit.addIMEventListener(notifyingListener);
        Logger.log(TAG, "init, appId " + AppConfig.timAppId);
    }

    public void release() {
        TIMManager.getInstance().unInit();
    }

    public void onEnterForeground() {
        foreground = true;
        newMessageListener.resetUnreadCount();
    }

    public void onEnterBackground() {
        foreground = false;
    }
}
