// Stand-in for the Baidu speech SDK's client-side TtsError: a code and its message.
package com.baidu.tts.types;

public class TtsError {
	private final int code;
	private final String message;

	public TtsError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	@Override
	public String toString() {
		return code + " " + message;
	}
}
