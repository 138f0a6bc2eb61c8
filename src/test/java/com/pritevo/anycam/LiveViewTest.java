/*
 * Plays device channels in MainActivity's panes under Robolectric for five cases: a device by UID,
 * one by address, one whose password is refused, one that never answers, and a start through
 * LoadingActivity_forward with forwarding only. setUp stores the four devices in panel order and
 * starts a new process but not the activity. Each test then calls startMain itself, or, in the
 * forwarding case, builds MainActivity from the loading screen's intent. tearDown clears the
 * static GlobalUtil.ONLYFORWARDING, which the forwarding test leaves set, then stops every pane.
 */
package com.pritevo.anycam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sydefen.comm.SydeFenPack;
import com.video.h264.EyeVideoView;
import com.video.h264.GlobalUtil;
import com.view.AllViewSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;

import syririo.device.EyeDeviceManager;
import view.ui.ptz.frameshow_ptz.FrameShowPTZ;

/** A device's channel plays in a pane, through every connection mode. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() throws Exception {
		AppHost.standIns();
		AppHost.freshInstall();
		AppHost.prepare();
		AppHost.store("Door", AppHost.CAM_UID, "", 0, "admin");
		AppHost.store("Garage", "", "127.0.0.1", AppHost.IP_CAM_PORT, "admin");
		// Wrong differs from Garage only in its password, so its login is refused.
		AppHost.store("Wrong", "", "127.0.0.1", AppHost.IP_CAM_PORT, "nimda");
		AppHost.store("Gone", "GOO-NOT-RUNNING", "", 0, "admin");
		AppHost.newProcess();
	}

	@After
	public void tearDown() throws Exception {
		GlobalUtil.ONLYFORWARDING = false;
		((AllViewSet) main.get().findViewById(R.id.view_set)).stopPlay();
		AppHost.end();
		AppHost.freshInstall();
	}

	/** Taps the device's row in the panel, then the channel's row. */
	private void tapChannel(int device, int channel) {
		ViewGroup devices = main.get().findViewById(R.id.frameshow_ptz_layout_devices);
		devices.getChildAt(device).findViewById(R.id.frameshow_ptz_layout_device_ck).performClick();
		ViewGroup channels = main.get().findViewById(R.id.frameshow_ptz_layout_channels);
		channels.getChildAt(channel).findViewById(R.id.frameshow_ptz_layout_channel_ck).performClick();
	}

	/**
	 * A pane is found by its child position, and a drag can change which pane sits at a position.
	 */
	private EyeVideoView pane(int index) {
		return (EyeVideoView) ((ViewGroup) main.get().findViewById(R.id.view_set)).getChildAt(index);
	}

	private int channelRows() {
		ViewGroup channels = main.get().findViewById(R.id.frameshow_ptz_layout_channels);
		int shown = 0;
		for (int i = 0; i < channels.getChildCount(); i++)
			shown += channels.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		return shown;
	}

	@Test
	public void aChannelPlaysInAPaneAndTappingItAgainStopsIt() throws Exception {
		main = AppHost.startMain();
		tapChannel(0, 0);
		EyeVideoView pane = pane(0);
		AppHost.waitFor(() -> pane.getBitmap() != null);
		assertEquals(176, pane.getBitmap().getWidth());
		assertEquals("Door", pane.getIndet().getRecordName());
		// The channel rows grow to 4 once the device has reported its channel count.
		AppHost.waitFor(() -> channelRows() == 4);
		assertEquals(4, EyeDeviceManager.getInstance().getDeviceInfo("Door").getChanTotal());
		assertTrue(AppHost.output().contains("login admin channel 1 video+audio accepted"));

		// Tapping the same channel again stops the pane and clears its ident.
		tapChannel(0, 0);
		assertNull(pane.getIndet());
		assertFalse(pane.isRunning());
		assertTrue(((AllViewSet) main.get().findViewById(R.id.view_set)).updateRecord("Door"));

		FrameShowPTZ panel = main.get().findViewById(R.id.midle);
		// Refreshing the panel with Garage, -1 and an empty list makes Garage the selected device.
		panel.refreshFrameShowPTZ(EyeDeviceManager.getInstance().getDeviceInfo("Garage"), -1, new ArrayList<>());
		assertEquals("Garage", panel.getSelectDevice().getDeviceName());
	}

	@Test
	public void twoDevicesPlayInTwoPanesAndASmallPaneDragsOntoTheBigOne() throws Exception {
		main = AppHost.startMain();
		tapChannel(0, 0);
		tapChannel(1, 0);
		EyeVideoView door = pane(0), garage = pane(1);
		AppHost.waitFor(() -> door.getBitmap() != null && garage.getBitmap() != null);
		assertEquals("Garage", garage.getIndet().getRecordName());
		assertEquals(1, garage.getIndex());

		// Pane centres are taken as left or top plus half the width or height.
		float x = garage.getLeft() + garage.getWidth() / 2f, y = garage.getTop() + garage.getHeight() / 2f;
		float toX = door.getLeft() + door.getWidth() / 2f, toY = door.getTop() + door.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// Down, move and up, 50 ms apart, drag Garage's pane from its centre onto Door's centre.
		// Afterwards they swap indexes, Garage takes the full width of the view set, and both keep
		// running.
		garage.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		garage.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, toX, toY, 0));
		garage.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, toY, 0));
		assertEquals(0, garage.getIndex());
		assertEquals(1, door.getIndex());
		assertEquals(main.get().findViewById(R.id.view_set).getWidth(), garage.getWidth());
		assertTrue(garage.isRunning() && door.isRunning());
	}

	@Test
	public void aRefusedLoginEndsInAStoppedPane() throws Exception {
		main = AppHost.startMain();
		tapChannel(2, 0);
		EyeVideoView pane = pane(0);
		// The pane clears its ident once the login has failed.
		AppHost.waitFor(() -> pane.getIndet() == null);
		assertFalse(pane.isRunning());
		assertTrue(AppHost.output().contains("login admin channel 1 video+audio refused (2)"));
	}

	@Test
	public void aDeviceThatIsNotRunningEndsInAStoppedPane() throws Exception {
		main = AppHost.startMain();
		tapChannel(3, 0);
		EyeVideoView pane = pane(0);
		AppHost.waitFor(() -> pane.getIndet() == null);
		assertFalse(pane.isRunning());
		// The device that never answered keeps status 0.
		assertEquals(0, EyeDeviceManager.getInstance().getDeviceInfo("Gone").getStatus());
	}

	@Test
	public void theForwardingOnlyStartPlaysThroughTheServer() throws Exception {
		AppHost.prepare();
		ActivityController<LoadingActivity_forward> loading = Robolectric.buildActivity(LoadingActivity_forward.class).setup();
		// Two seconds of main-looper time let the loading screen start MainActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		main = AppHost.focus(Robolectric.buildActivity(MainActivity.class, shadowOf(loading.get()).getNextStartedActivity()).setup());
		// The loading screen is torn down once main is set up from its intent.
		loading.pause().stop().destroy();
		// The store's context must be the application, not the destroyed loading screen.
		assertSame(RuntimeEnvironment.getApplication(), AppHost.storeContext());
		assertTrue(GlobalUtil.ONLYFORWARDING);
		tapChannel(0, 0);
		EyeVideoView pane = pane(0);
		AppHost.waitFor(() -> pane.getBitmap() != null);
		// Door plays in FORWARDING_MODE, and the output shows its UID joining through the server.
		assertEquals(SydeFenPack.NetMode.FORWARDING_MODE, EyeDeviceManager.getInstance().getDeviceInfo("Door").getNetMode());
		assertTrue(AppHost.output().contains("forward to " + AppHost.CAM_UID + ": joined"));
	}
}
