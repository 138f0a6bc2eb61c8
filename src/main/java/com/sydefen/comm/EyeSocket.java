package com.sydefen.comm;

import syririo.device.EyeDeviceInfo;

/**
 * One connection to a device.
 */
class EyeSocket {
	private final EyeDeviceInfo device;
	private SydeFenPack.NetMode netMode;
	private byte writeNum;

	EyeSocket(EyeDeviceInfo device) {
		this.device = device;
	}

	EyeDeviceInfo getDevice() {
		return device;
	}

	boolean connect(SydeFenPack.NetMode mode) {
		netMode = SydeFenPack.NetMode.FAILMODE;
		return false;
	}

	SydeFenPack.NetMode getNetMode() {
		return netMode;
	}

	boolean isConnect() {
		return false;
	}

	boolean shouldReadMore() {
		return false;
	}

	int read(byte[] buffer, int offset, int length) {
		return -1;
	}

	boolean write(byte[] data, int offset, int length, boolean flush) {
		return false;
	}

	void close(boolean force) {
	}

	void setReceiveBufferSize(int size) {
	}

	void setRunning(boolean running) {
	}

	void setGetFirstFrame(boolean first) {
	}

	void startSendHeart(byte[] aliveData) {
	}

	byte getWriteNum() {
		return writeNum;
	}

	void setWriteNum(byte writeNum) {
		this.writeNum = writeNum;
	}

	boolean udtError() {
		return false;
	}

	boolean udtErrorConnect() {
		return false;
	}

	int getErrCode() {
		return 0;
	}

	String getSocketIp() {
		return device.getHost();
	}

	int getSocketPort() {
		return device.getPort();
	}
}
