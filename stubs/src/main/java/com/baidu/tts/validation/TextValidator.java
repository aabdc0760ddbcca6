// Stand-in for the Baidu speech SDK's TextValidator: a text to speak must be non-blank and at most
// MAX_BYTES bytes in GBK.
package com.baidu.tts.validation;

import com.baidu.tts.types.TtsError;

import java.nio.charset.Charset;

public class TextValidator {
	public static final int TEXT_EMPTY = -1;
	public static final int TEXT_TOO_LONG = -2;
	public static final int MAX_BYTES = 1024;

	/** Returns null for a valid text, else the error. */
	public static TtsError validate(String text) {
		if (text == null || text.trim().length() == 0) {
			return new TtsError(TEXT_EMPTY, "text is empty");
		}
		if (text.getBytes(Charset.forName("GBK")).length > MAX_BYTES) {
			return new TtsError(TEXT_TOO_LONG, "text longer than " + MAX_BYTES + " bytes");
		}
		return null;
	}
}
