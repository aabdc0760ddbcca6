/*
 * Holds a name, a post time and a content string for one comment, with plain accessors, and
 * implements Serializable so OrderDetail can carry a list of them.
 */
package com.renlalio.cloudlib.bean;

import java.io.Serializable;

public class Comment implements Serializable {

	private static final long serialVersionUID = -7048714675688677401L;
	private String name;
	private String posttime;
	private String content;

	public String getContent() {
		return content;
	}

	public String getName() {
		return name;
	}

	public String getPosttime() {
		return posttime;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPosttime(String posttime) {
		this.posttime = posttime;
	}

	@Override
	public String toString() {
		// Null fields print as the text null.
		return "Comment [name=" + name + ", posttime=" + posttime + ", content=" + content + "]";
	}

}
