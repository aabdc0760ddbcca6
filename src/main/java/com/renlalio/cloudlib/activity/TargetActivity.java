/*
 * Shows a screen whose left title comes from the launching intent's "title" extra; tapping that
 * title closes it.
 */
package com.renlalio.cloudlib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renlalio.cloudlib.R;

public class TargetActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_target);

		Intent it = getIntent();
		String title = it.getStringExtra("title");

		TextView titleLeft = (TextView) findViewById(R.id.titleLeft);
		// A missing extra gives null, which TextView shows as empty text.
		titleLeft.setText(title);
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
