package com.sydefen.comm;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import syririo.device.EyeDeviceInfo;

/**
 * Builds and reads the packets of the P2P server and the LAN search. A packet is a header of u16
 * magic 0x5346, u16 command and u32 body length, then the body; every value is little-endian and
 * every text is NUL-padded to its field's size.
 */
public class SydeFenPack {
	static final short MAGIC = 0x5346;
	static final int HEADER = 8;
	static final int ID_SIZE = 32;
	static final int ADDR_SIZE = 16;
	static final short OPEN_CONN_REQUEST = (short) 0xa001;
	static final short OPEN_CONN_RESPONSE = (short) 0xa002;
	static final short FORWARD_REQUEST = (short) 0xa003;
	static final short FORWARD_RESPONSE = (short) 0xa004;
	static final short SEARCH_REQUEST = (short) 0xa007;
	public static final short SEARCH_RESPONSE = (short) 0xa008;

	/** How a connection reached its device, or why it did not. */
	public enum NetMode {
		FAILMODE, DEVICE_OFFLINE, DIRECT_MODE, LAN_MODE, P2P_MODE, FORWARDING_MODE
	}

	public static class _GooResponseResult {
		public static final int _RESPONSE_SUCCESS = 0;
		public static final int _RESPONSE_DEVICE_OFFLINE = 1;
	}

	/** The server's answer to an address query: u32 result, id, address, u32 port, u32 mode. */
	public static class _GooOpenConnResponse {
		public int result;
		public byte[] deviceId = new byte[ID_SIZE];
		public byte[] address = new byte[ADDR_SIZE];
		public int port;
		public int mode;

		public static _GooOpenConnResponse deserialize(byte[] data, int offset) throws IOException {
			// The body is 60 bytes: 4 + 32 + 16 + 8.
			ByteBuffer in = body(data, offset, 4 + ID_SIZE + ADDR_SIZE + 8);
			_GooOpenConnResponse cmd = new _GooOpenConnResponse();
			cmd.result = in.getInt();
			in.get(cmd.deviceId).get(cmd.address);
			cmd.port = in.getInt();
			cmd.mode = in.getInt();
			return cmd;
		}
	}

	/** A device's answer to the LAN search: id, address, u32 TCP port, u32 UDP port. */
	public static class _GooSearchDeviceResponse {
		public byte[] deviceId = new byte[ID_SIZE];
		public byte[] addr = new byte[ADDR_SIZE];
		public int bindport;
		public int udpPort;

		public static _GooSearchDeviceResponse deserialize(byte[] data, int offset) throws IOException {
			// The body is 56 bytes: 32 + 16 + 8.
			ByteBuffer in = body(data, offset, ID_SIZE + ADDR_SIZE + 8);
			_GooSearchDeviceResponse cmd = new _GooSearchDeviceResponse();
			in.get(cmd.deviceId).get(cmd.addr);
			cmd.bindport = in.getInt();
			cmd.udpPort = in.getInt();
			return cmd;
		}
	}

	/**
	 * 40 bytes: the 8-byte header and the id padded to 32.
	 */
	public static byte[] GooOpenConnRequest(String uid) throws IOException {
		return pack(OPEN_CONN_REQUEST, text(uid, ID_SIZE));
	}

	/** Asks the server to join this connection to the device; the answer's body is a u32 result. */
	static byte[] GooForwardRequest(String uid) {
		return pack(FORWARD_REQUEST, text(uid, ID_SIZE));
	}

	/** "0" asks every device on the network. */
	public static byte[] GooSearchDeviceRequest(String uid) throws IOException {
		return pack(SEARCH_REQUEST, text(uid, ID_SIZE));
	}

	/** The body of a packet with this command, or null for anything else. */
	public static byte[] anlyData(byte[] data, short command) {
		if (data == null || data.length < HEADER)
			return null;
		ByteBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
		int length = in.getInt(4);
		// Bytes past the body are ignored. A length beyond what arrived is refused.
		if (in.getShort(0) != MAGIC || in.getShort(2) != command || length < 0 || length > data.length - HEADER)
			return null;
		byte[] body = new byte[length];
		System.arraycopy(data, HEADER, body, 0, length);
		return body;
	}

	static byte[] pack(short command, byte[] body) {
		return ByteBuffer.allocate(HEADER + body.length).order(ByteOrder.LITTLE_ENDIAN).putShort(MAGIC)
				.putShort(command).putInt(body.length).put(body).array();
	}

	/**
	 * Uses the default charset. A longer value is cut to size and then ends with no NUL.
	 */
	static byte[] text(String value, int size) {
		byte[] field = new byte[size];
		byte[] bytes = value.getBytes();
		System.arraycopy(bytes, 0, field, 0, Math.min(bytes.length, size));
		return field;
	}

	public static String text(byte[] field) {
		String value = new String(field);
		// Reads to the first NUL, or the whole field when no NUL is present.
		int end = value.indexOf(0);
		return end == -1 ? value : value.substring(0, end);
	}

	private static ByteBuffer body(byte[] data, int offset, int size) throws IOException {
		if (data == null || data.length - offset < size)
			throw new IOException("short packet");
		return ByteBuffer.wrap(data, offset, size).order(ByteOrder.LITTLE_ENDIAN);
	}

	/** One whole packet from the stream. */
	static byte[] receive(InputStream input) throws IOException {
		DataInputStream in = new DataInputStream(input);
		byte[] header = new byte[HEADER];
		in.readFully(header);
		int length = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN).getInt(4);
		// A body over 4096 bytes is refused before allocation. readFully throws EOFException if
		// the stream ends early.
		if (length < 0 || length > 4096)
			throw new IOException("bad packet");
		byte[] packet = Arrays.copyOf(header, HEADER + length);
		in.readFully(packet, HEADER, length);
		return packet;
	}

	/** A connection to the server a device is kept on; servers are numbered from 1, 0 is the first. */
	static Socket connectServer(int serverIndex) throws IOException {
		// Indices 0 and 1 both pick the first server. serverIndex must not exceed the configured
		// list.
		int index = serverIndex > 0 ? serverIndex - 1 : 0;
		Socket socket = new Socket();
		socket.connect(new InetSocketAddress(GooHost.GSERVER_IP[index], GooHost.GSERVER_PORT[index]), 10 * 1000);
		// The read timeout turns a silent server into an IOException, which queryNetAdd reports as
		// FAILMODE.
		socket.setSoTimeout(10 * 1000);
		return socket;
	}

	/**
	 * Asks the server where the device is: P2P_MODE with the address set on the device, or
	 * DEVICE_OFFLINE, or FAILMODE when the server can't be asked.
	 */
	NetMode queryNetAdd(EyeDeviceInfo device, int serverIndex, boolean keep) {
		Socket socket = null;
		try {
			socket = connectServer(serverIndex);
			socket.getOutputStream().write(GooOpenConnRequest(device.getUID()));
			byte[] recvData = anlyData(receive(socket.getInputStream()), OPEN_CONN_RESPONSE);
			if (recvData == null)
				return NetMode.FAILMODE;
			_GooOpenConnResponse cmd = _GooOpenConnResponse.deserialize(recvData, 0);
			if (cmd.result == _GooResponseResult._RESPONSE_DEVICE_OFFLINE)
				return NetMode.DEVICE_OFFLINE;
			// An answer naming another device id counts as failure.
			if (cmd.result != _GooResponseResult._RESPONSE_SUCCESS || !text(cmd.deviceId).equals(device.getUID()))
				return NetMode.FAILMODE;
			// The device is changed only on success.
			device.setSydeFenIP(text(cmd.address));
			device.setSydeFenPort(cmd.port);
			device.setConnectMode(cmd.mode);
			return NetMode.P2P_MODE;
		} catch (IOException e) {
			return NetMode.FAILMODE;
		} finally {
			// The socket is closed on every path.
			try {
				if (socket != null)
					socket.close();
			} catch (IOException e) {
			}
		}
	}
}
