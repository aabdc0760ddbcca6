/*
 * Holds one message record with an int id, title, content, time, a type code and an int isNew
 * flag, with accessors and three constructors that fill different subsets. Type codes are the
 * String constants "0", "1" and "2", and type defaults to "0", which equals TYPE_MESSAGE.
 */
package com.renlalio.cloudlib.bean;

import java.io.Serializable;

public class Message implements Serializable {
	public static final String TYPE_CUSTOMER = "2";
	public static final String TYPE_MESSAGE = "0";
	public static final String TYPE_ORDER = "1";
	private static final long serialVersionUID = 1708771148462315372L;
	private int _id;
	private String content;
	private String extraString;
	private int isNew;
	private String time;
	private String title;
	private String type = "0";

	public Message() {
	}

	public Message(int id, String title, String content, String time, String type, String extraString, int isNew) {
		super();
		this._id = id;
		this.title = title;
		this.content = content;
		this.time = time;
		this.type = type;
		this.extraString = extraString;
		this.isNew = isNew;
	}

	/**
	 * Leaves _id and isNew at 0, type at its default "0" and extraString null.
	 */
	public Message(String title, String content, String time) {
		super();
		this.title = title;
		this.content = content;
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public String getExtraString() {
		return extraString;
	}

	public String getTime() {
		return time;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public int get_id() {
		return _id;
	}

	/**
	 * Returns an int rather than a boolean, so callers compare it to a number; the three-argument
	 * constructor leaves it 0.
	 */
	public int isNew() {
		return isNew;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setExtraString(String extraString) {
		this.extraString = extraString;
	}

	public void setNew(int isNew) {
		this.isNew = isNew;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void set_id(int _id) {
		this._id = _id;
	}
}
