/*
 * What a multipart part reports for its headers and the total length.
 */
package com.renlalio.common.async;

/**
 * 描述一个multipart部分的内容：MIME类型、字符集、长度
 */
public interface ContentDescriptor {

	String getMimeType();

	/** 字符集，没有时为null */
	String getCharset();

	/** 内容长度，未知时为-1 */
	long getContentLength();
}
