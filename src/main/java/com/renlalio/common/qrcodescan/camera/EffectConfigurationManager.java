/*
 * Plays a beep and vibrates after a successful scan. onActivityResume checks the ringer mode and
 * creates the player when first needed, playBeepSoundAndVibrate uses it, and onActivityDestory
 * releases it.
 */
package com.renlalio.common.qrcodescan.camera;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.renlalio.cloudlib.R;

/**
 * The beep and the vibration of a successful scan. The beep only plays while the ringer is in
 * normal mode.
 */
public class EffectConfigurationManager {
	private static final long VIBRATE_DURATION = 200L;

	private final Activity activity;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;

	public static class Builder {
		public EffectConfigurationManager Build(Activity activity) {
			return new EffectConfigurationManager(activity);
		}
	}

	private EffectConfigurationManager(Activity activity) {
		this.activity = activity;
		// The volume keys on this screen then adjust the music stream.
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	public void onActivityResume() {
		AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// Rechecked on every resume, so switching the ringer to silent or vibrate mutes the beep.
		// The vibration still happens.
		playBeep = audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
		if (playBeep && mediaPlayer == null) {
			mediaPlayer = MediaPlayer.create(activity, R.raw.beep);
		}
	}

	public void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(VIBRATE_DURATION);
	}

	public void onActivityDestory() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
