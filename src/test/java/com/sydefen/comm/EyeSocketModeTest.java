package com.sydefen.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pritevo.anycam.AppHost;
import com.video.h264.GlobalUtil;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import syririo.device.EyeDeviceInfo;

/** How a connection chooses its way to a device, against the stand-ins (in the app's sandbox, where they run). */
@RunWith(RobolectricTestRunner.class)
public class EyeSocketModeTest {
	@BeforeClass
	public static void standIns() throws Exception {
		AppHost.standIns();
	}

	@After
	public void tearDown() {
		// Reset after each test so later tests start with forwarding allowed and not forced.
		GlobalUtil.ONLYFORWARDING = false;
		GlobalUtil.IGNOREFORWARDING = false;
	}

	private static EyeDeviceInfo device(String uid, String lanAddress) {
		EyeDeviceInfo device = new EyeDeviceInfo("test");
		device.setUID(uid);
		device.setHost("127.0.0.1");
		device.setPort(AppHost.CAM_PORT);
		// A null lanAddress leaves the device without a LAN address.
		device.setPeerintIp(lanAddress);
		device.setPeerintPort(AppHost.CAM_PORT);
		return device;
	}

	private static SydeFenPack.NetMode connect(EyeDeviceInfo device, SydeFenPack.NetMode mode, boolean connects) {
		EyeSocket socket = new EyeSocket(device);
		// The socket is closed whatever the mode; getNetMode still reports the mode chosen or the
		// failure.
		assertEquals(connects, socket.connect(mode));
		socket.close(true);
		return socket.getNetMode();
	}

	@Test
	public void theAddressThenTheLanAddressThenTheServersAddressThenForwarding() {
		// An empty UID connects directly to the host and port.
		assertEquals(SydeFenPack.NetMode.DIRECT_MODE, connect(device("", null), null, true));
		assertEquals(SydeFenPack.NetMode.LAN_MODE, connect(device(AppHost.CAM_UID, "127.0.0.1"), null, true));
		EyeDeviceInfo p2p = device(AppHost.CAM_UID, null);
		// Without a LAN address a known UID goes through P2P, and the port the device is reached
		// on is stored on it.
		assertEquals(SydeFenPack.NetMode.P2P_MODE, connect(p2p, null, true));
		assertEquals(AppHost.CAM_PORT, p2p.getSydeFenPort());
		// Forcing LAN mode with no LAN address fails with FAILMODE.
		assertEquals(SydeFenPack.NetMode.FAILMODE, connect(device(AppHost.CAM_UID, null), SydeFenPack.NetMode.LAN_MODE, false));
		assertEquals(SydeFenPack.NetMode.FORWARDING_MODE,
				connect(device(AppHost.CAM_UID, null), SydeFenPack.NetMode.FORWARDING_MODE, true));
	}

	@Test
	public void onlyForwardingAndIgnoreForwarding() {
		GlobalUtil.ONLYFORWARDING = true;
		assertEquals(SydeFenPack.NetMode.FORWARDING_MODE, connect(device(AppHost.CAM_UID, "127.0.0.1"), null, true));
		GlobalUtil.IGNOREFORWARDING = true;
		// With forwarding both forced and ignored, nothing connects; the output must still show
		// the earlier forward join.
		assertEquals(SydeFenPack.NetMode.FAILMODE, connect(device(AppHost.CAM_UID, "127.0.0.1"), null, false));
		assertTrue(AppHost.output().contains("forward to " + AppHost.CAM_UID + ": joined"));
	}

	@Test
	public void aDeviceTheServerDoesNotKnowIsOffline() {
		// An unknown UID ends as DEVICE_OFFLINE without any forwarding attempt.
		assertEquals(SydeFenPack.NetMode.DEVICE_OFFLINE, connect(device("GOO-NOT-RUNNING", null), null, false));
		assertFalse(AppHost.output().contains("forward to GOO-NOT-RUNNING"));
	}
}
