/*
 * Searches the network for devices and lists them in a dialog; picking a row opens SydeFenAdd in
 * add-by-UID mode with that row's UID. A background thread sends one search request to
 * GooHost.SEARCH_IP and SEARCH_PORT, listens for three seconds and sends the request again after
 * each half second without an answer. Each reply is parsed into a UID and an "addr:port" text and
 * posted to the main thread. There found keeps the first answer per UID and the rows are rebuilt,
 * so found and the adapter change only on the main thread.
 */
package com.pritevo.anycam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.sydefen.comm.GooHost;
import com.sydefen.comm.SydeFenPack;
import com.video.h264.GlobalUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;

import syririo.device.EyeDeviceManager;

/**
 * The LAN search: a dialog listing the devices that answer, searched the way UpdataStatus does;
 * picking one opens SydeFenAdd to add it by its UID.
 */
class AddDeviceDialog {
	/**
	 * Total listening time in milliseconds; with the 500 ms receive timeout, a silent network gets
	 * about six resends.
	 */
	private static final int SEARCH_TIME = 3000;
	/**
	 * Posts each reply to the main thread, because the adapter must only be changed there.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** UID and address of each device that answered, in the order they answered. */
	private final ArrayList<String[]> found = new ArrayList<String[]>();
	private Activity activity;
	private ArrayAdapter<String> adapter;

	void WlanSearchDevices(Activity activity) {
		this.activity = activity;
		adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
		new AlertDialog.Builder(activity).setTitle(R.string.search_title)
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The index which matches found's index, because notifyDataSetChanged adds
						// the rows in found's order.
						Intent intent = new Intent(AddDeviceDialog.this.activity, SydeFenAdd.class);
						intent.putExtra("comefrom", 0);
						intent.putExtra("gengxin", false);
						// Mode 1 makes SydeFenAdd show the UID field and fill it from "uid".
						intent.putExtra("addMode", 1);
						intent.putExtra("uid", found.get(which)[0]);
						AddDeviceDialog.this.activity.startActivity(intent);
					}
				}).setNegativeButton(R.string.IDS_Btn_Quit, null).show();
		// The socket calls block for up to three seconds, so the search runs off the main thread.
		new Thread() {
			@Override
			public void run() {
				search();
			}
		}.start();
	}

	/** Rebuilds the rows, marking the devices already stored. */
	void notifyDataSetChanged() {
		// Until WlanSearchDevices has built the adapter, refresh calls do nothing.
		if (adapter == null)
			return;
		EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
		adapter.clear();
		for (String[] device : found)
			adapter.add(device[0] + "  " + device[1]
					+ (deviceMgr.findByUID(device[0]) ? activity.getString(R.string.search_added) : ""));
		adapter.notifyDataSetChanged();
	}

	/**
	 * Devices may answer the repeated requests more than once; only the first address for each UID
	 * is kept.
	 */
	private void found(String uid, String address) {
		for (String[] device : found)
			if (device[0].equals(uid))
				return;
		found.add(new String[] { uid, address });
		notifyDataSetChanged();
	}

	private void search() {
		// The lock is held for the whole search and released in finally, even when the search
		// fails.
		GlobalUtil.lockAcquire();
		DatagramSocket socket = null;
		try {
			byte[] request = SydeFenPack.GooSearchDeviceRequest("0");
			DatagramPacket dp = new DatagramPacket(request, request.length,
					InetAddress.getByName(GooHost.SEARCH_IP), GooHost.SEARCH_PORT);
			socket = new DatagramSocket();
			// The 500 ms timeout returns control to the loop, so it can check the end time and
			// resend.
			socket.setSoTimeout(500);
			socket.send(dp);
			byte[] data = new byte[1024];
			long end = System.currentTimeMillis() + SEARCH_TIME;
			while (System.currentTimeMillis() < end) {
				// A new packet each pass, because receive shrinks a packet's length to the last
				// datagram and would cut the next one short.
				DatagramPacket packet = new DatagramPacket(data, data.length);
				try {
					socket.receive(packet);
				} catch (SocketTimeoutException e) {
					socket.send(dp);
					continue;
				}
				// The buffer is trimmed to the received length; anlyData returns null for anything
				// that is not a search response, and that is skipped.
				byte[] recvData = SydeFenPack.anlyData(Arrays.copyOf(data, packet.getLength()), SydeFenPack.SEARCH_RESPONSE);
				if (recvData == null)
					continue;
				SydeFenPack._GooSearchDeviceResponse cmd = SydeFenPack._GooSearchDeviceResponse.deserialize(recvData, 0);
				final String uid = SydeFenPack.text(cmd.deviceId);
				final String address = SydeFenPack.text(cmd.addr) + ":" + cmd.bindport;
				handler.post(new Runnable() {
					@Override
					public void run() {
						found(uid, address);
					}
				});
			}
		} catch (IOException e) {
			// An I/O failure ends the search early; rows already found stay in the dialog.
			Log.e("AddDeviceDialog", "LAN search: " + e);
		} finally {
			if (socket != null)
				socket.close();
			GlobalUtil.lockRelease();
		}
	}
}
