/*
 * Drives the control tabs and buttons of a playing pane in MainActivity under Robolectric, and
 * checks each effect in the text from AppHost.output(), in files under external storage, in the
 * audio written to AudioTrack, or in toasts. setUp stores Door by UID and Garage by address,
 * starts a new process and the main activity, then plays Door's channel 1 so that door is the
 * focused pane. tearDown stops every pane before ending the host and wiping the install. Most
 * tests first take output().length() as a mark and pass it to each waitForOutput, so a wait is
 * tied to text written after that point.
 */
package com.pritevo.anycam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sydefen.comm.EyeSourceMgr;
import com.video.h264.EyeVideoView;
import com.view.AllViewSet;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import syririo.mp4.Mp4Manager;

/** The controls of a playing pane, each seen at the device stand-in or in storage. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
	/**
	 * Controller of the main activity started in setUp; tearDown reaches the view set through it
	 * to stop playback.
	 */
	private ActivityController<MainActivity> main;
	/**
	 * Door's pane, playing and focused after setUp; the tests read its recording, audio and talk
	 * state from it.
	 */
	private EyeVideoView door;

	@Before
	public void setUp() throws Exception {
		AppHost.standIns();
		AppHost.freshInstall();
		AppHost.prepare();
		AppHost.store("Door", AppHost.CAM_UID, "", 0, "admin");
		AppHost.store("Garage", "", "127.0.0.1", AppHost.IP_CAM_PORT, "admin");
		// Both devices are stored before the new process and the main start, so the panel lists
		// Door at row 0 and Garage at row 1, which play(0) and play(1) rely on.
		AppHost.newProcess();
		main = AppHost.startMain();
		door = play(0);
	}

	@After
	public void tearDown() throws Exception {
		((AllViewSet) main.get().findViewById(R.id.view_set)).stopPlay();
		AppHost.end();
		AppHost.freshInstall();
	}

	/** Channel 1 of the panel's device at this row, playing in the pane it got, which then has the focus. */
	private EyeVideoView play(int device) throws Exception {
		ViewGroup devices = main.get().findViewById(R.id.frameshow_ptz_layout_devices);
		devices.getChildAt(device).findViewById(R.id.frameshow_ptz_layout_device_ck).performClick();
		ViewGroup channels = main.get().findViewById(R.id.frameshow_ptz_layout_channels);
		channels.getChildAt(0).findViewById(R.id.frameshow_ptz_layout_channel_ck).performClick();
		ViewGroup panes = main.get().findViewById(R.id.view_set);
		// Only the two devices stored in setUp are mapped; any index other than 0 is taken to mean
		// Garage.
		String name = device == 0 ? "Door" : "Garage";
		EyeVideoView pane = null;
		// Every pane is searched for the one whose ident carries that record name, because the
		// pane a channel lands in is not fixed. The last match wins, and pane stays null if no
		// pane plays it.
		for (int i = 0; i < panes.getChildCount(); i++) {
			EyeVideoView each = (EyeVideoView) panes.getChildAt(i);
			if (each.getIndet() != null && each.getIndet().getRecordName().equals(name))
				pane = each;
		}
		// An effectively final copy for the lambda, because pane is reassigned inside the loop.
		EyeVideoView playing = pane;
		AppHost.waitFor(() -> playing.getBitmap() != null);
		// A down and an up at (5, 5) make a tap inside the pane. That tap moves the focus that the
		// control tabs act on.
		touch(pane, MotionEvent.ACTION_DOWN, 5, 5);
		touch(pane, MotionEvent.ACTION_UP, 5, 5);
		return pane;
	}

	private void tab(int id) {
		AppHost.tap(main.get().findViewById(id));
	}

	/**
	 * Both down time and event time are now, and meta state is 0. The event is dispatched straight
	 * to the view instead of going through AppHost.tap.
	 */
	private static void touch(View pane, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		pane.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void ptzButtonsAndDragsOnTheBigPaneTurnTheCamera() throws Exception {
		int mark = AppHost.output().length();
		// Tab 1 is toggled before the up button is tapped. The expected command carries step 4 and
		// channel 1.
		tab(R.id.cb_maintab_fliptab_tab1);
		AppHost.tap(main.get().findViewById(R.id.btn_frame_ptz_up));
		// A single tap must produce a move and then a stop, both written after the mark.
		AppHost.waitForOutput(mark, "PTZ DirectUp step 4 channel 1");
		AppHost.waitForOutput(mark, "PTZ Stop");

		mark = AppHost.output().length();
		// The drag goes from (40, 40) to (90, 45), which is 50 right and 5 down, so it is mostly
		// horizontal. The expected command is DirectLeft.
		touch(door, MotionEvent.ACTION_DOWN, 40, 40);
		touch(door, MotionEvent.ACTION_MOVE, 90, 45);
		touch(door, MotionEvent.ACTION_UP, 90, 45);
		AppHost.waitForOutput(mark, "PTZ DirectLeft");
		AppHost.waitForOutput(mark, "PTZ Stop");

		mark = AppHost.output().length(); // a finger that slides off the button
		View up = main.get().findViewById(R.id.btn_frame_ptz_up);
		touch(up, MotionEvent.ACTION_DOWN, 5, 5);
		// The finger moves to y = -300, far outside the button, before it lifts. The move must
		// still be followed by a stop.
		touch(up, MotionEvent.ACTION_MOVE, 5, -300);
		touch(up, MotionEvent.ACTION_UP, 5, -300);
		AppHost.waitForOutput(mark, "PTZ DirectUp");
		AppHost.waitForOutput(mark, "PTZ Stop");

		play(1); // the Garage pane takes the focus, the big pane is still turned
		mark = AppHost.output().length();
		touch(door, MotionEvent.ACTION_DOWN, 40, 40);
		touch(door, MotionEvent.ACTION_MOVE, 90, 45);
		touch(door, MotionEvent.ACTION_UP, 90, 45);
		// The stop must carry Door's UID as a prefix. This shows that a drag on the door pane
		// reaches Door's device even while the Garage pane holds the focus.
		AppHost.waitForOutput(mark, AppHost.CAM_UID + ": PTZ Stop");
	}

	@Test
	public void lockAsksForAPasswordUntilOneIsGiven() throws Exception {
		int mark = AppHost.output().length();
		// The first positive click is made with the password field still empty.
		AppHost.tap(main.get().findViewById(R.id.btn_frame_ptz_lock));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// An empty password gives the lock_password_null toast.
		assertEquals(main.get().getString(R.string.lock_password_null), ShadowToast.getTextOfLatestToast());
		AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
		// The password prompt must be a new dialog, not the first one shown again.
		assertNotEquals(dialog, again);
		((EditText) again.findViewById(R.id.editText3)).setText("admin");
		again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The text typed matches the last argument given to store for Door in setUp.
		AppHost.waitForOutput(mark, "lock accepted");
	}

	@Test
	public void aSnapshotIsAnImageInTheDevicesFolderAndNeedsStorage() throws Exception {
		tab(R.id.cb_maintab_fliptab_tab3);
		// Tab 3 must leave exactly one file, in a folder named after the device and its channel.
		File[] shots = new File(Environment.getExternalStorageDirectory(), "AnyCam/Door/ch1").listFiles();
		assertEquals(1, shots.length);
		// The decoded image is 176 wide, the same frame width LiveViewTest checks on a live pane.
		assertEquals(176, BitmapFactory.decodeFile(shots[0].getPath()).getWidth());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		tab(R.id.cb_maintab_fliptab_tab3);
		assertEquals(main.get().getString(R.string.nosdcard), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recordingGrowsWhileOnAndStaysAfterOff() throws Exception {
		tab(R.id.cb_maintab_fliptab_tab4);
		// Tab 4 toggles recording, and the pane must report that it is saving right away.
		assertTrue(door.isSavingVideo());
		File[] files = new File(Environment.getExternalStorageDirectory(), "AnyCam/Door/ch1").listFiles();
		assertEquals(1, files.length);
		// While recording, getFileWithoutRecording filters out the file being written, so no file
		// is left.
		assertEquals(0, Mp4Manager.getFileWithoutRecording(files).length);
		// The two waits show that the file first gets data and then keeps growing.
		AppHost.waitFor(() -> files[0].length() > 0);
		long size = files[0].length();
		AppHost.waitFor(() -> files[0].length() > size);

		tab(R.id.cb_maintab_fliptab_tab4);
		assertFalse(door.isSavingVideo());
		long done = files[0].length();
		// After recording is turned off, 300 ms with no change in size shows that writing has
		// stopped. The file then passes the filter.
		Thread.sleep(300);
		assertEquals(done, files[0].length());
		assertEquals(1, Mp4Manager.getFileWithoutRecording(files).length);
	}

	@Test
	public void listenPlaysTheDevicesSoundAndFailsOnAnIdlePane() throws Exception {
		AtomicInteger loud = new AtomicInteger();
		// Counts each written byte whose magnitude is above 10, so near-silence does not add
		// toward the 1000 the wait needs.
		ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
			for (byte b : data)
				if (Math.abs(b) > 10)
					loud.incrementAndGet();
		};
		ShadowAudioTrack.addAudioDataListener(listener);
		// The finally block removes the listener, because ShadowAudioTrack keeps listeners
		// statically and they would outlive this test.
		try {
			tab(R.id.cb_maintab_fliptab_tab5);
			assertTrue(door.getAudio());
			AppHost.waitFor(() -> loud.get() > 1000);
			tab(R.id.cb_maintab_fliptab_tab5);
			assertFalse(door.getAudio());
		} finally {
			ShadowAudioTrack.removeAudioDataListener(listener);
		}

		// Pane 1 plays nothing. After it takes the focus by a tap, the listen tab must fail with
		// audio_fail.
		EyeVideoView idle = (EyeVideoView) ((ViewGroup) main.get().findViewById(R.id.view_set)).getChildAt(1);
		touch(idle, MotionEvent.ACTION_DOWN, 5, 5);
		touch(idle, MotionEvent.ACTION_UP, 5, 5);
		tab(R.id.cb_maintab_fliptab_tab5);
		assertEquals(main.get().getString(R.string.audio_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void talkSendsTheMicrophoneUntilOffAndARefusalSaysSo() throws Exception {
		int mark = AppHost.output().length();
		tab(R.id.cb_maintab_fliptab_tab6);
		AppHost.waitForOutput(mark, "talk start");
		AppHost.waitForOutput(mark, "talk audio arriving");
		// getTalk is polled rather than asserted at once, because it turns true only some time
		// after the talk starts.
		AppHost.waitFor(door::getTalk);
		tab(R.id.cb_maintab_fliptab_tab6);
		AppHost.waitForOutput(mark, "talk end");
		assertFalse(door.getTalk());

		// Garage, reached by address, answers talk with a refusal. The toast is polled, and
		// Garage's pane must not be left talking.
		EyeVideoView garage = play(1);
		mark = AppHost.output().length();
		tab(R.id.cb_maintab_fliptab_tab6);
		AppHost.waitForOutput(mark, "talk refused");
		AppHost.waitFor(() -> main.get().getString(R.string.talk_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(garage.getTalk());
	}

	@Test
	public void channelCallsReachTheDevice() throws Exception {
		int mark = AppHost.output().length();
		// The source manager is called directly on door's ident. Indexes passed in are zero-based
		// and reported one-based: byte 1 is switch to channel 2, and the group [1] to [2] is
		// reported as [2] to [3].
		EyeSourceMgr sources = EyeSourceMgr.getInstance();
		sources.requestChanSwitch(door.getIndet(), door, (byte) 1);
		AppHost.waitForOutput(mark, "switch to channel 2");
		sources.requestChanGroupSwitch(door.getIndet(), door, new byte[] { 1 }, new byte[] { 2 });
		AppHost.waitForOutput(mark, "switch channel group [2] to [3]");
		// Adding stream 3 while 2 is passed gives the reported add [4] with streaming [2, 4].
		sources.requestAddChannelStream(door.getIndet(), door, new byte[] { 3 }, (byte) 2);
		AppHost.waitForOutput(mark, "add channel stream [4], streaming [2, 4]");
		// Stopping index 3 is reported as stream 4.
		sources.requestStopChannelStream(door.getIndet(), door, (byte) 3, (byte) 3);
		AppHost.waitForOutput(mark, "stop channel stream 4");
	}
}
