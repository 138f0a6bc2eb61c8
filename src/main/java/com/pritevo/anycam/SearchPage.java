package com.pritevo.anycam;

import android.app.Activity;

public class SearchPage extends Activity {
}
