/*
 * Plain data holder used as a sample Gson target; Gson fills its fields directly by their declared
 * types rather than through the setters.
 */
package com.renlalio.common.utils.json;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;

public class JsonBean {
	private String row;
	private String col;
	private String value;
	private boolean ish;
	
	/**
	 * Declared as Timestamp, so Gson selects the Timestamp adapter, while getDate exposes the
	 * value as java.util.Date.
	 */
	private Timestamp date;
	
	private Map map;
	
	public String getCol() {
		return col;
	}
	public Date getDate() {
		return date;
	}
	public Map getMap() {
		return map;
	}
	public String getRow() {
		return row;
	}
	public String getValue() {
		return value;
	}
	
	
	public boolean isIsh() {
		return ish;
	}
	public void setCol(String col) {
		this.col = col;
	}
	public void setDate(Timestamp date) {
		this.date = date;
	}
	public void setIsh(boolean ish) {
		this.ish = ish;
	}
	public void setMap(Map map) {
		this.map = map;
	}
	public void setRow(String row) {
		this.row = row;
	}
	public void setValue(String value) {
		this.value = value;
	}
	
	
}
