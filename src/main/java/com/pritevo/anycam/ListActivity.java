/*
 * Lists the stored devices as one row each and routes taps on them to other screens. onResume
 * calls initList every time; it reloads the EyeDeviceManager store, rebuilds groupData and the
 * parallel name, chan and status arrays, and binds an ExAdapter. An empty store instead brings up
 * a dialog that offers to add a device or leave. A group tap or the row's info icon opens
 * SearchPage when comefrom is 5 and otherwise SydeFenAdd for a result, which onActivityResult
 * turns into opening MainActivity or into a reply to this screen's caller.
 */
package com.pritevo.anycam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.video.h264.GlobalUtil;

import syririo.device.EyeDeviceInfo;
import syririo.device.EyeDeviceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ListActivity extends Activity implements AdapterView.OnItemClickListener {

	ExpandableListAdapter adapter;
	ExpandableListView exList;

	/**
	 * One map per device holding its label under G_TEXT; its index is the group position, which
	 * also indexes name, chan and status.
	 */
	List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
	/**
	 * Filled with one list of channel labels per device in initList and cleared again once the
	 * adapter is bound; ExAdapter does not read it.
	 */
	List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();
	private final static String G_TEXT = "g_text";
	private final static String C_TEXT1 = "c_text1";

	AddDeviceDialog addDialog;

	/**
	 * Constant false, so initList always installs NoNeed2ShowChildListener for group clicks.
	 */
	private final static boolean isNeed2ShowChild = false;

	/**
	 * Parallel arrays indexed by group position, rebuilt only when the store holds devices.
	 */
	int[] chan;
	String[] name;
	int[] status;
	Button addButton;
	Button homeBackButton;

	private int item = 0;
	String current = null;
	int channel;
	/**
	 * Launch-origin code taken from the "comefrom" extra: 5 hides the add button and sends taps to
	 * SearchPage, and GlobalUtil.fromLoad suppresses channel rows and the info icon's listener.
	 */
	int comefrom = 0;
	public static String shareFile = "sharefile";
	public SharedPreferences settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		setContentView(R.layout.list);
	}

	/**
	 * Opens SearchPage with the name of the device at the given group position under "current".
	 */
	private void readRecord(int item) {
		Intent intent = new Intent(this, SearchPage.class);
		Bundle b = new Bundle();
		b.putString("current", name[item]);
		intent.putExtras(b);
		this.startActivity(intent);
	}

	/**
	 * Opens SydeFenAdd with request code 1, passing the position, the device name, comefrom and
	 * this screen's own "isRuns" array unchanged; the reply arrives in onActivityResult.
	 */
	private void readDeviceInfo(int item) {
		Intent intent = new Intent(ListActivity.this, SydeFenAdd.class);
		intent.putExtra("item", item);
		intent.putExtra("current", name[item]);
		intent.putExtra("comefrom", comefrom);
		String[] runDevice = getIntent().getStringArrayExtra("isRuns");
		intent.putExtra("isRuns", runDevice);
		startActivityForResult(intent, 1);
	}

	/**
	 * Wires the two buttons, then rebuilds the device rows from the store; it runs on every
	 * resume, so all state it fills is reset first.
	 */
	private void initList() {
		comefrom = getIntent().getIntExtra("comefrom", 0);
		addButton = (Button) findViewById(R.id.addButton);
		if (comefrom == 5) {
			addButton.setVisibility(View.GONE);
		} else {
			addButton.setVisibility(View.VISIBLE);
			addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Settings();
				}
			});
		}

		homeBackButton = (Button) findViewById(R.id.home_back);
		homeBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		comefrom = getIntent().getIntExtra("comefrom", 0);

		// Without clearing, each resume would append a second copy of every device row.
		groupData.clear();
		childData.clear();

		EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
		assert (deviceMgr.isLoaded());
		// Reloading on each build lets devices added or edited in SydeFenAdd appear when this
		// screen comes back.
		deviceMgr.loadStoreAll();

		LinkedList<EyeDeviceInfo> devices = deviceMgr.findAllAtList();

		// The adapter is still bound over the cleared groupData so the list shows no stale rows;
		// the dialog cannot be cancelled, forcing a choice between adding a device and leaving.
		if (devices == null || devices.isEmpty()) {
			adapter = new ExAdapter(ListActivity.this);
			exList = (ExpandableListView) findViewById(R.id.lvDynamic);
			exList.setAdapter(adapter);

			new AlertDialog.Builder(ListActivity.this)
					.setTitle(getResources().getText(R.string.shebeikong))
					.setPositiveButton(getResources().getText(R.string.tianjia), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Settings();

						}

					})
					.setNegativeButton(getResources().getText(R.string.tuichu), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();

						}
					}).show().setCancelable(false);

		} else {

			name = new String[devices.size()];
			chan = new int[devices.size()];
			status = new int[devices.size()];

			// Each device yields its name, channel total and status at index i, plus one group map
			// and one child list at the same index.
			for (int i = 0; i < name.length; i++) {
				name[i] = devices.get(i).getDeviceName();
				chan[i] = devices.get(i).getChanTotal();
				String ip = devices.get(i).getHost();
				status[i] = devices.get(i).getStatus();

				Map<String, String> curGroupMap = new HashMap<String, String>();
				groupData.add(curGroupMap);
				String uid = devices.get(i).getUID();
				// The group label is "name[uid]", or "name[host]" when the uid is null or empty;
				// getGroupView splits on the last '[' and ']' to recover both parts, so a name
				// may contain brackets.
				if (uid != null && uid.length() > 0)
					curGroupMap.put(G_TEXT, name[i] + "[" + uid + "]");
				else
					curGroupMap.put(G_TEXT, name[i] + "[" + ip + "]");

				List<Map<String, String>> children = new ArrayList<Map<String, String>>();
				// For a device with 3 channels this builds labels ending in 1, 2 and 3 after the
				// channel prefix string; none are built when the screen came from loading.
				if (comefrom != GlobalUtil.fromLoad) {
					for (int j = 0; j < chan[i]; j++) {
						Map<String, String> curChildMap = new HashMap<String, String>();
						children.add(curChildMap);
						curChildMap.put(C_TEXT1, getResources().getString(R.string.tongdao) + (j + 1));
					}
				}
				childData.add(children);

			}
			adapter = new ExAdapter(ListActivity.this);
			exList = (ExpandableListView) findViewById(R.id.lvDynamic);
			exList.setAdapter(adapter);

			// Groups report no children, so the expand indicator and dividers are removed.
			exList.setGroupIndicator(null);
			exList.setDivider(null);
			exList.setOnChildClickListener(new OKListener());
			if (!isNeed2ShowChild) {
				exList.setOnGroupClickListener(new NoNeed2ShowChildListener());
			}

			childData.clear();

		}

	}

	/**
	 * Records the position and the tapped string from an ArrayAdapter, and opens the options menu
	 * when comefrom is 0, 1 or 3.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		this.item = position;

		ArrayAdapter<String> array = (ArrayAdapter<String>) parent.getAdapter();
		current = array.getItem(position);

		if (comefrom == 0) {
			openOptionsMenu();
		} else if (comefrom == 1) {
			openOptionsMenu();

		} else if (comefrom == 3) {
			openOptionsMenu();

		}

	}

	/**
	 * Entry point of the add buttons; it only shows the add-type chooser.
	 */
	private void Settings() {
		addDevice();
	}

	/**
	 * Choice 0 and choice 1 open SydeFenAdd with addMode 1 and 2; choice 2 runs a WLAN search that
	 * relies on the shared multicast lock, created here if it does not exist yet.
	 */
	private void addDevice() {
		new AlertDialog.Builder(this).setTitle(R.string.add_type).setItems(R.array.add_type_arr,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent i = new Intent(ListActivity.this, SydeFenAdd.class);
							i.putExtra("comefrom", 0);
							i.putExtra("gengxin", false);
							i.putExtra("addMode", 1);
							startActivity(i);
							break;
						case 1:
							Intent i2 = new Intent(ListActivity.this, SydeFenAdd.class);
							i2.putExtra("comefrom", 0);
							i2.putExtra("gengxin", false);
							i2.putExtra("addMode", 2);
							startActivity(i2);
							break;
						case 2:
							// 获取Wifi管理器
							WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
							if (GlobalUtil.lock == null) {
								GlobalUtil.lock = wifiManager.createMulticastLock("test wifi");
							}
							// Kept in a field so onResume can tell the search dialog to refresh
							// its list.
							addDialog = new AddDeviceDialog();
							addDialog.WlanSearchDevices(ListActivity.this);
							break;

						}
					}
				}).setNegativeButton(R.string.IDS_Btn_Quit, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("ListActivity", "onDestroy");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result 2 from SydeFenAdd means "open this device": when started from loading,
		// MainActivity is launched directly; otherwise the device is passed back to the caller as
		// result 2. data is read without a null check.
		switch (resultCode) {
		case RESULT_CANCELED:
			break;
		case 1:
			break;
		case 2:

			String current = data.getStringExtra("current");
			Intent intent = new Intent(ListActivity.this, MainActivity.class);
			intent.putExtra("current", current);
			// From loading there is no caller to reply to, so MainActivity is started with
			// comefrom set to GlobalUtil.fromList; either way this screen then closes.
			if (comefrom == GlobalUtil.fromLoad) {
				intent.putExtra("comefrom", GlobalUtil.fromList);
				startActivity(intent);
			} else
				setResult(2, intent);
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("List", "onResume");
		// Rebuilding here, rather than in onCreate, picks up store changes made while another
		// screen was on top.
		initList();
		if (addDialog != null)
			addDialog.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Replies with result 1 carrying the device name and the zero-based child position as
	 * "channel", then closes.
	 */
	private class OKListener implements ExpandableListView.OnChildClickListener {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			Intent intent = new Intent(ListActivity.this, MainActivity.class);
			int channel = childPosition;
			String current = name[groupPosition];
			intent.putExtra("current", current);
			intent.putExtra("channel", channel);
			ListActivity.this.setResult(1, intent);
			finish();
			return true;
		}
	}

	/**
	 * Same reply as a channel tap but for channel 0 of the clicked device.
	 */
	private class groupListener implements ExpandableListView.OnGroupClickListener {
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			Intent intent = new Intent(ListActivity.this, MainActivity.class);
			int channel = 0;
			String current = name[groupPosition];
			intent.putExtra("current", current);
			intent.putExtra("channel", channel);
			ListActivity.this.setResult(1, intent);
			finish();
			return (true);
		}
	}

	/**
	 * Returns false, so after opening the other screen the list still applies its default
	 * group-click handling.
	 */
	private class NoNeed2ShowChildListener implements ExpandableListView.OnGroupClickListener {
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			if (comefrom == 5) {
				readRecord(groupPosition);
			} else
				readDeviceInfo(groupPosition);
			return (false);
		}
	}

	/**
	 * Presents each entry of groupData as a group with no children; ids are plain positions.
	 */
	class ExAdapter extends BaseExpandableListAdapter {
		ListActivity activity;

		public ExAdapter(ListActivity list) {
			activity = list;
		}

		// return group counts
		@Override
		public int getGroupCount() {
			return groupData.size();
		}

		// return childrenCount in Extra Group
		@Override
		public int getChildrenCount(int groupPosition) {
			return 0;
		}

		// get Groups ( String of Array)
		@Override
		public Object getGroup(int groupPosition) {
			return groupData.get(groupPosition).get(G_TEXT).toString();
		}

		// get Child ( String of Array)
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			return null;

		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * Reuses convertView when given, then splits the group label back into name and
		 * uid-or-host for the two text views.
		 */
		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			View v;
			if (convertView != null)
				v = convertView;
			else {
				LayoutInflater inflater = (LayoutInflater) ListActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.sydefen_listview, null);
			}
			TextView detailText = (TextView) v.findViewById(R.id.content_001);
			String label = getGroup(groupPosition).toString();

			// Using the last brackets, the label "Door[1][X9]" gives name "Door[1]" and uidOrHost
			// "X9".
			String name = label.substring(0, label.lastIndexOf("["));
			String uidOrHost = label.substring(label.lastIndexOf("[") + 1, label.lastIndexOf("]"));
			// A negative channel total shows as "?", so -1 renders as "X9 ? channels".
			String chan = ListActivity.this.chan[groupPosition] < 0 ? "?" : ListActivity.this.chan[groupPosition]
					+ "";

			detailText.setText(uidOrHost + " " + chan + " channels");
			TextView itemName = (TextView) v.findViewById(R.id.titleText);
			itemName.setText(name);

			ImageView infoButton = (ImageView) v.findViewById(R.id.fuckallButton);
			infoButton.setBackgroundResource(R.drawable.info);
			if (comefrom != GlobalUtil.fromLoad) {
				infoButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (comefrom == 5) {
							readRecord(groupPosition);
						} else
							readDeviceInfo(groupPosition);

					}
				});
			}

			ImageView deviceImage = (ImageView) v.findViewById(R.id.image);

			deviceImage.setBackgroundResource(R.drawable.list_activity_device_im);

			return v;
		}
	}

}
