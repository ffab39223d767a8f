/*
 * Device helpers: a runtime permission check, a stored device id, the system locale as a language
 * tag, and the status bar height. getDeviceId returns the id saved in preferences under
 * "key_device_id". If none is saved, it builds one: ANDROID_ID passed through EncodeUtil, or a
 * prefix plus 29 random digits when ANDROID_ID is empty or equals the one fixed value checked. It
 * then saves the id so later calls return the same value.
 */
package tordazo.app.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import tordazo.app.base.AppContext;
import lib.app.core.DimenRes;

import java.util.Locale;
import java.util.Random;

public class DeviceUtil {

    public static boolean requestPermission(Activity activity, String permission, int request) {
        boolean granted = true;
        // Below API 23 permissions are granted at install, so the method returns true without
        // asking.
        if (Build.VERSION.SDK_INT >= 23) {
            int status = ContextCompat.checkSelfPermission(activity, permission);
            granted = status == PackageManager.PERMISSION_GRANTED;

            if (!granted) {
                // The user's answer arrives later in the activity's permission-result callback
                // with this request code. This call has already returned false.
                activity.requestPermissions(new String[]{permission}, request);
            }
        }
        return granted;
    }

    private static String normalizeLanguage(String code) {
        if (code == null)
            return null;

        // Locale.getLanguage can return the old ISO codes iw, in and ji. They are mapped to he, id
        // and yi.
        if ("iw".equals(code)) {
            code = "he";
        } else if ("in".equals(code)) {
            code = "id";
        } else if ("ji".equals(code)) {
            code = "yi";
        }
        return code;
    }

    private static String randomDigits(int size) {
        char[] char_number = {'1', '2', '3', '4', '5', '6', '7', '8', '9', '0'};
        Random random = new Random();
        StringBuffer code = new StringBuffer();
        for (int i = 0; i < size; i++) {
            int rand = random.nextInt();
            // Math.abs(Integer.MIN_VALUE) stays negative and would give a negative index, so it is
            // replaced by 0. This keeps the index within 0..9.
            if (rand == Integer.MIN_VALUE) {
                rand = 0;
            }
            code.append(char_number[Math.abs(rand) % 10]);
        }
        return code.toString();
    }

    private static String buildDeviceId() {
        Context context = AppContext.getInstance();
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(deviceId)) {
            if (deviceId.equals("9774d56d682e549c")) {
                deviceId = "ccc" + randomDigits(29);
            } else {
                deviceId = EncodeUtil.encode(deviceId);
            }
        }
        // Covers an empty ANDROID_ID and an empty encoded result. Both give "ddd" plus 29 random
        // digits, 32 characters in all.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = "ddd" + randomDigits(29);
        }

        return deviceId;
    }

    /**
     * For example, Locale("iw", "IL") gives "he-IL". An empty country gives only the language
     * code.
     */
    private static String formatLocale(Locale locale) {
        String language = normalizeLanguage(locale.getLanguage());
        String result = language;
        if (result != null) {
            String country = locale.getCountry();
            if (!TextUtils.isEmpty(country)) {
                result = result + "-" + country;
            }
        }

        return result;
    }

    //获取唯一设备号
    public static String getDeviceId() {
        // An empty stored id counts as absent and is rebuilt.
        String deviceId = PrefsUtil.getString("key_device_id");
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }

        deviceId = buildDeviceId();
        PrefsUtil.putString("key_device_id", deviceId);

        return deviceId;
    }

    //获取系统语言
    public static String getLocale() {
        Locale locale = Locale.getDefault();
        return formatLocale(locale);
    }

    //获取系统状态栏高度
    public static int getStatusBarHeight(Context context) {
        int statusBarHeightId = context.getResources().getIdentifier(
                "status_bar_height", "dimen", "android"
        );
        // getIdentifier returns 0 when the platform has no such dimension. The app's own DimenRes
        // value is then used.
        if (statusBarHeightId > 0) {
            return context.getResources().getDimensionPixelSize(statusBarHeightId);
        }
        return context.getResources().getDimensionPixelSize(DimenRes.public_status_bar_height);
    }
}
