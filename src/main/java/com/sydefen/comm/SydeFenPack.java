package com.sydefen.comm;

import syririo.device.EyeDeviceInfo;

/**
 * Builds and reads the packets of the P2P server and the LAN search.
 */
public class SydeFenPack {

	public enum NetMode {
		FAILMODE, DEVICE_OFFLINE, FORWARDING_MODE
	}

	public static class _GooResponseResult {
		static final int _RESPONSE_SUCCESS = 0;
		static final int _RESPONSE_DEVICE_OFFLINE = 1;
	}

	public static class _GooOpenConnResponse {
		int result;
		byte[] deviceId;
		byte[] address;
		int port;
		int mode;

		static _GooOpenConnResponse deserialize(byte[] data, int offset) throws java.io.IOException {
			throw new java.io.IOException("not read");
		}
	}

	public static class _GooSearchDeviceResponse {
		byte[] deviceId;
		byte[] addr;
		int bindport;
		int type;

		static _GooSearchDeviceResponse deserialize(byte[] data, int offset) throws java.io.IOException {
			throw new java.io.IOException("not read");
		}
	}

	public static byte[] GooOpenConnRequest(String uid) throws java.io.IOException {
		throw new java.io.IOException("not built");
	}

	public static byte[] GooSearchDeviceRequest(String uid) throws java.io.IOException {
		throw new java.io.IOException("not built");
	}

	public static byte[] anlyData(byte[] data, short command) {
		return null;
	}

	NetMode queryNetAdd(EyeDeviceInfo device, int serverIndex, boolean keep) {
		return NetMode.FAILMODE;
	}
}
