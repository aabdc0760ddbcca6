/*
 * Adds progress reporting. A worker calls sendProgressMessage, which posts a ProgressValue, and
 * handleMessage unpacks it on the handler's thread into onProgress. All other messages pass to the
 * parent.
 */
package com.renlalio.common.async;

import android.os.Message;

/**
 * 带进度的响应处理：进度以消息6（ProgressValue）送到 {@link #onProgress(ProgressValue)}
 */
public class ProgressMessageHandler extends AsyncAbsHttpResponseHandler {
	protected static final int PROGRESS_MESSAGE = 6;

	protected void sendProgressMessage(long totalSize, long currentSize) {
		// The argument order flips: the method takes total first, the ProgressValue gets current
		// first.
		sendMessage(obtainMessage(PROGRESS_MESSAGE, new ProgressValue(currentSize, totalSize)));
	}

	@Override
	protected void handleMessage(Message msg) {
		if (msg.what == PROGRESS_MESSAGE) {
			onProgress((ProgressValue) msg.obj);
		} else {
			super.handleMessage(msg);
		}
	}

	public void onProgress(ProgressValue value) {
	}

	public void onSuccess(String content) {
	}
}
