/*
 * Gson model of the personal-info response. It holds the id, coin and point balances, charm and
 * wealth levels, VIP flag and end time, payer flag, and the basic user record.
 * UserManager.refreshUserInfo merges it into the stored session through
 * BaseUserInfo.copyFromDetail.
 */
package app.tordazo.user;

import app.tordazo.model.BaseUserInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserInfo{
	
	@SerializedName("uid")
	@Expose
	public long uid;
	
	@SerializedName("coin")
	@Expose
	public long coin;

	@SerializedName("point")
	@Expose
	public long point;
	
	@SerializedName("charm")
	@Expose
	public LevelInfo charm;
	
	@SerializedName("wealth")
	@Expose
	public LevelInfo wealth;
	
	@SerializedName("isVip")
	@Expose
	public boolean vip;
	
	@SerializedName("vipEndTime")
	@Expose
	public long vipEndTime;
	
	@SerializedName("isPayUser")
	@Expose
	public boolean payUser;
	
	@SerializedName("base")
	@Expose
	public BaseUserInfo base;
	
}
