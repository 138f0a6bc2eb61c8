package com.pritevo.anycam;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;

import com.video.h264.GlobalUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import syririo.device.EyeDeviceInfo;
import syririo.device.EyeDeviceManager;

/** Online and offline in the panel, from the server, a TCP check and the LAN search. */
@RunWith(RobolectricTestRunner.class)
public class StatusTest {
	private MainActivity main;
	/**
	 * Started only partway through one test; null otherwise.
	 */
	private Process porch;

	@Before
	public void setUp() throws Exception {
		AppHost.standIns();
		AppHost.freshInstall();
		AppHost.prepare();
		// Store order gives the rows' order: Door is row 0, Porch row 1, Garage row 2.
		AppHost.store("Door", AppHost.CAM_UID, "", 0, "admin");
		AppHost.store("Porch", AppHost.STOPPED_UID, "", 0, "admin");
		AppHost.store("Garage", "", "127.0.0.1", AppHost.IP_CAM_PORT, "admin");
		AppHost.newProcess();
	}

	@After
	public void tearDown() throws Exception {
		if (porch != null)
			porch.destroy();
		AppHost.end();
		// After end, so stored devices do not reach other tests.
		AppHost.freshInstall();
	}

	/**
	 * Looks the device up by name in the EyeDeviceManager singleton.
	 */
	private static EyeDeviceInfo device(String name) {
		return EyeDeviceManager.getInstance().getDeviceInfo(name);
	}

	/** The background the panel's row shows now. */
	private int row(int index) {
		ViewGroup devices = main.findViewById(R.id.frameshow_ptz_layout_devices);
		// The drawable resource the background was created from, compared with the online and
		// offline drawables.
		return shadowOf(devices.getChildAt(index).findViewById(R.id.frameshow_ptz_layout_device_ck).getBackground())
				.getCreatedFromResId();
	}

	/**
	 * True only when all three rows show the given backgrounds at once.
	 */
	private boolean rows(int door, int porch, int garage) {
		return row(0) == door && row(1) == porch && row(2) == garage;
	}

	@Test
	public void onlineAndOfflineInOneSearchThenANetworkChangeFindsTheStartedDevice() throws Exception {
		int online = R.drawable.frameshow_ptz_layout_device_bg_nvronline;
		int offline = R.drawable.frameshow_ptz_layout_device_bg_nvroffline;
		main = AppHost.startMain().get();
		// Waits for Door and Garage to reach status 1 and for the output to log Porch's UID as
		// offline.
		AppHost.waitFor(() -> device("Door").getStatus() == 1 && device("Garage").getStatus() == 1
				&& AppHost.output().contains("address query for " + AppHost.STOPPED_UID + ": offline"));
		AppHost.waitFor(() -> rows(online, offline, online));
		// Status 0 goes with the offline row.
		assertEquals(0, device("Porch").getStatus());

		porch = AppHost.standIn("LAN search on", "stubs/Device.java", "--search", "1599",
				AppHost.STOPPED_UID + ":" + AppHost.STOPPED_PORT + ":admin:admin:1");
		// The connectivity broadcast makes the app search again, which must bring Porch to status
		// 1 and all rows online.
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppHost.waitFor(() -> device("Porch").getStatus() == 1 && rows(online, online, online));
	}

	@Test
	public void theLanSearchFindsADeviceOnWifi() throws Exception {
		// Set before startMain so the first search already runs on Wi-Fi.
		AppHost.onWifi();
		main = AppHost.startMain().get();
		AppHost.waitFor(() -> device("Door").getWlanSearch() && device("Door").getPeerintPort() == AppHost.CAM_PORT);
		assertEquals("127.0.0.1", device("Door").getPeerintIp());
		AppHost.waitFor(() -> "127.0.0.1".equals(GlobalUtil.LocalHost));
		AppHost.waitFor(() -> row(0) == R.drawable.frameshow_ptz_layout_device_bg_nvronline);

		// Output length before the broadcast, so waitForOutput looks only at what is printed after
		// it.
		int mark = AppHost.output().length();
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // Wi-Fi connects again
		AppHost.waitForOutput(mark, "answered 127.0.0.1");
		AppHost.waitFor(() -> "127.0.0.1".equals(GlobalUtil.LocalHost));
	}
}
