package com.renlalio.cloudlib.utils;

import android.content.Context;
import android.util.Log;

import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;

/**
 * Speaks short texts (measured lengths, Bluetooth connect/disconnect) through the Baidu speech
 * engine. initialTTSEnv starts the one shared engine once, at application start; an instance made
 * before that starts it with its own context.
 */
public class YfbdTTS {
	private static final String TAG = "YfbdTTS";
	private static boolean ready = false;
	private SpeechSynthesizer synthesizer;

	public static synchronized void initialTTSEnv(Context context) {
		if (ready) {
			return;
		}
		SpeechSynthesizer synthesizer = SpeechSynthesizer.getInstance();
		synthesizer.setContext(context.getApplicationContext());
		int res = synthesizer.initTts(TtsMode.MIX);
		if (res == 0) {
			ready = true;
		} else {
			Log.e(TAG, "initTts failed: " + res);
		}
	}

	public YfbdTTS(Context context) {
		initialTTSEnv(context);
		synthesizer = SpeechSynthesizer.getInstance();
	}

	public void speak(String text) {
		int res = synthesizer.speak(text);
		if (res != 0) {
			Log.w(TAG, "speak failed: " + res + " " + text);
		}
	}
}
