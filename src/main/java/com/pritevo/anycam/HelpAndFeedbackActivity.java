/*
 * Shows the app's name and version and sends the typed feedback through whatever app the user
 * picks for plain text, with the name and version in the subject.
 */
package com.pritevo.anycam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import setttings.Setting;
import setttings.SoftInfo;

/**
 * Help on the app's screens, its version, and feedback that is sent with the user's own app.
 */
public class HelpAndFeedbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		// Created on first use and kept in Setting.softInfo, so later screens reuse the same
		// object.
		if (Setting.softInfo == null)
			Setting.softInfo = new SoftInfo(this);
		final SoftInfo info = Setting.softInfo;
		((TextView) findViewById(R.id.help_version)).setText(getString(R.string.help_version, info.name, info.version));
		findViewById(R.id.help_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String feedback = ((EditText) findViewById(R.id.help_feedback)).getText().toString().trim();
				// Whitespace-only text counts as empty: a toast is shown and nothing is sent.
				if (feedback.length() == 0) {
					Toast.makeText(HelpAndFeedbackActivity.this, R.string.help_empty, Toast.LENGTH_SHORT).show();
					return;
				}
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("text/plain");
				send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.help_subject, info.name, info.version));
				send.putExtra(Intent.EXTRA_TEXT, feedback);
				startActivity(Intent.createChooser(send, getString(R.string.help_send)));
			}
		});
	}
}
