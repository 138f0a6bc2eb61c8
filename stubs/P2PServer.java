/*
 * Stand-in for the P2P server the app asks where a device is, and which forwards a connection to a device;
 * it is not the real server. Loopback only. Run from the project folder:
 *   java stubs/P2PServer.java [--port PORT] UID=HOST:PORT ...
 * A device counts as online when its address takes a TCP connection. Packets are those written down at
 * the top of stubs/Device.java (0xa001 to 0xa004). It prints what it receives.
 */

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

public class P2PServer {
	static final String HOST = "127.0.0.1";
	static final Map<String, InetSocketAddress> devices = new HashMap<>();

	public static void main(String[] args) throws Exception {
		int port = 6001;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--port")) {
				port = Integer.parseInt(args[++i]);
			} else {
				String[] device = args[i].split("[=:]");
				devices.put(device[0], new InetSocketAddress(device[1], Integer.parseInt(device[2])));
			}
		}
		try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName(HOST))) {
			log("P2P server on " + HOST + ":" + port + ", devices " + devices.keySet());
			while (true) {
				Socket socket = server.accept();
				new Thread(() -> serve(socket)).start();
			}
		}
	}

	/** Answers packets on one connection until it closes or turns into a forwarded stream. */
	static void serve(Socket socket) {
		try (socket) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			while (true) {
				byte[] header = new byte[8];
				in.readFully(header);
				ByteBuffer head = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
				int command = head.getShort(2) & 0xffff, length = head.getInt(4);
				if (head.getShort(0) != 0x5346 || length < 32 || length > 4096)
					return;
				byte[] body = new byte[length];
				in.readFully(body);
				String uid = text(body);
				InetSocketAddress device = devices.get(uid);
				if (command == 0xa001) {
					boolean online = device != null && reachable(device);
					log("address query for " + uid + ": " + (online ? "online" : "offline"));
					ByteBuffer answer = packet(0xa002, 4 + 32 + 16 + 8).putInt(online ? 0 : 1).put(field(uid, 32))
							.put(field(online ? device.getHostString() : "", 16)).putInt(online ? device.getPort() : 0).putInt(0);
					out.write(answer.array());
				} else if (command == 0xa003) {
					Socket target = null;
					try {
						target = device == null ? null : new Socket(device.getAddress(), device.getPort());
					} catch (IOException e) {
					}
					log("forward to " + uid + ": " + (target != null ? "joined" : "offline"));
					out.write(packet(0xa004, 4).putInt(target != null ? 0 : 1).array());
					if (target != null)
						join(socket, target);
					return;
				}
			}
		} catch (EOFException e) {
		} catch (IOException e) {
			log(e.toString());
		}
	}

	/** Copies both ways until either side closes. */
	static void join(Socket app, Socket device) throws IOException {
		try (device) {
			Thread up = new Thread(() -> copy(app, device));
			up.start();
			copy(device, app);
			app.close();
			device.close();
		}
	}

	static void copy(Socket from, Socket to) {
		byte[] buffer = new byte[16384];
		try {
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
		} catch (IOException e) {
		}
		try {
			to.shutdownOutput();
		} catch (IOException e) {
		}
	}

	static boolean reachable(InetSocketAddress device) {
		try (Socket probe = new Socket()) {
			probe.connect(device, 1000);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	static ByteBuffer packet(int command, int size) {
		return ByteBuffer.allocate(8 + size).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 0x5346)
				.putShort((short) command).putInt(size);
	}

	static byte[] field(String value, int size) {
		byte[] field = new byte[size];
		byte[] bytes = value.getBytes();
		System.arraycopy(bytes, 0, field, 0, Math.min(size, bytes.length));
		return field;
	}

	static String text(byte[] body) {
		int end = 0;
		while (end < 32 && body[end] != 0)
			end++;
		return new String(body, 0, end);
	}

	static synchronized void log(String line) {
		System.out.println("[p2p] " + line);
		System.out.flush();
	}
}
