/*
 * Collects name/value pairs in insertion order. AsyncHttpClient uses them either as a URL-encoded
 * query string for GET or as a form entity for POST, both in the current encoding.
 */
package com.renlalio.common.async;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * 请求参数：GET时拼成查询串，POST时作为表单提交，按ENCODING编码（缺省UTF-8）
 */
public class RequestParams {
	private String ENCODING = "UTF-8";
	private final List<NameValuePair> params = new ArrayList<NameValuePair>();

	public void put(String key, String value) {
		// Duplicate keys are kept as separate pairs, not replaced.
		params.add(new BasicNameValuePair(key, value));
	}

	public void setENCODING(String encoding) {
		ENCODING = encoding;
	}

	String getParamString() {
		return URLEncodedUtils.format(params, ENCODING);
	}

	HttpEntity getEntity() {
		return new UrlEncodedFormEntity(params, Charset.forName(ENCODING));
	}
}
