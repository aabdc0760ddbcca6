/*
 * Shows one message's title, time and content from intent extras, both in onCreate and in
 * onNewIntent when the activity is reused with a new intent.
 */
package com.renlalio.cloudlib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.renlalio.cloudlib.R;

public class MessageDetailActivity extends BaseActivity {
	TextView message_title,message_time,message_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);
		Intent intent = getIntent();
		
		String title = intent.getStringExtra("title");
		String content = intent.getStringExtra("content");
		String time = intent.getStringExtra("time");
		
		
		message_title = (TextView) findViewById(R.id.message_title);
		message_time = (TextView) findViewById(R.id.message_time);
		message_content = (TextView) findViewById(R.id.message_content);
		
		message_title.setText(title);
		message_time.setText(time);
		message_content.setText(content);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only the views are refreshed; setIntent is not called, so getIntent() still returns the
		// first intent.
		super.onNewIntent(intent);
		Intent i=intent;
		String title=i.getStringExtra("title");
		String content=i.getStringExtra("content");
		String time=i.getStringExtra("time");
		
		message_title.setText(title);
		message_time.setText(time);
		message_content.setText(content);
	}

	
	

}
