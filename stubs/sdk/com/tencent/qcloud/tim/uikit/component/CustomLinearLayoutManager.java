/*
 * Stand-in for CustomLinearLayoutManager of Tencent's chat UI kit TUIKit
 * (com.tencent.qcloud.tim.uikit), a source module that no reachable registry serves. Our code only
 * creates it for a vertical list, which a plain LinearLayoutManager does for real.
 */
package com.tencent.qcloud.tim.uikit.component;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The contact list's layout manager: a vertical LinearLayoutManager.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }
}
