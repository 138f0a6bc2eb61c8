package com.pritevo.anycam;

import android.app.Activity;

public class SydeFenAdd extends Activity {
}
