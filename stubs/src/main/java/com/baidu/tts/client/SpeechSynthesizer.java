// Stand-in for the Baidu speech SDK's SpeechSynthesizer: an engine that speaks through Android's
// TextToSpeech (so Robolectric's ShadowTextToSpeech shows what was said). It has no licence check of
// its own and needs no server, so every TtsMode speaks on the device.
package com.baidu.tts.client;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.baidu.tts.types.TtsError;
import com.baidu.tts.validation.TextValidator;

import java.util.Locale;

public class SpeechSynthesizer {
	public static final int ERROR_NOT_INIT = -100;
	public static final int ERROR_ENGINE = -101;

	private static SpeechSynthesizer instance;
	private Context context;
	private TextToSpeech tts;
	private int utterance;

	public static synchronized SpeechSynthesizer getInstance() {
		if (instance == null) {
			instance = new SpeechSynthesizer();
		}
		return instance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/** Starts the device engine once; returns 0, or ERROR_NOT_INIT without a context. */
	public synchronized int initTts(TtsMode mode) {
		if (context == null) {
			return ERROR_NOT_INIT;
		}
		if (tts == null) {
			tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
				@Override
				public void onInit(int status) {
					if (status == TextToSpeech.SUCCESS) {
						tts.setLanguage(Locale.CHINA);
					} else {
						Log.w("SpeechSynthesizer", "engine failed to start: " + status);
					}
				}
			});
		}
		Log.d("SpeechSynthesizer", "initTts " + mode.getDescription());
		return 0;
	}

	/** Queues the text after what is being said; returns 0, an ERROR_ code or TextValidator's code. */
	public synchronized int speak(String text) {
		if (tts == null) {
			return ERROR_NOT_INIT;
		}
		TtsError error = TextValidator.validate(text);
		if (error != null) {
			return error.getCode();
		}
		int res = tts.speak(text, TextToSpeech.QUEUE_ADD, null, Integer.toString(utterance++));
		return res == TextToSpeech.SUCCESS ? 0 : ERROR_ENGINE;
	}
}
