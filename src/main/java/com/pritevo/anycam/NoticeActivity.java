/*
 * Blank screen whose onCreate sets no layout; its showMessage flag starts false.
 */
package com.pritevo.anycam;

import android.app.Activity;
import android.os.Bundle;

public class NoticeActivity extends Activity {
	public static boolean showMessage = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
