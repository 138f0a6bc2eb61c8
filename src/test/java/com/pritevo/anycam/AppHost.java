package com.pritevo.anycam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import base.file.FileValues;

import com.sydefen.comm.UpdataStatus;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import syririo.device.EyeDeviceInfo;
import syririo.device.EyeDeviceManager;

/** What the phone gives the app, and the user's start and touches, for the tests. */
public final class AppHost {
	static final String DATA = "/data/data/com.pritevo.anycam";

	private AppHost() {
	}

	public static void prepare() {
		new File(DATA).mkdirs();
		// Files the app writes go to the sandbox directory of the test.
		FileValues.PROJECT_PATH = DATA;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
				try {
					// 8 samples per millisecond is 8000 Hz: a read of 320 samples takes 40 ms, so
					// the audio comes in real-time pace.
					Thread.sleep(size / 8); // a microphone gives 8 samples a millisecond
				} catch (InterruptedException e) {
					return 0;
				}
				for (int i = 0; i < size; i++)
					buffer[offset + i] = (short) (8000 * Math.sin(i / 3.0));
				return size;
			}
		});
		// ShadowMediaPlayer only prepares sources it has media info for: 1000 ms long, with no
		// preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.pritevo.anycam/" + R.raw.alarm),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** The phone's Wi-Fi network is connected, with the public address lookup of stubs/ to answer. */
	public static synchronized void onWifi() throws Exception {
		// Started once per run and reused by later calls.
		if (addressLookup == null)
			addressLookup = standIn("public address lookup on", "stubs/PublicAddress.java", System.getProperty("localhost.url"));
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Stores a device with user admin as the app's store keeps it; whether it was saved. */
	static boolean store(String name, String uid, String host, int port, String password) {
		EyeDeviceManager store = new EyeDeviceManager();
		EyeDeviceInfo device = store.createDeviceInfo(name);
		device.setUID(uid);
		device.setHost(host);
		device.setPort(port);
		device.setUser("admin");
		device.setPassword(password);
		return store.saveStore(name);
	}

	/** A new install: no stored devices, and a new process. */
	static void freshInstall() throws Exception {
		// The file name must match the database the device store opens.
		new File(DATA, "sydefen_database20130814.db").delete();
		newProcess();
	}

	/** A new process: the device store is read again at the next start. */
	static void newProcess() throws Exception {
		// The singleton is reset through its private field; renaming mInstance breaks this.
		Field instance = EyeDeviceManager.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** The context the device store keeps. */
	static Object storeContext() throws Exception {
		Field context = EyeDeviceManager.class.getDeclaredField("mContext");
		context.setAccessible(true);
		return context.get(EyeDeviceManager.getInstance());
	}

	/** LoadingActivity, two seconds, then the MainActivity it starts, shown and focused. */
	static ActivityController<MainActivity> startMain() {
		prepare();
		ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class).setup();
		// Two seconds of looper time let the loading screen start MainActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(loading.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(loading.get().isFinishing());
		// The loading screen is torn down before MainActivity is built, as on a device.
		loading.pause().stop().destroy();
		return focus(Robolectric.buildActivity(MainActivity.class, next).setup());
	}

	static <T extends ActivityController<?>> T focus(T controller) {
		// MainActivity starts its work on first window focus, and idle() runs what that posted.
		controller.windowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/**
	 * The stand-ins of stubs/, each in its own process for the whole test run: a device with UID
	 * {@link #CAM_UID} on port {@link #CAM_PORT} (4 channels), one reached by address on
	 * {@link #IP_CAM_PORT}, the LAN search, and the P2P server, all on loopback.
	 */
	public static synchronized void standIns() throws Exception {
		if (device != null)
			return;
		device = standIn("LAN search on", "stubs/Device.java", CAM_UID + ":" + CAM_PORT + ":admin:admin:4",
				"-:" + IP_CAM_PORT + ":admin:admin:1:notalk");
		// The P2P server maps each UID to a loopback port; STOPPED_UID is known to it, but its
		// device is not started here.
		standIn("P2P server on", "stubs/P2PServer.java", CAM_UID + "=127.0.0.1:" + CAM_PORT,
				STOPPED_UID + "=127.0.0.1:" + STOPPED_PORT);
	}

	/** A stand-in of stubs/ in its own process, once it printed the ready line; its output goes to {@link #output()}. */
	public static Process standIn(String ready, String... command) throws Exception {
		String[] line = new String[command.length + 1];
		line[0] = System.getProperty("java.home") + "/bin/java";
		System.arraycopy(command, 0, line, 1, command.length);
		Process process = new ProcessBuilder(line).redirectErrorStream(true).start();
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
		// Blocks until the ready line. Earlier lines are echoed but not kept in OUTPUT; if the
		// process exits first, this returns anyway.
		for (String text; (text = out.readLine()) != null && !text.contains(ready);)
			System.out.println(text);
		new Thread(() -> {
			try {
				for (String text; (text = out.readLine()) != null;) {
					System.out.println(text);
					synchronized (OUTPUT) {
						OUTPUT.append(text).append('\n');
					}
				}
			} catch (IOException e) { // the stand-in was stopped
			}
		}).start();
		return process;
	}

	/** Waits until the stand-ins printed this after the mark (a length of {@link #output()}). */
	static void waitForOutput(int mark, String text) throws InterruptedException {
		// Searching from the mark ignores what was printed before it: take output().length()
		// before the step.
		waitFor(() -> output().indexOf(text, mark) >= 0);
	}

	/** What the stand-ins printed since the run began. */
	public static String output() {
		synchronized (OUTPUT) {
			return OUTPUT.toString();
		}
	}

	public static final String CAM_UID = "GOO-TEST-0001";
	public static final int CAM_PORT = 18101;
	/** A device the P2P server knows, whose stand-in does not run unless a test starts it. */
	static final String STOPPED_UID = "GOO-TEST-0002";
	static final int STOPPED_PORT = 18103;
	static final int IP_CAM_PORT = 18102;
	private static final StringBuilder OUTPUT = new StringBuilder();
	private static Process device;
	private static Process addressLookup;

	/** Waits on the main looper, in real time, until the condition holds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Gives up after 10 s of wall time.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// The real sleep lets sockets and other processes progress; idleFor advances the
			// looper clock by the same amount.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/**
	 * Ends what MainActivity's first focus started, and lets the app's stream threads finish what
	 * the test's last steps handed them (closing sockets): Robolectric drops what is still queued.
	 */
	static void end() throws InterruptedException {
		UpdataStatus.close(true);
		for (String name : new String[] { "EyeSourceTrans", "EyeNetMgr" })
			for (Thread thread : Thread.getAllStackTraces().keySet())
				if (thread instanceof HandlerThread && thread.getName().equals(name)) {
					CountDownLatch done = new CountDownLatch(1);
					// A looper runs tasks in order, so once this one runs, everything posted
					// before it has run; 5 s at most.
					new Handler(((HandlerThread) thread).getLooper()).post(done::countDown);
					assertTrue(done.await(5, TimeUnit.SECONDS));
				}
	}

	static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		// Touches the centre of the view.
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up comes 50 ms after the down, short enough to count as a tap, not a long press.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
