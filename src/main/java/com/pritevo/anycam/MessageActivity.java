/*
 * Alarm screen that plays a looping sound and works through a static queue of AlarmMessage
 * objects, showing the text of the queue's head. addMessage appends to the same queue from
 * outside, so alarms arriving while the screen is open wait behind the one shown. The "see" button
 * takes the head and opens MainActivity on its record and channel; the "cancel" button drops the
 * head. Either button closes the screen once the queue is empty, and the back key is swallowed.
 */
package com.pritevo.anycam;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gooclinet.adapter.AlarmMessage;

import java.util.LinkedList;

public class MessageActivity extends Activity {
	MediaPlayer alarmAudio;
	/**
	 * True from onCreate until onDestroy of this screen.
	 */
	public static boolean showMessage = false;
	private static MessageActivity mInstance = null;
	/**
	 * Static, so queued alarms outlive any one screen instance.
	 */
	private static LinkedList<AlarmMessage> alarList = new LinkedList<AlarmMessage>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);
		showMessage = true;
		alarmAudio = MediaPlayer.create(MessageActivity.this, R.raw.alarm);
		alarmAudio.setLooping(true);
		alarmAudio.start();

		// Assumes the "alarmMessage" extra is present; a missing one queues null, which throws
		// once shown. A recreated screen has queued its alarm already; the queue's head is shown.
		AlarmMessage alarm = (AlarmMessage) getIntent().getSerializableExtra("alarmMessage");
		if (savedInstanceState == null)
			alarList.add(alarm);
		String alarminfo = alarList.getFirst().alarminfo();
		final TextView JBInfo = (TextView) findViewById(R.id.JBInfo2);
		JBInfo.setText(alarminfo);

		Button seeAlarmButton = (Button) findViewById(R.id.seeJB);
		seeAlarmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlarmMessage current = null;
				// On an empty queue removeFirst throws and the tap is ignored.
				try {
					current = alarList.removeFirst();
				} catch (Exception e) {
					return;
				}
				AlarmListener.ViewAlarm();
				Intent intent = new Intent(MessageActivity.this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Here "comefrom" is the string "alarm", unlike the int codes other screens pass.
				intent.putExtra("comefrom", "alarm");
				intent.putExtra("recordName", current.recordName());
				intent.putExtra("channel", current.channelId());
				startActivity(intent);
				// The last alarm stops the sound and closes the screen; otherwise the next head's
				// text replaces the shown one.
				if (alarList == null || alarList.size() == 0) {
					alarmAudio.release();
					alarmAudio = null;
					finish();
				} else
					JBInfo.setText(alarList.getFirst().alarminfo());
			}
		});

		Button caneJBButton = (Button) findViewById(R.id.caneJB);
		caneJBButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					alarList.removeFirst();
				} catch (Exception e) {
				}
				// A second tap while the screen closes finds the player released already.
				if (alarList == null || alarList.size() == 0) {
					if (alarmAudio != null)
						alarmAudio.release();
					alarmAudio = null;
					finish();
				} else
					JBInfo.setText(alarList.getFirst().alarminfo());
			}
		});
	}

	/**
	 * Lazily builds one instance with new and caches it; onCreate does not set mInstance.
	 */
	public static MessageActivity getInstance() {
		if (mInstance != null)
			return mInstance;
		else {
			mInstance = new MessageActivity();
			return mInstance;
		}
	}

	/**
	 * A null alarm is ignored, and a null queue is recreated before appending.
	 */
	public static void addMessage(AlarmMessage alarm) {
		if (alarm == null)
			return;
		if (alarList == null) {
			alarList = new LinkedList<AlarmMessage>();
		}
		alarList.add(alarm);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so the alarm can only be dismissed with the two buttons.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (alarmAudio != null) {
			alarmAudio.release();
			alarmAudio = null;
		}
		showMessage = false;
	}
}
