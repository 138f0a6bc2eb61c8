package com.pritevo.anycam;

import android.app.Activity;

public class HelpAndFeedbackActivity extends Activity {
}
