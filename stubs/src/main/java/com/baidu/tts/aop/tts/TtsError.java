// Stand-in for the Baidu speech SDK's auth-side TtsError: the error code with what caused it, as
// the error factory builds it.
package com.baidu.tts.aop.tts;

import com.baidu.tts.enumtype.AuthErrorCode;

public class TtsError {
	private final AuthErrorCode code;
	private final String detail;
	private final Throwable cause;

	public TtsError(AuthErrorCode code, String detail, Throwable cause) {
		this.code = code;
		this.detail = detail;
		this.cause = cause;
	}

	@Override
	public String toString() {
		return code + (detail == null ? "" : " " + detail) + (cause == null ? "" : " " + cause);
	}
}
