/*
 * Holds the full view of one order: customer, creation and check fields as Strings, plus lists of
 * attachments, comments and packages, all with plain accessors and no logic. The lists are stored
 * and returned by reference and stay null until their setters run. It implements Serializable, and
 * the Comment and Package element types do too, so those lists can be serialized along with it.
 */
package com.renlalio.cloudlib.bean;

import java.io.Serializable;
import java.util.List;

public class OrderDetail implements Serializable {
	/**
	 * attachments, comments and packages keep the exact List object passed to their setters, so
	 * adding to a list obtained from a getter changes this detail.
	 */
	private List<Attachment> attachments;
	private String check_man;
	private String check_tel;

	private String code;
	private String color;
	private List<Comment> comments;
	private String create_man;
	private String create_time;
	/**
	 * create_time2 sits beside create_time as a separate String; nothing here links or derives one
	 * from the other.
	 */
	private String create_time2;

	private String customer_addr;
	private String customer_id;
	private String customer_name;
	private String customer_tel;
	/**
	 * issupplement is a String, not a boolean, so callers compare its text; no parsing happens in
	 * this class.
	 */
	private String issupplement;
	private String jf_date;
	private String level;
	private String order_type;
	/**
	 * Package here is com.renlalio.cloudlib.bean.Package in this same package, not
	 * java.lang.Package.
	 */
	private List<Package> packages;

	/**
	 * price_jm and price_ls are raw Strings with no numeric conversion, so callers must parse them
	 * and handle malformed text.
	 */
	private String price_jm;

	private String price_ls;
	private String product_info;
	private String remark;
	private String space;

	/**
	 * The explicit serialVersionUID keeps the stream identifier fixed when fields are added or
	 * removed.
	 */
	private static final long serialVersionUID = -1524444224257746422L;

	public List<Attachment> getAttachments() {
		return attachments;
	}

	public String getCheck_man() {
		return check_man;
	}

	public String getCheck_tel() {
		return check_tel;
	}

	public String getCode() {
		return code;
	}

	public String getColor() {
		return color;
	}

	public List<Comment> getComments() {
		return comments;
	}

	public String getCreate_man() {
		return create_man;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getCreate_time2() {
		return create_time2;
	}

	public String getCustomer_addr() {
		return customer_addr;
	}

	public String getCustomer_id() {
		return customer_id;
	}

	public String getCustomer_name() {
		return customer_name;
	}

	public String getCustomer_tel() {
		return customer_tel;
	}

	public String getIssupplement() {
		return issupplement;
	}

	public String getJf_date() {
		return jf_date;
	}

	public String getLevel() {
		return level;
	}

	public String getOrder_type() {
		return order_type;
	}

	/**
	 * Returns the live list; a null result means setPackages has not been called or was given
	 * null.
	 */
	public List<Package> getPackages() {
		return packages;
	}

	public String getPrice_jm() {
		return price_jm;
	}

	public String getPrice_ls() {
		return price_ls;
	}

	public String getProduct_info() {
		return product_info;
	}

	public String getRemark() {
		return remark;
	}

	public String getSpace() {
		return space;
	}

	public void setAttachments(List<Attachment> attachments) {
		this.attachments = attachments;
	}

	public void setCheck_man(String check_man) {
		this.check_man = check_man;
	}

	public void setCheck_tel(String check_tel) {
		this.check_tel = check_tel;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setComments(List<Comment> comments) {
		this.comments = comments;
	}

	public void setCreate_man(String create_man) {
		this.create_man = create_man;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setCreate_time2(String create_time2) {
		this.create_time2 = create_time2;
	}

	public void setCustomer_addr(String customer_addr) {
		this.customer_addr = customer_addr;
	}

	public void setCustomer_id(String customer_id) {
		this.customer_id = customer_id;
	}

	public void setCustomer_name(String customer_name) {
		this.customer_name = customer_name;
	}

	public void setCustomer_tel(String customer_tel) {
		this.customer_tel = customer_tel;
	}

	public void setIssupplement(String issupplement) {
		this.issupplement = issupplement;
	}

	public void setJf_date(String jf_date) {
		this.jf_date = jf_date;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setOrder_type(String order_type) {
		this.order_type = order_type;
	}

	public void setPackages(List<Package> packages) {
		this.packages = packages;
	}

	public void setPrice_jm(String price_jm) {
		this.price_jm = price_jm;
	}

	public void setPrice_ls(String price_ls) {
		this.price_ls = price_ls;
	}

	public void setProduct_info(String product_info) {
		this.product_info = product_info;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setSpace(String space) {
		this.space = space;
	}

	@Override
	public String toString() {
		// Lists most fields but leaves out issupplement, level, packages, price_jm, price_ls and
		// remark, so those never show in this text. attachments and comments print through their
		// lists' own toString, which renders Comment elements with Comment.toString.
		return "OrderDetail [jf_date=" + jf_date + ", check_tel=" + check_tel + ", create_time2=" + create_time2 + ", customer_name=" + customer_name + ", check_man=" + check_man + ", code=" + code + ", color=" + color + ", create_man=" + create_man + ", space=" + space + ", customer_addr=" + customer_addr + ", create_time=" + create_time + ", product_info=" + product_info + ", customer_id=" + customer_id + ", order_type=" + order_type + ", customer_tel=" + customer_tel + ", attachments=" + attachments + ", comments=" + comments + "]";
	}

}
