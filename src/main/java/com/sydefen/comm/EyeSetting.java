/*
 * Keeps a time and banben string pair in a SharedPreferences file and builds a SourceIdent from
 * the stored device record name and channel.
 */
package com.sydefen.comm;

import android.content.Context;
import android.content.SharedPreferences;

import syririo.device.EyeDeviceManager;

public class EyeSetting {

	private static String shareFile = "sharefile";
	private SharedPreferences mSetting = null;
	private static String TIME = "time";
	private static String BANBEN = "banben";

	public EyeSetting(Context context) {
		mSetting = context
				.getSharedPreferences(shareFile, Context.MODE_APPEND);
	}

	public String getTime() {
		String result = mSetting.getString(TIME, "");
		return result;
	}
	public String getBanben() {
		String result = mSetting.getString(BANBEN, "0.0.0.0");
		return result;
	}
	/**
	 * Both values are written through one editor and committed synchronously, so they change
	 * together.
	 */
	public void setTimeAndBanben(String time, String banben) {

		SharedPreferences.Editor editor = mSetting.edit();
		editor.putString(TIME, time);
		editor.putString(BANBEN, banben);
		editor.commit();
	}

	public boolean setDeviceInfo(String recordName) {
		return EyeDeviceManager.setToSettings(mSetting, recordName);
	}

	public SourceIdent getSettingIdent() {
		// The 0 passed here is ignored, because useDefault reads the stored channel instead.
		return getSettingIdentImpl((byte) 0, true);
	}

	public SourceIdent getSettingIdent(byte chanIndex) {
		return getSettingIdentImpl(chanIndex, false);
	}

	/**
	 * When useDefault is true, the channel is read from its own key, channel 0 when none is
	 * stored.
	 */
	private SourceIdent getSettingIdentImpl(byte chanIndex, boolean useDefault) {
		String record = mSetting.getString("deviceName", "");
		byte channel = chanIndex;
		if (useDefault) {
			// The stored int is narrowed to a byte, so a stored 300 becomes 44.
			channel = (byte) mSetting
					.getInt("channel", 0);
		}
		SourceIdent ident = SourceIdent.createSourceIdent(record, channel);
		// The record name is copied onto the ident only when createSourceIdent returns one.
		if (ident != null) {
			ident.setRecordName(record);
		}
		return ident;
	}
}
