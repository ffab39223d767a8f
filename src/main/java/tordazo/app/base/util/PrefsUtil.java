/*
 * Static wrappers over the app's default SharedPreferences, reached through AppContext on every
 * call. Getters return the caller's default, or null for strings, when the key is missing or no
 * preferences are available. Writers save with commit and return its result, and return false when
 * nothing was written. putString is the only method that rejects an empty or null key.
 */
package tordazo.app.base.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import tordazo.app.base.AppContext;

public final class PrefsUtil {
    public static boolean getBoolean(String key, boolean defValue) {
        boolean ret = defValue;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AppContext.getInstance());
        if (pref != null)
            ret = pref.getBoolean(key, defValue);
        return ret;
    }

    public static long getLong(String key, long defValue) {
        long ret = defValue;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AppContext.getInstance());
        if (pref != null)
            ret = pref.getLong(key, defValue);
        return ret;
    }

    public static String getString(String key) {
        String ret = null;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AppContext.getInstance());
        if (pref != null)
            ret = pref.getString(key, null);
        return ret;
    }

    public static boolean remove(String key) {
        boolean ret = false;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AppContext.getInstance());
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.remove(key);
            // commit writes on the calling thread and reports whether the write succeeded.
            ret = editor.commit();
        }
        return ret;
    }

    public static boolean putBoolean(String key, boolean newValue) {
        boolean ret = false;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AppContext.getInstance());
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(key, newValue);
            ret = editor.commit();
        }
        return ret;
    }

    public static boolean putLong(String key, long newValue) {
        boolean ret = false;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AppContext.getInstance());
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putLong(key, newValue);
            ret = editor.commit();
        }
        return ret;
    }

    public static boolean putString(String key, String newValue) {
        boolean ret = false;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AppContext.getInstance());
        // An empty key returns false without writing. A null value removes the key.
        if (pref != null && !TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(key, newValue);
            ret = editor.commit();
        }
        return ret;
    }
}
