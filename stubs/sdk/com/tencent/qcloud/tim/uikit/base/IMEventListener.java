/*
 * Stand-in for IMEventListener of Tencent's chat UI kit TUIKit (com.tencent.qcloud.tim.uikit), a
 * source module that no reachable registry serves. Our code subclasses it to hear new messages;
 * TUIKit.addIMEventListener registers it.
 */
package com.tencent.qcloud.tim.uikit.base;

import com.tencent.imsdk.TIMMessage;

import java.util.List;

/**
 * Told of IM events; subclasses override what they need.
 */
public class IMEventListener {

    /**
     * Messages that have arrived for the logged-in user.
     */
    public void onNewMessages(List<TIMMessage> msgs) {
    }
}
