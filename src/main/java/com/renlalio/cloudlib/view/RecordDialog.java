/*
 * A recording dialog whose views exist only after onCreate, which runs the first time it is shown.
 * The stop button and the back key both end in dismiss, and the dismiss listener calls stop, so
 * every way of closing it reports once per dismissal.
 */
package com.renlalio.cloudlib.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.renlalio.cloudlib.R;

/**
 * Shown while recording: a volume bar (levels 0..6) and a stop button. Closing it, by the button or
 * the back key, tells the listener to stop.
 */
public class RecordDialog extends Dialog {

	public interface RecordListener {
		void stop();
	}

	private RecordListener listener;
	private ProgressBar volume;

	public RecordDialog(Context context) {
		super(context);
	}

	public void setListener(RecordListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_view_recording);
		// Outside touches are ignored so a stray tap does not close it and stop recording.
		setCanceledOnTouchOutside(false);
		volume = (ProgressBar) findViewById(R.id.volume_indicator);
		findViewById(R.id.record_stop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// The listener is read at dismissal, so setListener may be called before or after
				// showing.
				if (listener != null) {
					listener.stop();
				}
			}
		});
	}

	public void setVolumeValue(int level) {
		// Before the first show, volume is still null and the level is dropped.
		if (volume != null) {
			volume.setProgress(level);
		}
	}
}
