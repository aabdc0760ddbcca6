// Stand-in for the Baidu speech SDK's auth error factory: builds the TtsError for a code.
package com.baidu.tts.global.error;

import com.baidu.tts.aop.tts.TtsError;
import com.baidu.tts.enumtype.AuthErrorCode;

public class ErrorFactory {
	private static final ErrorFactory instance = new ErrorFactory();

	public static ErrorFactory getInstance() {
		return instance;
	}

	public TtsError getError(AuthErrorCode code) {
		return new TtsError(code, null, null);
	}

	public TtsError createError(AuthErrorCode code, Throwable cause) {
		return new TtsError(code, null, cause);
	}

	public TtsError createErrorWithDetail(AuthErrorCode code, int detailCode, String detail) {
		return new TtsError(code, detailCode + " " + detail, null);
	}
}
