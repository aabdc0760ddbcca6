/*
 * Holds four String properties with plain accessors and no logic; it does not implement
 * Serializable.
 */
package com.renlalio.cloudlib.bean;

public class Recommend {
	private String CloudID;

	private String mark;

	private String user_uid;

	private String xg_file;

	public String getCloudID() {
		return CloudID;
	}

	public String getMark() {
		return mark;
	}

	public String getUser_uid() {
		return user_uid;
	}

	public String getXg_file() {
		return xg_file;
	}

	public void setCloudID(String cloudID) {
		// The field is named CloudID with a capital C, so the assignment needs no this prefix to
		// keep it apart from the cloudID parameter.
		CloudID = cloudID;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public void setUser_uid(String user_uid) {
		this.user_uid = user_uid;
	}

	public void setXg_file(String xg_file) {
		this.xg_file = xg_file;
	}

}
