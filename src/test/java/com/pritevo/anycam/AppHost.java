package com.pritevo.anycam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import base.file.FileValues;

import com.sydefen.comm.UpdataStatus;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import syririo.device.EyeDeviceManager;

/** What the phone gives the app, and the user's start and touches, for the tests. */
final class AppHost {
	static final String DATA = "/data/data/com.pritevo.anycam";

	private AppHost() {
	}

	static void prepare() {
		new File(DATA).mkdirs();
		FileValues.PROJECT_PATH = DATA;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.pritevo.anycam/" + R.raw.alarm),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** A new process: the device store is read again at the next start. */
	static void newProcess() throws Exception {
		Field instance = EyeDeviceManager.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** LoadingActivity, two seconds, then the MainActivity it starts, shown and focused. */
	static ActivityController<MainActivity> startMain() {
		prepare();
		ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(loading.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(loading.get().isFinishing());
		loading.pause().stop().destroy();
		return focus(Robolectric.buildActivity(MainActivity.class, next).setup());
	}

	static <T extends ActivityController<?>> T focus(T controller) {
		controller.windowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** Ends what MainActivity's first focus started. */
	static void end() {
		UpdataStatus.close(true);
	}

	static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
