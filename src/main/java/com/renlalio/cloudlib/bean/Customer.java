/*
 * Holds one customer's contact fields as Strings with accessors, plus public checked and read
 * flags. Every String except cid starts as empty text, so those getters return "" rather than null
 * unless set to null explicitly. cid is null unless the one-argument constructor or setCid
 * supplies it.
 */
package com.renlalio.cloudlib.bean;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class Customer implements Serializable {

	private static final long serialVersionUID = 1L;
	private String cname = "", csex = "", ctel = "",
			caddr = "", loupan = "", gps = "", cstatus = "", ctime = "",
			cid, lctime0 = "";
	private boolean isSaveCon;
	private boolean isTemp = false;
	/**
	 * read and checked are public, so they can be changed without the setters;
	 * PhoneGroup.setChecked assigns checked this way.
	 */
	public boolean read = true;
	public boolean checked;

	public Customer() {
		super();
	}

	public Customer(String cid) {
		super();
		this.cid = cid;
	}

	public String getCaddr() {
		return caddr;
	}

	public boolean getChecked() {
		return checked;
	}

	public String getCid() {
		return cid;
	}

	public String getCname() {
		return cname;
	}

	public String getCsex() {
		return csex;
	}

	public String getCstatus() {
		return cstatus;
	}

	public String getCtel() {
		return ctel;
	}

	public String getCtime() {
		return ctime;
	}

	public String getGps() {
		return gps;
	}

	public String getLctime0() {
		return lctime0;
	}

	public String getLoupan() {
		return loupan;
	}

	public boolean isSaveCon() {
		return isSaveCon;
	}

	public boolean isTemp() {
		return isTemp;
	}

	public void setCaddr(String caddr) {
		this.caddr = caddr;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public void setCsex(String csex) {
		this.csex = csex;
	}

	public void setCstatus(String cstatus) {
		this.cstatus = cstatus;
	}

	public void setCtel(String ctel) {
		this.ctel = ctel;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public void setGps(String gps) {
		this.gps = gps;
	}

	public void setLctime0(String lctime0) {
		this.lctime0 = lctime0;
	}

	public void setLoupan(String loupan) {
		this.loupan = loupan;
	}

	public void setSaveCon(boolean isSaveCon) {
		this.isSaveCon = isSaveCon;
	}

	public void setTemp(boolean isTemp) {
		this.isTemp = isTemp;
	}

	@Override
	public String toString() {
		// Builds the text with fastjson's bean-to-JSON conversion instead of naming fields, so
		// properties added later appear without editing this method.
		JSONObject jsonobj = (JSONObject) JSONObject.toJSON(this);
		return jsonobj.toString();
	}

}
