package com.gooclinet.adapter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The software settings, kept in shared preferences. Order of the array:
 * [0] one pane (else four), [1] real-time receiving (else quality), [2] auto,
 * [3] home network (else outer), [4] original picture (else stretched).
 */
public class SoftSettingDB {
	private static final String FILE = "softsetting";
	/**
	 * KEYS and DEFAULTS stay index-aligned with each other and with the order in the class
	 * comment. Appending a key keeps older saves readable.
	 */
	private static final String[] KEYS = { "screen", "receive", "auto", "home", "original" };
	private static final boolean[] DEFAULTS = { false, true, false, true, true };

	public static boolean[] getParam_System(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
		boolean[] values = new boolean[KEYS.length];
		for (int i = 0; i < KEYS.length; i++) {
			values[i] = prefs.getBoolean(KEYS[i], DEFAULTS[i]);
		}
		return values;
	}

	public static void saveParam_System(Context context, boolean[] values) {
		SharedPreferences.Editor editor = context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit();
		// A shorter array saves only its leading settings, and extra entries are ignored.
		for (int i = 0; i < KEYS.length && i < values.length; i++) {
			editor.putBoolean(KEYS[i], values[i]);
		}
		// commit writes before returning, so the next read sees the new values.
		editor.commit();
	}
}
