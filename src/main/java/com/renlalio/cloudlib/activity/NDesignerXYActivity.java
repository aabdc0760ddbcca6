/*
 * Shows the designer_xy layout, with the header title taken from the launching intent's "title"
 * extra.
 */
package com.renlalio.cloudlib.activity;

import android.content.Intent;
import android.os.Bundle;

import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.view.Header;

public class NDesignerXYActivity extends BaseActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_designer_xy);

		Intent intent = getIntent();

        // Null when the extra is absent; it is passed to setTitle as is.
        String title = intent.getStringExtra("title");

        Header header = (Header) findViewById(R.id.header);
		header.setTitle(title);
	}



}
