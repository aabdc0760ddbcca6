/*
 * Holds one package entry as six String properties with plain accessors and no logic. It
 * implements Serializable so the package list inside OrderDetail can be serialized with it.
 */
package com.renlalio.cloudlib.bean;

import java.io.Serializable;

public class Package implements Serializable {
	private String batch;
	private String chucang;
	private static final long serialVersionUID = 7243212183714234871L;
	private String pkgname;
	/**
	 * pkgnum is a String, so its value is compared as text unless a caller parses it.
	 */
	private String pkgnum;
	private String ruku;
	private String step;

	public String getBatch() {
		return batch;
	}

	public String getChucang() {
		return chucang;
	}

	public String getPkgname() {
		return pkgname;
	}

	public String getPkgnum() {
		return pkgnum;
	}

	public String getRuku() {
		return ruku;
	}

	public String getStep() {
		return step;
	}

	public void setBatch(String batch) {
		this.batch = batch;
	}

	public void setChucang(String chucang) {
		this.chucang = chucang;
	}

	public void setPkgname(String pkgname) {
		this.pkgname = pkgname;
	}

	public void setPkgnum(String pkgnum) {
		this.pkgnum = pkgnum;
	}

	public void setRuku(String ruku) {
		this.ruku = ruku;
	}

	public void setStep(String step) {
		this.step = step;
	}

}
