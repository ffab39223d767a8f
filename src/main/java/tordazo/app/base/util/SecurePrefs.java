/*
 * Stores strings in an EncryptedSharedPreferences file. Keys are encrypted with AES256-SIV and
 * values with AES256-GCM, under an AES256-GCM master key kept in the Android Keystore under a
 * fixed alias. Each get or put builds the master key again and reopens the file. Any failure is
 * printed and becomes null or false.
 */
package tordazo.app.base.util;

import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import tordazo.app.base.AppContext;

import java.io.IOException;
import java.security.GeneralSecurityException;

public class SecurePrefs {
    private static MasterKey buildMasterKey() throws IOException, GeneralSecurityException {
        // The alias and the file name below must stay the same between runs, or values written
        // earlier can no longer be decrypted.
        MasterKey.Builder builder = new MasterKey.Builder(AppContext.getInstance(), "_androidx_security_master_key_");
        builder.setKeyScheme(MasterKey.KeyScheme.AES256_GCM);
        return builder.build();
    }

    private static SharedPreferences openPrefs() throws IOException, GeneralSecurityException {
        MasterKey masterKey = buildMasterKey();
        return EncryptedSharedPreferences.create(
                AppContext.getInstance(),
                "tordazo_secret_shared_prefs",
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
    }

    public static String getSecureString(String key) {
        String ret = null;
        try {
            ret = openPrefs().getString(key, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    public static boolean putSecureString(String key, String newValue) {
        boolean ret = false;
        try {
            ret = openPrefs()
                    .edit()
                    .putString(key, newValue)
                    .commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }
}
