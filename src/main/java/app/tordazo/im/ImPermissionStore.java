package app.tordazo.im;

import tordazo.app.base.util.PrefsUtil;

/**
 * Who may send the user messages, as chosen in the settings: "PERMISSION_ALL",
 * "PERMISSION_FOLLOWED" or "PERMISSION_FRIEND". Kept in the preferences.
 */
public class ImPermissionStore {
    private static final String KEY_MSG_PERMISSION = "key_im_msg_permission";

    public static void setMsgPermission(String permission) {
        PrefsUtil.putString(KEY_MSG_PERMISSION, permission);
    }

    /**
     * Null or empty until one is chosen.
     */
    public static String getMsgPermission() {
        return PrefsUtil.getString(KEY_MSG_PERMISSION);
    }
}
