package com.renlalio.common.async;

/**
 * HttpMultipartMode is an enumeration of modes how a multipart entity should
 * be rendered.
 */
public enum HttpMultipartMode {
	/**
	 * Which of the two renderings applies is decided by the code that reads this mode.
	 */
	STRICT,
	BROWSER_COMPATIBLE
}
