package com.renlalio.common.async;

import android.os.Message;

import org.apache.http.HttpEntity;

/**
 * Passes the response entity on to {@link #onSuccess(HttpEntity)}, which is
 * designed to be overridden with your own response handling code.
 */
public class HttpEntityMessageHandler extends AsyncAbsHttpResponseHandler {

	@Override
	protected void handleSuccessMessage(HttpEntity response) {
		// Passes the entity on unread; onSuccess runs later on the handler's thread and must
		// consume the content itself.
		sendSuccessOKMessage(response);
	}

	@Override
	protected void handleMessage(Message msg) {
		if (msg.what == SUCCESS_OK) {
			// Messages other than SUCCESS_OK go to the parent handler.
			onSuccess((HttpEntity) msg.obj);
		}else {
			super.handleMessage(msg);
		}
	}

	public void onSuccess(HttpEntity entity) {
	}
}
