/*
 * Holds one record of about three dozen properties, almost all Strings, with a plain getter and
 * setter per field and no logic, validation or derived values. It implements Serializable with a
 * fixed serialVersionUID, so its fields make up its serialized form. The array and map fields are
 * stored and returned by reference, so a caller holding one shares it with the bean.
 */
package com.renlalio.cloudlib.bean;

import java.io.Serializable;
import java.util.Map;

public class CloudPlanBean implements Serializable {
	private String area;
	/**
	 * bought is one of only two int fields; like owner it reads 0 until set, while every String,
	 * array and map field reads null.
	 */
	private int bought;
	private String brand;
	private String collected;
	private String cover;
	private String ctime;
	private String date;
	private String download;
	private String duan;
	private String duan_v;
	private String good;
	private String id;
	/**
	 * images and tags keep whatever array the setter received and nothing copies them, so an
	 * element changed through the caller's array or through getImages shows up in the bean.
	 */
	private String[] images;
	/**
	 * info_files is a String-to-String Map held by reference; it stays null until setInfo_files is
	 * called, so readers must check for null before iterating.
	 */
	private Map<String, String> info_files;

	private String intro;
	/**
	 * owner is an int while uid, sid, rid and spid are Strings; nothing in this class converts
	 * between them.
	 */
	private int owner;
	/**
	 * price, rate and sales are stored as raw Strings and this class never parses them, so any
	 * conversion and its failure handling belong to the caller.
	 */
	private String price;
	private String quality;
	private String rank;
	private String rate;
	private String rid;
	private String rname;
	private String room;
	private String sales;
	private String sales_m;
	private String selling;
	private String shade;
	private String sid;
	private String sname;
	private String spid;
	private String spname;
	private String status;
	private String[] tags;
	private String thumb;
	private String title;
	private String truename;
	private String uid;

	/**
	 * A fixed serialVersionUID of 1 keeps the stream identifier the same when fields are added or
	 * removed, so old and new serialized forms are treated as compatible.
	 */
	private static final long serialVersionUID = 1L;

	public String getArea() {
		return area;
	}

	public int getBought() {
		return bought;
	}

	public String getBrand() {
		return brand;
	}

	public String getCollected() {
		return collected;
	}

	public String getCover() {
		return cover;
	}

	public String getCtime() {
		return ctime;
	}

	public String getDate() {
		return date;
	}

	public String getDownload() {
		return download;
	}

	public String getDuan() {
		return duan;
	}

	public String getDuan_v() {
		return duan_v;
	}

	public String getGood() {
		return good;
	}

	public String getId() {
		return id;
	}

	/**
	 * Returns the stored array itself, not a copy, so writing into it changes this bean.
	 */
	public String[] getImages() {
		return images;
	}

	public Map<String, String> getInfo_files() {
		return info_files;
	}

	public String getIntro() {
		return intro;
	}

	public int getOwner() {
		return owner;
	}

	public String getPrice() {
		return price;
	}

	public String getQuality() {
		return quality;
	}

	public String getRank() {
		return rank;
	}

	public String getRate() {
		return rate;
	}

	public String getRid() {
		return rid;
	}

	public String getRname() {
		return rname;
	}

	public String getRoom() {
		return room;
	}

	public String getSales() {
		return sales;
	}

	public String getSales_m() {
		return sales_m;
	}

	public String getSelling() {
		return selling;
	}

	public String getShade() {
		return shade;
	}

	public String getSid() {
		return sid;
	}

	public String getSname() {
		return sname;
	}

	public String getSpid() {
		return spid;
	}

	public String getSpname() {
		return spname;
	}

	public String getStatus() {
		return status;
	}

	public String[] getTags() {
		return tags;
	}

	public String getThumb() {
		return thumb;
	}

	public String getTitle() {
		return title;
	}

	public String getTruename() {
		return truename;
	}

	public String getUid() {
		return uid;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setBought(int bought) {
		this.bought = bought;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public void setCollected(String collected) {
		this.collected = collected;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setDownload(String download) {
		this.download = download;
	}

	public void setDuan(String duan) {
		this.duan = duan;
	}

	public void setDuan_v(String duan_v) {
		this.duan_v = duan_v;
	}

	public void setGood(String good) {
		this.good = good;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Stores the given array reference as is; a null argument is accepted and later returned by
	 * getImages.
	 */
	public void setImages(String[] images) {
		this.images = images;
	}

	public void setInfo_files(Map<String, String> info_files) {
		this.info_files = info_files;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setOwner(int owner) {
		this.owner = owner;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setQuality(String quality) {
		this.quality = quality;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public void setRname(String rname) {
		this.rname = rname;
	}

	public void setRoom(String room) {
		this.room = room;
	}

	public void setSales(String sales) {
		this.sales = sales;
	}

	public void setSales_m(String sales_m) {
		this.sales_m = sales_m;
	}

	public void setSelling(String selling) {
		this.selling = selling;
	}

	public void setShade(String shade) {
		this.shade = shade;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

	public void setSpid(String spid) {
		this.spid = spid;
	}

	public void setSpname(String spname) {
		this.spname = spname;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTags(String[] tags) {
		this.tags = tags;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTruename(String truename) {
		this.truename = truename;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
