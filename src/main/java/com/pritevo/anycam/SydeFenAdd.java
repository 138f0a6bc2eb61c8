/*
 * A form that adds a device (addMode 1 by UID, 2 by host and port) or edits the stored device
 * named by "current", or the one at position "item" in the full list. Editing fills the fields
 * from the device, takes the mode from whether it has a UID, and shows the delete button. save
 * runs its checks in order and shows the first failure as a toast. Otherwise it writes the device,
 * renaming it everywhere if the name changed, stores it and refreshes the list. delete refuses
 * while the device is playing.
 */
package com.pritevo.anycam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.sydefen.comm.EyeSourceMgr;

import java.util.Arrays;
import java.util.LinkedList;

import syririo.device.EyeDeviceInfo;
import syririo.device.EyeDeviceManager;
import syririo.mp4.Mp4Manager;

/**
 * Adds a device (addMode 1: by UID, 2: by IP address and port) or, given "current", edits, renames
 * or deletes a stored one. Saving an edit returns result 2 with the device's name in "current".
 */
public class SydeFenAdd extends Activity {
	private int addMode;
	/** The device being edited, null while adding. */
	private EyeDeviceInfo device;
	/** Names of the devices playing now; slots may be null. */
	private String[] playingNames;
	private EditText nameText, uidText, hostText, portText, userText, passwordText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sydefen_add);
		nameText = (EditText) findViewById(R.id.add_name);
		uidText = (EditText) findViewById(R.id.add_uid);
		hostText = (EditText) findViewById(R.id.add_host);
		portText = (EditText) findViewById(R.id.add_port);
		userText = (EditText) findViewById(R.id.add_user);
		passwordText = (EditText) findViewById(R.id.add_password);

		Intent intent = getIntent();
		// Defaults to 1; when editing it is replaced by the stored device's own mode.
		addMode = intent.getIntExtra("addMode", 1);
		// Names of the devices playing now, checked only by delete.
		playingNames = intent.getStringArrayExtra("isRuns");
		EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
		device = deviceMgr.getDeviceInfo(intent.getStringExtra("current"));
		LinkedList<EyeDeviceInfo> devices = deviceMgr.findAllAtList();
		int item = intent.getIntExtra("item", -1);
		// "item" is used only when "current" names no stored device, and only within the list's
		// bounds.
		if (device == null && item >= 0 && item < devices.size())
			device = devices.get(item);

		if (device != null) {
			// A non-empty UID means mode 1, otherwise mode 2.
			addMode = device.getUID().length() > 0 ? 1 : 2;
			nameText.setText(device.getDeviceName());
			uidText.setText(device.getUID());
			hostText.setText(device.getHost());
			portText.setText(String.valueOf(device.getPort()));
			userText.setText(device.getUser());
			passwordText.setText(device.getPassword());
			findViewById(R.id.add_delete).setVisibility(View.VISIBLE);
		} else if (intent.getStringExtra("uid") != null) {
			uidText.setText(intent.getStringExtra("uid"));
		}
		// Only the fields of the chosen mode are shown.
		uidText.setVisibility(addMode == 1 ? View.VISIBLE : View.GONE);
		hostText.setVisibility(addMode == 2 ? View.VISIBLE : View.GONE);
		portText.setVisibility(addMode == 2 ? View.VISIBLE : View.GONE);

		findViewById(R.id.add_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		findViewById(R.id.add_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delete();
			}
		});
	}

	private boolean isRunning() {
		return playingNames != null && Arrays.asList(playingNames).contains(device.getDeviceName());
	}

	private void save() {
		String name = nameText.getText().toString().trim();
		String uid = uidText.getText().toString().trim();
		String host = hostText.getText().toString().trim();
		String user = userText.getText().toString().trim();
		int port;
		try {
			// Mode 1 stores port 0; in mode 2 a port that doesn't parse becomes -1, which the
			// check below rejects.
			port = addMode == 2 ? Integer.parseInt(portText.getText().toString().trim()) : 0;
		} catch (NumberFormatException e) {
			port = -1;
		}
		EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
		String old = device == null ? null : device.getDeviceName();
		// Missing name or user, a missing UID in mode 1, or a missing host or negative port in
		// mode 2 fail first.
		if (name.length() == 0 || user.length() == 0 || (addMode == 1 && uid.length() == 0)
				|| (addMode == 2 && (host.length() == 0 || port < 0))) {
			message(R.string.add_empty);
		} else if (!name.equals(old) && deviceMgr.getDeviceInfo(name) != null) {
			message(R.string.add_name_used);
		} else if (addMode == 1 && (device == null || !uid.equals(device.getUID())) && deviceMgr.findByUID(uid)) {
			message(R.string.add_uid_used);
		} else if (addMode == 2 && deviceMgr.isSameDevice(old, name, host, port)) {
			message(R.string.add_same_device);
		} else {
			// A new device, or an edit that keeps its name, calls createDeviceInfo with the name;
			// a changed name goes through rename.
			EyeDeviceInfo info = device == null || name.equals(old) ? deviceMgr.createDeviceInfo(name) : rename(old, name);
			// The other mode's address is blanked, so the next edit derives the same mode from the
			// UID.
			info.setUID(addMode == 1 ? uid : "");
			info.setHost(addMode == 2 ? host : "");
			info.setPort(port);
			info.setUser(user);
			info.setPassword(passwordText.getText().toString());
			deviceMgr.saveStore(name);
			deviceMgr.updataDeviceList();
			// Result 2 with the possibly new name is set only when editing.
			if (device != null)
				setResult(2, new Intent().putExtra("current", name));
			finish();
		}
	}

	/** The stored device under its new name, everywhere the app keeps names. */
	private EyeDeviceInfo rename(String old, String name) {
		EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
		// Copies the old device's status and channel data; save then sets the connection fields.
		EyeDeviceInfo info = deviceMgr.createDeviceInfo(name);
		info.setChanTotal((byte) device.getChanTotal());
		info.setAlarmOpen(device.getAlarmOpen());
		info.setAlarmCount(device.getAlarmCount());
		info.setDeviceInfo(device.getDeviceInfo());
		info.setVeri(device.getVeri());
		info.setVersion(device.getVersion());
		info.setServerIndex(device.getServerIndex());
		info.setStatus(device.getStatus());
		// The old entry is removed, then the source manager and Mp4Manager move to the new name.
		deviceMgr.removeDeviceInfo(old);
		EyeSourceMgr.getInstance().changeDeviceName(old, name);
		Mp4Manager.changeDeviceName(old, name);
		return info;
	}

	private void delete() {
		// A device that is playing can't be deleted; a toast says so.
		if (isRunning()) {
			message(R.string.add_playing);
			return;
		}
		EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
		// The delete button is shown only when editing, so device is set here.
		deviceMgr.removeDeviceInfo(device.getDeviceName());
		deviceMgr.updataDeviceList();
		finish();
	}

	private void message(int text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
