/*
 * Lists the recordings one device holds and plays the picked one in RecordPlay. A background
 * thread opens an EyeSocket in whichever mode connects first, logs in for a VOD stream, asks for
 * every channel's recordings up to now, and reads TLV records until an end marker. The result goes
 * to show on the UI thread. show adds to clips and rows in the same order, so a clicked position
 * indexes both in play.
 */
package com.pritevo.anycam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gooclinet.adapter.RecordFile;
import com.sydefen.comm.EyeSocket;
import com.video.h264.EyeProtocolParser;
import com.video.h264.OWSP_StreamDataType;
import com.video.h264.OWSP_StreamType;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import syririo.device.EyeDeviceInfo;
import syririo.device.EyeDeviceManager;

/**
 * The recordings kept on one device ("current"): asks the device for them and lists them; picking
 * one plays it in RecordPlay.
 */
public class SearchPage extends Activity {
	/**
	 * Channel value sent to ask for recordings of every channel.
	 */
	private static final int EVERY_CHANNEL = 0xff;
	private final ArrayList<RCFG_REPLAY_RSP_t> clips = new ArrayList<RCFG_REPLAY_RSP_t>();
	private final ArrayList<String> rows = new ArrayList<String>();
	private String current;
	private TextView message;
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchpage);
		// The intent must carry extras with "current", the stored device's name.
		current = getIntent().getExtras().getString("current");
		message = (TextView) findViewById(R.id.search_message);
		message.setText(getString(R.string.search_asking, current));
		ListView list = (ListView) findViewById(R.id.search_list);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				play(position);
			}
		});
		// Looked up on the main thread; an unknown name gives null, which skips the search and
		// shows the no-answer text.
		final EyeDeviceInfo device = EyeDeviceManager.getInstance().getDeviceInfo(current);
		new Thread("SearchPage") {
			@Override
			public void run() {
				final ArrayList<RCFG_REPLAY_RSP_t> found = device == null ? null : search(device);
				// Views may only be changed on the UI thread, so the result is handed there.
				runOnUiThread(new Runnable() {
					public void run() {
						show(found);
					}
				});
			}
		}.start();
	}

	/** The device's recordings, or null when it does not answer. */
	private static ArrayList<RCFG_REPLAY_RSP_t> search(EyeDeviceInfo device) {
		EyeSocket socket = new EyeSocket(device);
		try {
			// A null mode tries each connection mode in turn.
			if (!socket.connect(null))
				return null;
			send(socket, EyeProtocolParser.loginRequest(device.getUser(), device.getPassword(), 0,
					OWSP_StreamType.OWSP_STREAM_VOD, OWSP_StreamDataType.OWSP_VIDEO_DATA));
			// The time range runs from 0 to now in seconds.
			send(socket, EyeProtocolParser.searchFileRequest(EVERY_CHANNEL, 0, System.currentTimeMillis() / 1000));
			ArrayList<RCFG_REPLAY_RSP_t> found = new ArrayList<RCFG_REPLAY_RSP_t>();
			while (true) {
				// Each record is a fixed-size header followed by tlv_len value bytes, and read
				// blocks until all of them arrive.
				TLV_HEADER header = TLV_HEADER.deserialize(read(socket, TLV_HEADER.GetStructSize()), 0);
				byte[] value = read(socket, header.tlv_len);
				// A refused login is reported the same way as a silent device.
				if (header.tlv_type == EyeProtocolParser.LOGIN_ANSWER && value[0] != EyeProtocolParser.ANSWER_SUCCESS)
					return null;
				// A search answer whose bytes 2 and 3 are both zero ends the search with what has
				// arrived.
				if (header.tlv_type == EyeProtocolParser.SEARCH_ANSWER && value[2] == 0 && value[3] == 0)
					return found;
				if (header.tlv_type == EyeProtocolParser.FILE_INFO) {
					RCFG_REPLAY_RSP_t clip = RCFG_REPLAY_RSP_t.deserialize(value, 0);
					found.add(clip);
					// moreFlag 0 marks the last file record.
					if (clip.moreFlag == 0)
						return found;
				}
			}
		} catch (IOException e) {
			// Any read or write failure, including a read timeout, becomes null.
			return null;
		} finally {
			// The socket is closed on every path, including the early returns.
			socket.close(true);
		}
	}

	private static void send(EyeSocket socket, byte[] data) throws IOException {
		// A false return from write becomes an IOException, so search has one failure path.
		if (!socket.write(data, 0, data.length, true))
			throw new IOException("not sent");
	}

	private static byte[] read(EyeSocket socket, int length) throws IOException {
		byte[] data = new byte[length];
		// A read may return fewer bytes than asked: for 8 bytes, reads of 5 and then 3 finish the
		// loop, while a result of 0 or -1 throws.
		for (int done = 0, count; done < length; done += count)
			if ((count = socket.read(data, done, length - done)) <= 0)
				throw new IOException("no answer");
		return data;
	}

	private void show(ArrayList<RCFG_REPLAY_RSP_t> found) {
		if (found == null) {
			message.setText(getString(R.string.search_no_answer, current));
			return;
		}
		// Shows the none text for an empty list, otherwise just the device name.
		message.setText(found.isEmpty() ? getString(R.string.search_none, current) : current);
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss", Locale.US);
		for (RCFG_REPLAY_RSP_t clip : found) {
			clips.add(clip);
			// Channels are shown starting from 1; the start gets a full date and the stop only a
			// time.
			rows.add(getString(R.string.search_row, clip.chn_index + 1, day.format(new Date(seconds(clip.start_time) * 1000)),
					time.format(new Date(seconds(clip.stop_time) * 1000)),
					getString(clip.eventType == 1 ? R.string.search_alarm : R.string.search_timed)));
		}
		adapter.notifyDataSetChanged();
	}

	private static long seconds(int time) {
		// Treats the int as unsigned 32 bits: -1 becomes 4294967295 and 0x80000000 becomes
		// 2147483648.
		return time & 0xffffffffL;
	}

	private void play(int position) {
		RCFG_REPLAY_RSP_t clip = clips.get(position);
		RecordFile record = new RecordFile();
		// The times are widened through seconds the same way as the rows, and the row text is
		// passed as the file name.
		record.channel = clip.chn_index;
		record.startTime = seconds(clip.start_time);
		record.stopTime = seconds(clip.stop_time);
		record.eventType = clip.eventType;
		Intent intent = new Intent(this, RecordPlay.class);
		intent.putExtra("recordName", current);
		intent.putExtra("fileName", rows.get(position));
		intent.putExtra("recordFile", record);
		startActivity(intent);
	}
}
