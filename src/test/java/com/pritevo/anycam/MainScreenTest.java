/*
 * Robolectric tests of MainActivity: each test starts the main screen through AppHost.startMain
 * and checks one behaviour (the stored device list, software settings, the exit dialog, crash
 * restart, landscape layout), and tearDown calls AppHost.end after every test. Tests that need
 * stored devices call freshInstall, prepare, store and newProcess in that order before starting
 * the screen.
 */
package com.pritevo.anycam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.gooclinet.adapter.SoftSettingDB;
import com.video.h264.GlobalUtil;

import java.security.Permission;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;


/** Start, software settings, exit, crash recovery and rotation. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@After
	public void tearDown() throws Exception {
		// Runs after every test, failed ones included.
		AppHost.end();
	}

	@Test
	public void startShowsTheStoredDevicesInThePanel() throws Exception {
		AppHost.freshInstall();
		AppHost.prepare();
		assertTrue(AppHost.store("Porch", "", "127.0.0.1", 8000, ""));
		AppHost.newProcess();
		try {
			MainActivity main = AppHost.startMain().get();
			// The store must be bound to the application object, not to the activity.
			assertSame(RuntimeEnvironment.getApplication(), AppHost.storeContext());
			ViewGroup devices = main.findViewById(R.id.frameshow_ptz_layout_devices);
			assertEquals(1, devices.getChildCount());
			// One stored device gives exactly one row, and that row shows its name.
			assertEquals("Porch", ((TextView) devices.getChildAt(0).findViewById(R.id.frameshow_ptz_layout_device_tv)).getText());
		} finally {
			// In finally, so the stored device does not reach later tests even when an assertion
			// fails.
			AppHost.freshInstall();
		}
	}

	@Test
	public void softwareSettingsAreKeptAndAppliedOnReturn() {
		ActivityController<MainActivity> main = AppHost.startMain();
		AppHost.tap(main.get().findViewById(R.id.cb_maintab_fliptab_tab8));
		// The tab's intent is recorded rather than run, so the settings screen is built from it
		// below.
		Intent next = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(SoftSetting.class.getName(), next.getComponent().getClassName());

		// Main loses focus and pauses first, as when another activity covers it.
		main.windowFocusChanged(false).pause();
		ActivityController<SoftSetting> settings = Robolectric.buildActivity(SoftSetting.class, next).setup();
		((Spinner) settings.get().findViewById(R.id.spinner1)).setSelection(0); // one pane
		((Spinner) settings.get().findViewById(R.id.spinner2)).setSelection(1); // fill the pane
		// Runs what the selections posted, so their handlers store the choices before settings is
		// destroyed.
		shadowOf(Looper.getMainLooper()).idle();
		settings.pause().stop().destroy();
		AppHost.focus(main.resume());

		// Reads the stored flags back from the database: after the two choices, index 0 must be
		// set and index 4 clear.
		boolean[] kept = SoftSettingDB.getParam_System(main.get());
		assertTrue(kept[0]);
		assertFalse(kept[4]);
		ViewGroup panes = main.get().findViewById(R.id.view_set);
		int shown = 0;
		for (int i = 0; i < panes.getChildCount(); i++)
			shown += panes.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		// Counts the visible children of view_set; the one-pane choice must leave exactly one.
		assertEquals(1, shown);
	}

	@Test
	public void backAsksAndOkEndsTheApp() {
		ActivityController<MainActivity> main = AppHost.startMain();
		// True means the back key was consumed and the exit dialog shown instead of the default
		// back handling.
		assertTrue(main.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(main.get().getString(R.string.IDS_Out), shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The OK click's work is posted, so the looper must run before the kill is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		AlarmListener.ViewAlarm(); // exitApp took MainActivity off the alarm listeners
		// The app ends by killing its process, not by finishing the activity.
		assertFalse(main.get().isFinishing());
	}

	@Test
	public void anUncaughtExceptionStartsTheMainScreenAgain() {
		ActivityController<MainActivity> main = AppHost.startMain();
		// Read after startMain, so this is the handler in place once the main screen has started.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		SecurityManager previous = System.getSecurityManager();
		// Permits everything except exit: System.exit throws instead of stopping the test JVM, and
		// its status is checked below.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			handler.uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
		} catch (SecurityException exit) {
			// The handler exits with status 1.
			assertEquals("exit 1", exit.getMessage());
		} finally {
			// Restored in finally so later tests run without this manager.
			System.setSecurityManager(previous);
		}
		Intent again = shadowOf(main.get()).getNextStartedActivity();
		assertNotNull(again);
		assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
		// The -1 default makes a missing comefrom extra fail the check.
		assertEquals(GlobalUtil.fromError, again.getIntExtra("comefrom", -1));
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void landscapeHidesThePanelsAndLaysTheGridOutSideways() {
		ActivityController<MainActivity> main = AppHost.startMain();
		// Switches the resources to landscape and hands the new configuration to the running
		// activity; idle then runs the posted layout work.
		RuntimeEnvironment.setQualifiers("+land");
		main.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, main.get().findViewById(R.id.midle).getVisibility());
		assertEquals(View.GONE, main.get().findViewById(R.id.maintab_fliptab_padui_style2).getVisibility());
		ViewGroup panes = main.get().findViewById(R.id.view_set);
		View big = panes.getChildAt(0);
		// The first pane takes three quarters of the width at full height: with a 800-pixel-wide
		// view_set it is 600 wide.
		assertEquals(panes.getWidth() * 3 / 4, big.getWidth());
		assertEquals(panes.getHeight(), big.getHeight());
		// Moving the container 40 pixels down must not move the pane, since a child's top and
		// bottom are relative to its parent.
		panes.layout(0, 40, panes.getWidth(), 40 + panes.getHeight()); // placed below a bar
		assertEquals(0, big.getTop());
		assertEquals(panes.getHeight(), big.getBottom());
	}
}
