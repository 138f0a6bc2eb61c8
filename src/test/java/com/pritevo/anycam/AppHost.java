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

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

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

	/** A new install: no stored devices, and a new process. */
	static void freshInstall() throws Exception {
		new File(DATA, "sydefen_database20130814.db").delete();
		newProcess();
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

	/**
	 * The device stand-in (stubs/Device.java) in its own process for the whole test run, serving a
	 * device with UID {@link #CAM_UID} on port {@link #CAM_PORT} and the LAN search on loopback.
	 */
	static synchronized void devices() throws Exception {
		if (devices != null)
			return;
		devices = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/Device.java",
				CAM_UID + ":" + CAM_PORT + ":admin:admin:4").redirectErrorStream(true).start();
		Runtime.getRuntime().addShutdownHook(new Thread(devices::destroy));
		BufferedReader out = new BufferedReader(new InputStreamReader(devices.getInputStream()));
		for (String line; (line = out.readLine()) != null && !line.contains("LAN search on");)
			System.out.println(line);
		new Thread(() -> out.lines().forEach(System.out::println)).start();
	}

	static final String CAM_UID = "GOO-TEST-0001";
	static final int CAM_PORT = 18101;
	private static Process devices;

	/** Waits on the main looper, in real time, until the condition holds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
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
