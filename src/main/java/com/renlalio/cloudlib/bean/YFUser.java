/*
 * Holds an int _id and two String values, dr_Name and dr_PW, with plain accessors; both Strings
 * start null and _id starts at 0 until their setters run.
 */
package com.renlalio.cloudlib.bean;

public class YFUser {

	private int _id;
	private String dr_Name = null;
	private String dr_PW = null;

	public String getDr_Name() {
		return dr_Name;
	}

	public String getDr_PW() {
		return dr_PW;
	}

	public int get_id() {
		return _id;
	}

	public void setDr_Name(String dr_Name) {
		this.dr_Name = dr_Name;
	}

	public void setDr_PW(String dr_PW) {
		this.dr_PW = dr_PW;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

}
