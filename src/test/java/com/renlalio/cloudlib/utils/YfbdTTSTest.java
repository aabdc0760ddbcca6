package com.renlalio.cloudlib.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Each Bluetooth reading is spoken aloud through the speech engine. */
@RunWith(RobolectricTestRunner.class)
public class YfbdTTSTest {

	@Test
	public void readingIsSpoken() {
		Application app = RuntimeEnvironment.getApplication();
		YfbdTTS.initialTTSEnv(app);
		new YfbdTTS(app).speak("1.234");
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		assertEquals("1.234", shadowOf(tts).getLastSpokenText());
	}
}
