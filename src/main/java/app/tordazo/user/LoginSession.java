/*
 * Login state: the session id plus the user's basic info, which UserManager saves as JSON under
 * one preferences key.
 */
package app.tordazo.user;

import app.tordazo.model.BaseUserInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginSession {
	@SerializedName("sessionid")
	@Expose()
	public String sessionId;

	@SerializedName("user")
	@Expose()
	public BaseUserInfo user;
}
