/*
 * Holds four tag Strings plus one list of tag Strings, with plain accessors and no logic.
 */
package com.renlalio.cloudlib.bean;

import java.util.ArrayList;
import java.util.List;

public class RoomLabel {
	private String tag_comment;

	private String tag_m;

	private String tag_p;

	/**
	 * tag_r starts as an empty ArrayList, so getTag_r returns a list rather than null unless
	 * setTag_r is given null. The getter hands out the live list, so adding to it changes this
	 * label.
	 */
	private List<String> tag_r = new ArrayList<String>();

	private String tag_s;

	public RoomLabel() {
		super();
	}

	public String getTag_comment() {
		return tag_comment;
	}

	public String getTag_m() {
		return tag_m;
	}

	public String getTag_p() {
		return tag_p;
	}

	public List<String> getTag_r() {
		return tag_r;
	}

	public String getTag_s() {
		return tag_s;
	}

	public void setTag_comment(String tag_comment) {
		this.tag_comment = tag_comment;
	}

	public void setTag_m(String tag_m) {
		this.tag_m = tag_m;
	}

	public void setTag_p(String tag_p) {
		this.tag_p = tag_p;
	}

	public void setTag_r(List<String> tag_r) {
		this.tag_r = tag_r;
	}

	public void setTag_s(String tag_s) {
		this.tag_s = tag_s;
	}
}
