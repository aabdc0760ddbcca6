/*
 * Holds four String properties, with constructors that fill different subsets and a toString that
 * renders the bean as JSON through fastjson.
 */
package com.renlalio.cloudlib.bean;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class Room implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String roomId;

	private String roomType;

	private String typeId;

	public Room() {
		super();
	}

	/**
	 * All constructor parameters are Strings, so the compiler cannot catch a wrong argument order:
	 * this one takes roomType then typeId, and the four-argument form puts roomId first.
	 */
	public Room(String roomType, String typeId) {
		super();
		this.roomType = roomType;
		this.typeId = typeId;
	}

	public Room(String name, String roomType, String typeId) {
		super();
		this.name = name;
		this.roomType = roomType;
		this.typeId = typeId;
	}

	public Room(String roomId, String name, String roomType, String typeId) {
		super();
		this.roomId = roomId;
		this.name = name;
		this.roomType = roomType;
		this.typeId = typeId;
	}

	public String getName() {
		return name;
	}

	public String getRoomId() {
		return roomId;
	}

	public String getRoomType() {
		return roomType;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public void setRoomType(String roomType) {
		this.roomType = roomType;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	@Override
	public String toString() {
		// Converting through fastjson means new getters appear in the output without editing this
		// method.
		JSONObject jsonobj = (JSONObject) JSONObject.toJSON(this);
		return jsonobj.toString();
	}
}
