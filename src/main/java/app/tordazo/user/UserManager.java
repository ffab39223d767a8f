/*
 * Singleton front for the logged-in user, whose data lives in preferences as a LoginSession JSON
 * string under one key. Nothing is cached in memory: each getter reads and parses the stored text
 * again, and each setter reads, changes and writes back the whole session. The refresh methods
 * fetch from the API, merge the result into the stored user, and save before notifying the caller.
 * logout shuts down the song service, playback and IM before deleting the session.
 */
package app.tordazo.user;

import android.text.TextUtils;

import app.tordazo.R;
import app.tordazo.api.ApiClient;
import app.tordazo.im.IMLoginManager;
import app.tordazo.ksong.service.KSongProxy;
import app.tordazo.model.BaseUserInfo;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.PrefsUtil;

import org.json.JSONException;
import org.json.JSONObject;

import app.tordazo.opus.player.PlayerManager;

import tordazo.app.base.AppContext;

public class UserManager {
    private static UserManager instance;

    private UserManager() {}

    /**
     * Created lazily on the first call; because the constructor is private, this is the only way
     * to obtain the instance.
     */
    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }
    
    public String getSessionId() {
		String json = PrefsUtil.getString("key_user");
		if (TextUtils.isEmpty(json)) {
			return null;
		}

		LoginSession loginSession = JSONUtil.fromJson(json, LoginSession.class);
		if(loginSession == null) {
			return null;
		}
		return loginSession.sessionId;
    }

    public String getNickname() {
		BaseUserInfo baseUserInfo = getUserBase();
		if(baseUserInfo == null) {
			return "";
		}
		return baseUserInfo.nickname;
	}

	public LoginSession getSession() {
		 String json = PrefsUtil.getString("key_user");
		if (TextUtils.isEmpty(json)) {
			return null;
		}

		LoginSession loginSession = JSONUtil.fromJson(json, LoginSession.class);
		return loginSession;
	}

    /**
     * Guard shared by the getters and setters below. A missing session or an empty session id
     * gives the default value. A session whose user is missing or empty is deleted from
     * preferences, so a plain read can log the user out.
     */
    public long getUid() {
		LoginSession loginSession = getSession();
		if(loginSession == null || TextUtils.isEmpty(loginSession.sessionId)) {
			return 0;
		}

		if(loginSession.user == null || loginSession.user.isEmpty()) {
			PrefsUtil.remove("key_user");
			return 0;
		}
		return loginSession.user.userId;
	}

	public BaseUserInfo getUserBase() {
		LoginSession loginSession = getSession();
		if(loginSession == null || TextUtils.isEmpty(loginSession.sessionId)) {
			return null;
		}

		if(loginSession.user == null || loginSession.user.isEmpty()) {
			PrefsUtil.remove("key_user");
			return null;
		}

		return loginSession.user;
	}

	public String getAvatarUrl() {
		LoginSession loginSession = getSession();
		if(loginSession == null || TextUtils.isEmpty(loginSession.sessionId)) {
			return "";
		}

		if(loginSession.user == null || loginSession.user.isEmpty()) {
			PrefsUtil.remove("key_user");
			return "";
		}
		return loginSession.user.avatarUrl;
	}

	public long getCoin() {
    	LoginSession loginSession = getSession();
		if(loginSession == null || TextUtils.isEmpty(loginSession.sessionId)) {
			return 0;
		}

		if(loginSession.user == null || loginSession.user.isEmpty()) {
			PrefsUtil.remove("key_user");
			return 0;
		}
		// getCoin returns the user's point field, which is the same field setCoin writes.
		return loginSession.user.point;
	}

	public boolean isLoggedIn(){
        // Depends on the session id alone, so it can return true for a session that the guarded
        // getters would then delete for having no user.
        return !TextUtils.isEmpty(getSessionId());
	}

	public void logout() {
		KSongProxy.getInstance().disconnectService();

		PlayerManager playerManager = PlayerManager.getInstance();
		playerManager.stopPlayback();
		playerManager.unbind();

		IMLoginManager.getInstance().logoutIm();
		// The stored session is removed only after the song service, playback and IM have been
		// shut down.
		PrefsUtil.remove("key_user");
	}

	public void refreshUser(BaseRequest.ResponseCallback callback) {
		ApiClient.getProfileDetail(new BaseRequest.ResponseCallback() {
			@Override
			public void onSuccess(String responseString) {
				LoginSession loginSession = getSession();
				// With no stored session, the response is dropped and the caller's callback is not
				// called at all.
				if(loginSession == null) {
					return;
				}

				try {
					JSONObject jsonObject = new JSONObject(responseString);
					BaseUserInfo newUser = JSONUtil.fromJson(jsonObject.getString("user"), BaseUserInfo.class);
					// Only the basic fields of the response's "user" object are copied onto the
					// stored user, and then the whole session is written back.
					BaseUserInfo.copyBasicFields(loginSession.user, newUser);
					saveSession(loginSession);

					if(callback != null) {
						callback.onSuccess(responseString);
					}
				} catch (JSONException e) {
					e.printStackTrace();

					// A response without a parsable "user" object is reported through this same
					// onError, with code -100001 and a localized message.
					onError(-100001, AppContext.getInstance().getString(R.string.public_json_error));
				}
			}

			@Override
			public void onError(int code, String error) {
				if(callback != null) {
					callback.onError(code, error);
				}
			}
		});
	}

	public void refreshUserInfo(BaseRequest.ResponseCallback callback) {
		ApiClient.getPersonalInfo(new BaseRequest.ResponseCallback() {
			@Override
			public void onSuccess(String responseString) {
				LoginSession loginSession = getSession();
				if(loginSession == null) {
					return;
				}
				UserInfo userInfo = JSONUtil.fromJson(responseString, UserInfo.class);
				// copyFromDetail merges the personal-info fields into the stored user before
				// saving. The caller still receives the full response string.
				BaseUserInfo.copyFromDetail(loginSession.user, userInfo);
				saveSession(loginSession);

				if(callback != null) {
					callback.onSuccess(responseString);
				}
			}

			@Override
			public void onError(int code, String error) {
				if(callback != null) {
					callback.onError(code, error);
				}
			}
		});
	}


    public void saveSession(final LoginSession user) {
    	// A null session is ignored; otherwise the stored JSON is replaced as a whole.
    	if(user == null) {
    		return;
		}

    	PrefsUtil.putString("key_user", JSONUtil.toJson(user));
	}

	public void setCoin(long coin) {
		LoginSession loginSession = getSession();
		if(loginSession == null || TextUtils.isEmpty(loginSession.sessionId)) {
			return;
		}

		if(loginSession.user == null || loginSession.user.isEmpty()) {
			PrefsUtil.remove("key_user");
			return;
		}
		loginSession.user.point = coin;
		saveSession(loginSession);
	}

	public void setCoinAndPoint(long point, long diamond) {
		LoginSession loginSession = getSession();
		if(loginSession == null || TextUtils.isEmpty(loginSession.sessionId)) {
			return;
		}

		if(loginSession.user == null || loginSession.user.isEmpty()) {
			PrefsUtil.remove("key_user");
			return;
		}
		// point is written to user.point and diamond to user.coin.
		loginSession.user.point = point;
		loginSession.user.coin = diamond;
		saveSession(loginSession);
	}
}
