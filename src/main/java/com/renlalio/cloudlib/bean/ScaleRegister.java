/*
 * Holds eleven String properties with plain accessors and no logic. Each starts null, set either
 * by the constructor or by id's initializer, so readers must check for null before use.
 */
package com.renlalio.cloudlib.bean;

public class ScaleRegister {

	private String LC1;
	private String LC2;
	private String LC3;
	private String area;
	private String hxf;
	private String hxt;
	private String hxw;
	private String hxc;
	private String lcxz;
	private String cmt;
	private String id = null;

	/**
	 * Sets ten fields to null explicitly; id is not listed here because its declaration already
	 * sets it to null.
	 */
	public ScaleRegister() {
		LC1 = null;
		LC2 = null;
		LC3 = null;
		area = null;
		hxf = null;
		hxt = null;
		hxw = null;
		hxc = null;
		lcxz = null;
		cmt = null;
	}

	public String getArea() {
		return area;
	}

	public String getCmt() {
		return cmt;
	}

	public String getHxc() {
		return hxc;
	}

	public String getHxf() {
		return hxf;
	}

	public String getHxt() {
		return hxt;
	}

	public String getHxw() {
		return hxw;
	}

	public String getId() {
		return id;
	}

	public String getLC1() {
		return LC1;
	}

	public String getLC2() {
		return LC2;
	}

	public String getLC3() {
		return LC3;
	}

	public String getLcxz() {
		return lcxz;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setCmt(String cmt) {
		this.cmt = cmt;
	}

	public void setHxc(String hxc) {
		this.hxc = hxc;
	}

	public void setHxf(String hxf) {
		this.hxf = hxf;
	}

	public void setHxt(String hxt) {
		this.hxt = hxt;
	}

	public void setHxw(String hxw) {
		this.hxw = hxw;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLC1(String lC1) {
		// The field LC1 is capitalised while the parameter is lC1, so the plain assignment writes
		// the field without a this prefix; setLC2 and setLC3 follow the same pattern.
		LC1 = lC1;
	}

	public void setLC2(String lC2) {
		LC2 = lC2;
	}

	public void setLC3(String lC3) {
		LC3 = lC3;
	}

	public void setLcxz(String lcxz) {
		this.lcxz = lcxz;
	}

}
