/*
 * Holds one utterance id and its text. setText runs TextValidator and stores the text and returns
 * 0 only when no error comes back; otherwise it returns the error code and keeps the earlier text.
 */
package com.baidu.tts.client;

import com.baidu.tts.types.TtsError;
import com.baidu.tts.validation.TextValidator;

public class SpeechSynthesizeBag {

	private String utteranceId;
	private String text;

	public String getText() {
		return text;
	}

	public String getUtteranceId() {
		return utteranceId;
	}

	public int setText(String text) {
		TtsError error = TextValidator.validate(text);
		if (error == null) {
			this.text = text;
			return 0;
		} else {
			return error.getCode();
		}

	}

	public void setUtteranceId(String utteranceId) {
		this.utteranceId = utteranceId;
	}

}
