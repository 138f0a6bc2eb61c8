package com.pritevo.anycam;

import android.app.Activity;

public class FileManagerActivity extends Activity {
}
