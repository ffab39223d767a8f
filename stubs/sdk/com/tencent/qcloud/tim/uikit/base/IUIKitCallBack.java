/*
 * Stand-in for IUIKitCallBack of Tencent's chat UI kit TUIKit (com.tencent.qcloud.tim.uikit), a
 * source module that no reachable registry serves. Our code implements it to hear the result of a
 * UI kit call.
 */
package com.tencent.qcloud.tim.uikit.base;

/**
 * Result of an asynchronous UI kit call.
 */
public interface IUIKitCallBack {

    void onSuccess(Object data);

    /**
     * module names the part that failed; errCode and errMsg are the IM SDK's.
     */
    void onError(String module, int errCode, String errMsg);
}
