/*
 * Sends HTTP requests without blocking the caller. Each get or post builds an Apache HttpClient
 * request, and sendRequest hands it, with a fresh context and the response handler, to an
 * AsyncHttpRequest run on a shared pool. All requests of one instance share its pooled-connection
 * DefaultHttpClient and the timeouts set on it.
 */
package com.renlalio.common.async;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;

/**
 * 异步http客户端：请求在线程池中执行，结果经handler回到创建handler的线程
 */
public class AsyncHttpClient {
	/**
	 * Ten seconds in milliseconds, used for both the connect and read timeouts.
	 */
	private static final int DEFAULT_TIMEOUT = 10 * 1000;
	/**
	 * Static, so every client instance shares one unbounded pool that creates threads on demand.
	 */
	private static final ExecutorService threadPool = Executors.newCachedThreadPool();

	private final DefaultHttpClient httpClient;

	public AsyncHttpClient() {
		httpClient = new DefaultHttpClient(new PoolingClientConnectionManager());
		HttpParams params = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, DEFAULT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, DEFAULT_TIMEOUT);
	}

	/**
	 * 设定读取超时
	 * @param seconds 秒
	 */
	public void setSO_Timeout(int seconds) {
		// Seconds become milliseconds in the same params object the constructor configured.
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), seconds * 1000);
	}

	public void get(String url, AsyncAbsHttpResponseHandler responseHandler) {
		get(url, null, responseHandler);
	}

	public void get(String url, RequestParams params, AsyncAbsHttpResponseHandler responseHandler) {
		if (params != null) {
			// Appends with & when the URL already has a query, otherwise starts one with ?; e.g.
			// "a?x=1" with param y=2 gives "a?x=1&y=2".
			url += (url.indexOf('?') < 0 ? "?" : "&") + params.getParamString();
		}
		sendRequest(new HttpGet(url), responseHandler);
	}

	public void post(String url, RequestParams params, AsyncAbsHttpResponseHandler responseHandler) {
		HttpPost request = new HttpPost(url);
		if (params != null) {
			request.setEntity(params.getEntity());
		}
		sendRequest(request, responseHandler);
	}

	/**
	 * 提交实体
	 * @param tag 请求的标志，设为handler的id
	 */
	public void post(String tag, String url, HttpEntity entity, String contentType,
			AsyncAbsHttpResponseHandler responseHandler) {
		HttpPost request = new HttpPost(url);
		request.setEntity(entity);
		if (contentType != null) {
			request.setHeader("Content-Type", contentType);
		}
		// The tag is stored on the handler before the request is queued, so it is in place for
		// every callback.
		responseHandler.setId(tag);
		sendRequest(request, responseHandler);
	}

	private void sendRequest(HttpUriRequest request, AsyncAbsHttpResponseHandler responseHandler) {
		threadPool.execute(new AsyncHttpRequest(httpClient, new BasicHttpContext(), request, responseHandler));
	}
}
