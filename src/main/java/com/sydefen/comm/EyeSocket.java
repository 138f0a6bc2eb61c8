package com.sydefen.comm;

import com.video.h264.GlobalUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import syririo.device.EyeDeviceInfo;

/**
 * One TCP connection to a device: straight to its address, to the address the LAN search found,
 * to the address the P2P server gives, or through the server's forwarding.
 */
public class EyeSocket {
	private static final int CONNECT_TIMEOUT = 5 * 1000;
	/** Reads give up after this long without data; the device answers keep-alives well within it. */
	private static final int READ_TIMEOUT = 20 * 1000;
	private static final int HEART_PERIOD = 5 * 1000;
	/** The error code a broken connection reports, read by EyeNetMgr as a connection reset. */
	static final int ERR_CONN_RESET = 20;

	private final EyeDeviceInfo device;
	private SydeFenPack.NetMode netMode;
	private byte writeNum;
	private Socket socket;
	private InputStream input;
	private OutputStream output;
	private int receiveBufferSize;
	private volatile boolean running;
	private volatile boolean closed;
	private int errCode;

	public EyeSocket(EyeDeviceInfo device) {
		this.device = device;
	}

	EyeDeviceInfo getDevice() {
		return device;
	}

	/**
	 * Connects in the given mode, or with null in the first that works. A device without a UID is
	 * reached at its address; one with a UID at its LAN address, then at the address the server
	 * gives, then through forwarding, as GlobalUtil.ONLYFORWARDING and IGNOREFORWARDING allow.
	 */
	public boolean connect(SydeFenPack.NetMode mode) {
		// Starts as failed, so a false return leaves FAILMODE unless the server reported the
		// device offline.
		netMode = SydeFenPack.NetMode.FAILMODE;
		String uid = device.getUID();
		// Without a UID only the stored address is tried, whatever mode was asked for.
		if (uid == null || uid.length() == 0)
			return open(device.getHost(), device.getPort(), SydeFenPack.NetMode.DIRECT_MODE);
		if (!GlobalUtil.ONLYFORWARDING) {
			// A given mode tries only that way, while null tries each way in order.
			if ((mode == null || mode == SydeFenPack.NetMode.LAN_MODE) && device.getPeerintIp() != null
					&& open(device.getPeerintIp(), device.getPeerintPort(), SydeFenPack.NetMode.LAN_MODE))
				return true;
			if (mode == null || mode == SydeFenPack.NetMode.P2P_MODE) {
				SydeFenPack.NetMode query = new SydeFenPack().queryNetAdd(device, device.getServerIndex(), false);
				// An offline device ends the attempt, and forwarding is not tried.
				if (query == SydeFenPack.NetMode.DEVICE_OFFLINE) {
					netMode = query;
					return false;
				}
				if (query == SydeFenPack.NetMode.P2P_MODE
						&& open(device.getSydeFenIp(), device.getSydeFenPort(), SydeFenPack.NetMode.P2P_MODE))
					return true;
			}
		}
		if (!GlobalUtil.IGNOREFORWARDING && (mode == null || mode == SydeFenPack.NetMode.FORWARDING_MODE))
			return forward(uid);
		return false;
	}

	private boolean open(String host, int port, SydeFenPack.NetMode mode) {
		Socket s = new Socket();
		try {
			// Set before connect so the size can count in the window the connection agrees on.
			if (receiveBufferSize > 0)
				s.setReceiveBufferSize(receiveBufferSize);
			s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
			return opened(s, mode);
		} catch (IOException e) {
			close(s);
			return false;
		}
	}

	private boolean forward(String uid) {
		Socket s = null;
		try {
			s = SydeFenPack.connectServer(device.getServerIndex());
			s.getOutputStream().write(SydeFenPack.GooForwardRequest(uid));
			byte[] answer = SydeFenPack.anlyData(SydeFenPack.receive(s.getInputStream()), SydeFenPack.FORWARD_RESPONSE);
			// The result is the answer's first four bytes, little-endian. A missing or short
			// answer counts as failed.
			int result = answer == null || answer.length < 4 ? -1 : ByteBuffer.wrap(answer).order(ByteOrder.LITTLE_ENDIAN).getInt();
			if (result == SydeFenPack._GooResponseResult._RESPONSE_SUCCESS)
				return opened(s, SydeFenPack.NetMode.FORWARDING_MODE);
			if (result == SydeFenPack._GooResponseResult._RESPONSE_DEVICE_OFFLINE)
				netMode = SydeFenPack.NetMode.DEVICE_OFFLINE;
		} catch (IOException e) {
		}
		// Every failure closes the server socket. On success the socket becomes this connection
		// instead.
		close(s);
		return false;
	}

	private boolean opened(Socket s, SydeFenPack.NetMode mode) throws IOException {
		// A read that waits longer than READ_TIMEOUT throws, and read reports that as a reset.
		s.setSoTimeout(READ_TIMEOUT);
		// Small commands go out at once instead of waiting to be batched.
		s.setTcpNoDelay(true);
		input = s.getInputStream();
		output = s.getOutputStream();
		socket = s;
		netMode = mode;
		return true;
	}

	private static void close(Socket s) {
		try {
			if (s != null)
				s.close();
		} catch (IOException e) {
		}
	}

	SydeFenPack.NetMode getNetMode() {
		return netMode;
	}

	boolean isConnect() {
		return socket != null && !closed;
	}

	boolean shouldReadMore() {
		return running && isConnect();
	}

	/**
	 * Only after a successful connect. Returns the bytes read, or -1 at end of stream or on error,
	 * and an error also sets ERR_CONN_RESET.
	 */
	public int read(byte[] buffer, int offset, int length) {
		try {
			return input.read(buffer, offset, length);
		} catch (IOException e) {
			errCode = ERR_CONN_RESET;
			return -1;
		}
	}

	public boolean write(byte[] data, int offset, int length, boolean flush) {
		if (!isConnect())
			return false;
		try {
			// Locked on the stream so the heartbeat and other writers never interleave their
			// bytes.
			synchronized (output) {
				output.write(data, offset, length);
				if (flush)
					output.flush();
			}
			return true;
		} catch (IOException e) {
			errCode = ERR_CONN_RESET;
			return false;
		}
	}

	public void close(boolean force) {
		// closed is never cleared, so once closed this object stays unconnected, and the heartbeat
		// loop ends.
		closed = true;
		running = false;
		close(socket);
	}

	void setReceiveBufferSize(int size) {
		receiveBufferSize = size;
	}

	void setRunning(boolean running) {
		this.running = running;
	}

	/** The transport itself waits for the first key frame (EyeFrameQueue), so the socket needs no mark. */
	void setGetFirstFrame(boolean first) {
	}

	/** Writes aliveData every few seconds until the connection closes. */
	void startSendHeart(final byte[] aliveData) {
		Thread heart = new Thread("EyeSocket heart") {
			@Override
			public void run() {
				// Stops on the first failed write or on close. At 5 s, HEART_PERIOD stays well
				// under the 20 s READ_TIMEOUT.
				while (isConnect() && write(aliveData, 0, aliveData.length, true)) {
					try {
						sleep(HEART_PERIOD);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		// A daemon thread, so it never keeps the process alive.
		heart.setDaemon(true);
		heart.start();
	}

	byte getWriteNum() {
		return writeNum;
	}

	void setWriteNum(byte writeNum) {
		this.writeNum = writeNum;
	}

	/** Connections here are TCP: there is no UDT session to restore after a read error. */
	boolean udtError() {
		return false;
	}

	boolean udtErrorConnect() {
		return false;
	}

	int getErrCode() {
		return errCode;
	}

	String getSocketIp() {
		// The address actually reached, which is the server's when forwarding.
		return socket == null ? null : socket.getInetAddress().getHostAddress();
	}

	int getSocketPort() {
		return socket == null ? 0 : socket.getPort();
	}
}
