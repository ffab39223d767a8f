/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk), whose native code cannot load on a desktop
 * JVM: part of its small in-process replacement (see TIMMessage).
 */
package com.tencent.imsdk;

import android.net.Uri;

/**
 * How a message is announced to a recipient who is offline. Our code only reads it: announcing is
 * on, with no title, description, extension or sound of its own.
 */
public class TIMMessageOfflinePushSettings {
    private final AndroidSettings androidSettings = new AndroidSettings();

    public static class AndroidSettings {
        public String getTitle() {
            return null;
        }

        public Uri getSound() {
            return null;
        }
    }

    public boolean isEnabled() {
        return true;
    }

    public String getDescr() {
        return null;
    }

    public byte[] getExt() {
        return null;
    }

    public AndroidSettings getAndroidSettings() {
        return androidSettings;
    }
}
