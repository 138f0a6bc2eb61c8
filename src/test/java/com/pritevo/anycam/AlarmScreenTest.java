/*
 * Robolectric tests of MessageActivity, the alarm screen: it shows the alarm text, loops the alarm
 * sound and ignores Back. Its view button starts MainActivity for the alarming device and channel;
 * its dismiss button stops the sound and closes. Alarms queued with addMessage are shown before
 * the intent's alarm, one per dismiss, and recreating the activity does not queue the intent's
 * alarm again.
 */
package com.pritevo.anycam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.gooclinet.adapter.AlarmMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The alarm screen. */
@RunWith(RobolectricTestRunner.class)
public class AlarmScreenTest {

	/**
	 * Builds the activity from an ACTION_VIEW intent carrying an AlarmMessage under alarmMessage,
	 * after AppHost.prepare registers the alarm sound with the MediaPlayer shadow and mounts
	 * storage.
	 */
	private ActivityController<MessageActivity> show(String device, String channel) {
		AppHost.prepare();
		Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("alarmMessage",
				new AlarmMessage("Motion on " + device, device, channel));
		return Robolectric.buildActivity(MessageActivity.class, intent).setup();
	}

	@Test
	public void viewShowsTheTextLoopsTheSoundAndPlaysTheDevice() {
		MessageActivity screen = show("Gate", "2").get();
		assertEquals("Motion on Gate", ((TextView) screen.findViewById(R.id.JBInfo2)).getText().toString());
		assertTrue(screen.alarmAudio.isPlaying());
		assertTrue(screen.alarmAudio.isLooping());
		// Back is consumed, returning true, and does not start finishing the screen.
		assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(screen.isFinishing());

		screen.findViewById(R.id.seeJB).performClick();
		Intent main = shadowOf(screen).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// MainActivity gets comefrom alarm plus the device name and channel strings from the
		// AlarmMessage.
		assertEquals("alarm", main.getStringExtra("comefrom"));
		assertEquals("Gate", main.getStringExtra("recordName"));
		assertEquals("2", main.getStringExtra("channel"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void dismissClosesTheScreenAndStopsTheSound() {
		MessageActivity screen = show("Yard", "1").get();
		screen.findViewById(R.id.caneJB).performClick();
		assertTrue(screen.isFinishing());
		// Dismissing drops the player reference and starts no activity.
		assertEquals(null, screen.alarmAudio);
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
		screen.findViewById(R.id.caneJB).performClick(); // a second tap while it closes
	}

	@Test
	public void queuedAlarmsShowInTurnAndARecreatedScreenQueuesNoCopy() {
		MessageActivity.addMessage(new AlarmMessage("Smoke in Hall", "Hall", "0"));
		// recreate rebuilds the activity from the same intent; only one copy of the Gate alarm may
		// then be queued behind Hall, or a third dismiss would be needed.
		MessageActivity screen = show("Gate", "2").recreate().get();
		TextView text = screen.findViewById(R.id.JBInfo2);
		// The alarm queued earlier is shown first.
		assertEquals("Smoke in Hall", text.getText().toString());
		screen.findViewById(R.id.caneJB).performClick();
		assertEquals("Motion on Gate", text.getText().toString());
		screen.findViewById(R.id.caneJB).performClick();
		assertTrue(screen.isFinishing());
	}
}
