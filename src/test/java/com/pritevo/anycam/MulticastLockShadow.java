package com.pritevo.anycam;

import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * Host part, not the app's: Robolectric's multicast lock has no binder, so the framework's toString
 * (which LoadingActivity logs) fails. This keeps Robolectric's lock and names it.
 */
@Implements(WifiManager.MulticastLock.class)
public class MulticastLockShadow extends ShadowWifiManager.ShadowMulticastLock {
	@Implementation
	public String toString() {
		// Reads only isHeld, so no binder is needed.
		return "MulticastLock held=" + isHeld();
	}
}
