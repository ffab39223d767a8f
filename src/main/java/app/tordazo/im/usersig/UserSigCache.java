/*
 * Keeps one UserSig as JSON under a single PrefsUtil key, through a lazily created singleton.
 * getUserSig returns null when nothing is stored, and saveUserSig ignores null, so clear is the
 * way to remove the value.
 */
package app.tordazo.im.usersig;

import android.text.TextUtils;

import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.PrefsUtil;

public class UserSigCache {
    private static final String KEY_USERSIG = "key_im_usersig";
    private static UserSigCache instance;
    private UserSigCache(){}

    public static UserSigCache getInstance(){
        if (instance == null){
            // The second null check inside the lock stops two threads that both saw null from
            // creating two instances.
            synchronized (UserSigCache.class){
                if (instance == null){
                    instance = new UserSigCache();
                }
            }
        }
        return instance;
    }

    public UserSig getUserSig(){
        String json = PrefsUtil.getString(KEY_USERSIG);
        if (TextUtils.isEmpty(json)){
            return null;
        }
        return JSONUtil.fromJson(json, UserSig.class);
    }

    public void clear() {
        PrefsUtil.remove(KEY_USERSIG);
    }

    public void saveUserSig(UserSig sig) {
        if (sig == null){
            return;
        }
        PrefsUtil.putString(KEY_USERSIG, JSONUtil.toJson(sig));
    }
}
