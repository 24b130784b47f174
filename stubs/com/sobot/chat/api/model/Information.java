/*
 * Stand-in for the Sobot customer-service chat SDK (no registry serves it): the user and options
 * a chat is started with.
 */
package com.sobot.chat.api.model;

public class Information {
	private String appkey;
	private String uid;
	private String uname;
	private String face;

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public void setShowPhoneTv(boolean show) {
	}

	public void setArtificialIntelligence(boolean on) {
	}

	public void setInitModeType(int type) {
	}

	@Override
	public String toString() {
		return "user " + uid + " " + uname + " app " + appkey + " avatar " + face;
	}
}
