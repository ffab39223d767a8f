/*
 * Stand-in for TUIKit of Tencent's chat UI kit (com.tencent.qcloud.tim.uikit), a source module that
 * no reachable registry serves. It works as our code needs: init sets up the IM SDK (the
 * com.tencent.imsdk stand-in) and keeps the application context, login and autoLogin hand on to
 * TIMManager and answer through our IUIKitCallBack, and the registered IMEventListeners hear the
 * SDK's new messages.
 */
package com.tencent.qcloud.tim.uikit;

import android.content.Context;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.qcloud.tim.uikit.base.IMEventListener;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Entry point of the UI kit.
 */
public class TUIKit {

    private static final String MODULE = "TUIKit";

    private static Context appContext;
    private static final List<IMEventListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Initialises the IM SDK for the app id and, from the first call on, passes its new messages
     * on to the registered IMEventListeners.
     */
    public static void init(Context context, int sdkAppID, TUIKitConfigs configs) {
        boolean first = appContext == null;
        appContext = context.getApplicationContext();
        TIMManager.getInstance().init(appContext, new TIMSdkConfig(sdkAppID));
        if (!first) {
            return;
        }
        TIMManager.getInstance().addMessageListener(msgs -> {
            for (IMEventListener listener : listeners) {
                listener.onNewMessages(msgs);
            }
            return false;
        });
    }

    /**
     * The application context given to init; null before init.
     */
    public static Context getAppContext() {
        return appContext;
    }

    public static void addIMEventListener(IMEventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Logs in to IM as userid with the user signature.
     */
    public static void login(String userid, String usersig, IUIKitCallBack callback) {
        TIMManager.getInstance().login(userid, usersig, answer(callback));
    }

    /**
     * Resumes the earlier IM login of userid.
     */
    public static void autoLogin(String userid, IUIKitCallBack callback) {
        TIMManager.getInstance().autoLogin(userid, answer(callback));
    }

    private static TIMCallBack answer(IUIKitCallBack callback) {
        return new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                callback.onError(MODULE, code, desc);
            }

            @Override
            public void onSuccess() {
                callback.onSuccess(null);
            }
        };
    }
}
