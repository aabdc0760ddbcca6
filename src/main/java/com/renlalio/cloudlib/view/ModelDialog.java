/*
 * A sync progress dialog whose views are bound once in the constructor; updateStatus rewrites
 * every field on each call and shows the dialog on first use.
 */
package com.renlalio.cloudlib.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlalio.cloudlib.R;

/**
 * Progress dialog of the data sync: shows the current step, the download progress and the size of
 * the data package. Each status update shows it, so nobody has to call show() first.
 */
public class ModelDialog extends Dialog {
	private TextView statusView;
	private TextView sizeView;
	private ProgressBar progressBar;

	public ModelDialog(Context context) {
		super(context);
		setTitle(context.getString(R.string.notification_progress_dialog_0));
		setContentView(R.layout.notification_progress_dialog);
		statusView = (TextView) findViewById(R.id.model_dialog_status);
		sizeView = (TextView) findViewById(R.id.model_dialog_size);
		progressBar = (ProgressBar) findViewById(R.id.model_dialog_progress);
	}

	public void updateStatus(String status, int total, int progress, String zipSize) {
		statusView.setText(status);
		// The maximum is set before the progress so the new value is not clamped by the previous
		// maximum: with an old max of 100, total 500 and progress 300, reversing these lines would
		// show 100.
		progressBar.setMax(total);
		progressBar.setProgress(progress);
		// The size label is a fixed prefix string followed by zipSize exactly as given.
		sizeView.setText(getContext().getString(R.string.ModelDialog_0) + zipSize);
		if (!isShowing()) {
			show();
		}
	}
}
