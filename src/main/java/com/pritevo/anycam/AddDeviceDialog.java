package com.pritevo.anycam;

import android.app.Activity;

/**
 * Dialog listing the devices that answer a LAN search.
 */
class AddDeviceDialog {
	void WlanSearchDevices(Activity activity) {
	}

	void notifyDataSetChanged() {
	}
}
