// Stand-in for the HTTP response handler of the HTTP client the Baidu speech SDK carries: a response
// is read whole and handed to onSuccess (status below 300) or onFailure, on the calling thread.
package com.baidu.tts.loopj;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.util.EntityUtils;

public abstract class AsyncHttpResponseHandler {

	public abstract void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

	public abstract void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);

	public void sendResponseMessage(HttpResponse response) throws IOException {
		StatusLine status = response.getStatusLine();
		byte[] body = response.getEntity() == null ? null : EntityUtils.toByteArray(response.getEntity());
		if (status.getStatusCode() >= 300) {
			sendFailureMessage(status.getStatusCode(), response.getAllHeaders(), body,
					new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()));
		} else {
			sendSuccessMessage(status.getStatusCode(), response.getAllHeaders(), body);
		}
	}

	/**
	 * Calls onSuccess at once on this thread; loopj's handler, outside synchronous mode, posts it
	 * to its creating thread's Looper.
	 */
	public void sendSuccessMessage(int statusCode, Header[] headers, byte[] responseBody) {
		onSuccess(statusCode, headers, responseBody);
	}

	public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		onFailure(statusCode, headers, responseBody, error);
	}
}
