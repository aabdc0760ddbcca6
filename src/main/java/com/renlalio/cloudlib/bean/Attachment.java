/*
 * Plain value holder with getters and setters. The fixed serialVersionUID keeps serialized
 * instances readable across builds as long as the fields stay compatible.
 */
package com.renlalio.cloudlib.bean;

import java.io.Serializable;

/**
 * An order attachment: its file name and the server's file id. Serializable so it can travel
 * inside OrderDetail.
 */
public class Attachment implements Serializable {

	private static final long serialVersionUID = 5316043893410671853L;
	private String name;
	private String fid;

	public String getFid() {
		return fid;
	}

	public String getName() {
		return name;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public void setName(String name) {
		this.name = name;
	}
}
