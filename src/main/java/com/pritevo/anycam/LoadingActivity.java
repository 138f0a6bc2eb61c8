/*
 * Splash screen that, two seconds after creation, does the app's start-up work and hands over to
 * MainActivity. The delayed task runs on the main thread through a Handler: it fills FileValues
 * with the app label and data path, creates Setting.softInfo, loads the device store once, creates
 * the shared multicast lock if missing, then starts MainActivity and finishes. onDestroy cancels a
 * still-pending task and gives the device manager the application context.
 */
package com.pritevo.anycam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import base.file.FileValues;

import com.video.h264.GlobalUtil;

import syririo.device.EyeDeviceManager;

import java.util.TimerTask;

import setttings.Setting;
import setttings.SoftInfo;

public class LoadingActivity extends Activity {
	public Handler handler = new Handler();
	/**
	 * A TimerTask used only as a Runnable for the Handler; it is never scheduled on a Timer.
	 */
	public TimerTask task = null;
	private final String TAG = "LoadingActivity";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		setContentView(R.layout.loading);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		task = new MyTimerTask();
		handler.removeCallbacks(task);
		handler.postDelayed(task, 2 * 1000); // 延该时间后启动任务
	}

	class MyTimerTask extends TimerTask {
		public void run() {
			initFileValues();

			Setting.softInfo = new SoftInfo(LoadingActivity.this);
			EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
			// The store is loaded at most once per process here; a later screen may reload it.
			if (!deviceMgr.isLoaded()) {
				deviceMgr.loadStoreAll();
			} else {
				Log.e("", "do not load device");
			}

			// Created once and kept in GlobalUtil so every screen shares one lock.
			if (GlobalUtil.lock == null) {
				WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				GlobalUtil.lock = wifiManager.createMulticastLock("test wifi");
				Log.e("", "test wifi:" + GlobalUtil.lock.toString());
			}

			Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}

	};

	/**
	 * A lookup failure is only printed, leaving FileValues as it was; for package "x.y" the path
	 * becomes "/data/data/x.y".
	 */
	private void initFileValues() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			String name = info.applicationInfo.loadLabel(getPackageManager()).toString();
			String pack = info.packageName;
			FileValues.PROJECT_NAME = name;
			FileValues.PROJECT_PATH = "/data/data/" + pack;
			Log.e("", "PROJECT_NAME:" + FileValues.PROJECT_NAME);
			Log.e("", "PROJECT_PATH:" + FileValues.PROJECT_PATH);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Leaving within the two seconds opens no main screen.
		handler.removeCallbacks(task);
		// The manager keeps the application's context, which outlives this screen.
		EyeDeviceManager.getInstance().setContext(getApplicationContext());

	}
}
