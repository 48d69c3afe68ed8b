/*
 * Parses a login response JSON object into five fields with getters; App.setUserDataInfo copies
 * them into its static login state.
 */
package com.ixvebex.android.model;

import org.json.JSONObject;

/**
 * 登录用户信息（登录、注册、QQ 登录接口返回的数据）
 */
public class UserDataInfo {

	private int userId;
	private int proId;
	private int type;
	private String token;
	private String userNick;

	public static UserDataInfo createUserDataInfoFromJSON(JSONObject json) {
		UserDataInfo info = new UserDataInfo();
		// Missing keys fall back to 0 or an empty string; the JSON keys are "id" and "nick", not
		// userId and userNick.
		info.userId = json.optInt("id", 0);
		info.proId = json.optInt("proId", 0);
		info.type = json.optInt("type", 0);
		info.token = json.optString("token", "");
		info.userNick = json.optString("nick", "");
		return info;
	}

	public int getUserId() {
		return userId;
	}

	public int getProId() {
		return proId;
	}

	public void setProId(int proId) {
		this.proId = proId;
	}

	/** 0 普通用户或摄影师，1 合作机构 */
	public int getType() {
		return type;
	}

	public String getToken() {
		return token;
	}

	public String getUserNick() {
		return userNick;
	}
}
