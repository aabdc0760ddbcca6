/*
 * Holds the summary fields of one order as Strings plus an int budan, set and read through plain
 * accessors. Unlike OrderDetail it does not implement Serializable, so standard Java serialization
 * rejects it.
 */
package com.renlalio.cloudlib.bean;

public class Order {
	private String code;
	private String mat_color;
	private String customer_name;
	private String product_info;
	private String status;
	/**
	 * budan starts at 0 explicitly, the same value an int field gets by default.
	 */
	private int budan = 0;

	public int getBudan() {
		return budan;
	}

	public String getCode() {
		return code;
	}

	public String getCustomer_name() {
		return customer_name;
	}

	public String getMat_color() {
		return mat_color;
	}

	public String getProduct_info() {
		return product_info;
	}

	public String getStatus() {
		return status;
	}

	public void setBudan(int budan) {
		this.budan = budan;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCustomer_name(String customer_name) {
		this.customer_name = customer_name;
	}

	public void setMat_color(String mat_color) {
		this.mat_color = mat_color;
	}

	public void setProduct_info(String product_info) {
		this.product_info = product_info;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
