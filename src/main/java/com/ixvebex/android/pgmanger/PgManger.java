/*
 * Holds a photographer's nickname and avatar url; App.map keys these by photographer id.
 */
package com.ixvebex.android.pgmanger;

/**
 * 摄影师昵称和头像（热门列表里按摄影师 id 存放）
 */
public class PgManger {

	private String nick;
	private String headimg;

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getHeadimg() {
		return headimg;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}
}
