/*
 * Turns a successful response entity into a string on the worker side and posts it as SUCCESS_OK.
 * handleMessage then calls onSuccess on the handler's thread. Parse or read errors go out as
 * failure messages instead.
 */
package com.renlalio.common.async;

import android.os.Message;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

/**
 * Reads the response body as a string (UTF-8 unless the response names its
 * charset) and passes it on to {@link #onSuccess(String)}.
 */
public class StringMessageHandler extends AsyncAbsHttpResponseHandler {

	@Override
	protected void handleSuccessMessage(HttpEntity response) {
		try {
			// The given charset is only the fallback for a response that names none.
			sendSuccessOKMessage(EntityUtils.toString(response, "UTF-8"));
		} catch (ParseException e) {
			sendFailureMessage(e, e.getMessage());
		} catch (IOException e) {
			sendFailureMessage(e, e.getMessage());
		}
	}

	@Override
	protected void handleMessage(Message msg) {
		if (msg.what == SUCCESS_OK) {
			onSuccess((String) msg.obj);
		} else {
			super.handleMessage(msg);
		}
	}

	public void onSuccess(String content) {
	}
}
