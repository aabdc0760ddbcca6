// Stand-in for the Baidu speech SDK's auth timeouts, in milliseconds; mixed auth runs online and
// offline auth back to back, so it waits for both.
package com.baidu.tts.enumtype;

public enum AuthTimeout {
	DEFAULT(5000), MIX_AUTH(10000);

	private final long value;

	private AuthTimeout(long value) {
		this.value = value;
	}

	public long getValue() {
		return value;
	}
}
