/*
 * Stand-in for TUIKitConfigs of Tencent's chat UI kit TUIKit (com.tencent.qcloud.tim.uikit), a
 * source module that no reachable registry serves. TUIKit.init takes it; the kit's options are
 * not used by our code, so it holds none.
 */
package com.tencent.qcloud.tim.uikit;

/**
 * The UI kit's settings, at their defaults.
 */
public class TUIKitConfigs {

    private static final TUIKitConfigs CONFIGS = new TUIKitConfigs();

    private TUIKitConfigs() {
    }

    public static TUIKitConfigs getConfigs() {
        return CONFIGS;
    }
}
