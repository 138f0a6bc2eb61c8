/*
 * Tracks whether each stored device is online in two ways, and reports the results to one
 * registered listener. A timer fires at once and then every 60 s and queries relay servers over
 * TCP. A separate thread runs a UDP search on the local network. Both write status onto
 * EyeDeviceInfo objects and post a Message whose what code is the status, and the handler turns
 * that into a callback. Listener, context, keepSearching, the shared server socket and the list of
 * LAN-found UIDs are static and shared by both paths. updataStatus must run first, and close(true)
 * stops the periodic search.
 */
package com.sydefen.comm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.video.h264.GlobalUtil;

import syririo.device.EyeDeviceInfo;
import syririo.device.EyeDeviceManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class UpdataStatus {

	/**
	 * STARTSEARCH first resets every device to status 0. AGAINSEARCH, or any other value, keeps
	 * the current statuses.
	 */
	public static final int STARTSEARCH = 1;
	public static final int AGAINSEARCH = 2;
	/**
	 * Set by searchStatus when a device with a UID is not confirmed online on the server just
	 * queried. The timer loop then tries the next server index.
	 */
	static boolean noFound = false;
	static Context mContext = null;
	static OnStatusCallBack mListener = null;
	/**
	 * The timer cancels itself on a tick where this is false; close(true) clears it.
	 */
	static boolean keepSearching = false;// 更新状态标记

	// 更新设备状态
	static public void setStatus(EyeDeviceInfo device, int status) {
		device.setStatus(status);
		Message message = handler.obtainMessage(status, device);
		handler.sendMessage(message);
	}

	static Timer searchTimer;
	/**
	 * Built without a Looper argument, so it runs on the looper of the thread that first
	 * initializes this class. Callbacks from the timer and search threads arrive there.
	 */
	static final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (mListener == null) {
				// 更新状态是在子线程中更新的,有可能在Activity已经释放了回调函数还没被调用
				Log.e("", "updata in back");
			} else {
				EyeDeviceInfo device;

				// Codes 0, 1 and 20 pass through unchanged and 2 is dropped. Code 21 ends a LAN
				// search, and every other code reaches the listener as -1; for example, -1 from
				// recvConnectData falls to default.
				switch (msg.what) {
				case 0:
					device = (EyeDeviceInfo) msg.obj;
					mListener.onStatus(device, 0);
					break;
				case 1:
					device = (EyeDeviceInfo) msg.obj;
					mListener.onStatus(device, 1);
					break;
				case 2: // nothing
					break;
				case 20:
					device = (EyeDeviceInfo) msg.obj;
					mListener.onStatus(device, 20);
					break;
				case 21:
					// For each device the LAN search did not flag, sets the flag first and then
					// reposts its current status. A later 21 therefore does not report it twice.
					EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
					assert (deviceMgr.isLoaded());
					LinkedList<EyeDeviceInfo> mDevices = deviceMgr
							.findAllAtList();
					if (mDevices == null || mDevices.isEmpty())
						break;
					int size = mDevices.size();
					for (int i = 0; i < size; i++) {
						EyeDeviceInfo deviceInfo = mDevices.get(i);
						if (!deviceInfo.getWlanSearch()) {
							deviceInfo.setWlanSearch(true);
							Message message = handler.obtainMessage(
									deviceInfo.getStatus(), deviceInfo);
							handler.sendMessage(message);
						}
					}
					break;
				default:
					device = (EyeDeviceInfo) msg.obj;
					mListener.onStatus(device, -1);
					break;
				}
			}
		}

	};

	// 网络变化时重新搜索
	static public void ConnectionChange() {
		// Restarts only while a search timer exists, reusing the stored listener and context.
		if (searchTimer != null) {
			updataStatus(mListener, mContext, STARTSEARCH);
		}
	}

	/**
	 * Replaces any running timer with a new one firing now and every 60000 ms. Then it clears the
	 * LAN results and starts a new LAN search thread.
	 */
	static public void updataStatus(OnStatusCallBack listener, Context context,
			final int searchType) {
		Log.e("UpdataStatue", "searchType:"
				+ ((searchType == UpdataStatus.STARTSEARCH) ? "STARTSEARCH"
						: "AGAINSEARCH"));
		mListener = listener;
		keepSearching = true;
		mContext = context;

		if (searchType == UpdataStatus.STARTSEARCH) {
			cleanAllDevice();
			// Stays true only until the first timer tick finishes, so pre-connection threads start
			// only in the first pass after a STARTSEARCH.
			preConnected = true;
		}

		if (searchTimer != null)
			searchTimer.cancel();
		searchTimer = new Timer();
		searchTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (keepSearching) {
					noFound = false;
					// searchIndex runs from 1 to serverNum. Server 1 is always queried, and the
					// next only when the pass before set noFound. With three servers and every
					// device confirmed on server 1, one pass is made.
					int serverNum = GooHost.GSERVER_IP.length;
					int searchIndex = 0;
					do {
						searchIndex++;
						searchStatus(searchIndex);
					} while ((searchIndex < serverNum) && noFound);
					preConnected = false;
				} else {
					searchTimer.cancel();
					searchTimer = null;
				}
			}
		}, 0, 60000);
		UID_NUM = 0;
		UIDArray = new String[32];
		wlanSearch();// wlan搜索
	}

	private static void cleanAllDevice() {
		EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
		assert (deviceMgr.isLoaded());
		LinkedList<EyeDeviceInfo> mDevices = deviceMgr.findAllAtList();
		if (mDevices == null || mDevices.isEmpty())
			return;
		int size = mDevices.size();
		for (int i = 0; i < size; i++) {
			EyeDeviceInfo device = mDevices.get(i);
			device.setStatus(0);
			device.setWlanSearch(false);

			Message updataSucc = handler.obtainMessage(0, device);
			handler.sendMessage(updataSucc);
		}
	}

	public interface OnStatusCallBack {
		public abstract void onStatus(EyeDeviceInfo deviceInfo, int status);
		public abstract void OnStatus(int errNum, int errMsg);
	}

	static OutputStream mOutput = null;
	static InputStream mInput = null;
	static Socket mSocket = null;

	/**
	 * close(false) sets keepSearching to true and close(true) sets it to false. Each shutdown step
	 * has its own try, so one failure still lets the socket close. mSocket itself is not set to
	 * null.
	 */
	public static void close(boolean cancle) {
		keepSearching = cancle ? false : true;
		mInput = null;
		mOutput = null;
		if (mSocket != null) {
			try {
				mSocket.shutdownInput();
			} catch (Exception e) {
			}
			try {
				mSocket.shutdownOutput();
			} catch (Exception e) {
			}
			try {
				mSocket.close();
			} catch (Exception e) {
			}
		}
		if (!keepSearching) {
			if (searchTimer != null) {
				searchTimer.cancel();
				searchTimer = null;
				Log.e("", "search Timer cancel");
			}
		}
	}

	private static boolean preConnected = true;

	// /////////////////////////////////////////////
	static private void searchStatus(int searchIndex) {
		Log.e("updataStatus", "query server index:" + searchIndex);

		boolean succConnect = false;

		close(false);
		for (int tries = 3; tries > 0; tries--) {
			succConnect = connect(searchIndex);
			if (succConnect)
				break;
			close(false);
		}

		EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
		assert (deviceMgr.isLoaded());
		LinkedList<EyeDeviceInfo> eyedevices = deviceMgr.findAllAtList();
		if (eyedevices == null || eyedevices.isEmpty()) {
			close(false);
			return;
		}

		for (int i = 0; i < eyedevices.size(); i++) {
			EyeDeviceInfo device = eyedevices.get(i);
			try {
				String uid = device.getUID();
				// A device with no UID is probed only while its status is not 1. The result is
				// final here and is flagged as searched.
				if (uid == null || uid.length() <= 0) {
					if (device.getStatus() != 1) {
						boolean succ = connectOwsp(device);
						int status = (succ ? 1 : 0);
						device.setStatus(status);
						device.setWlanSearch(true);
						Message updataSucc = handler.obtainMessage(status,
								device);
						handler.sendMessage(updataSucc);
					}
					continue;
				}

				if (!succConnect) {
					continue;
				}
				// 跳过已在局域网找到的设备
				if (isWlanDevice(uid))
					continue;
                  
				// A server index of 0 means not yet assigned. A device recorded on server 2 is
				// skipped at index 1 with noFound set, so the loop goes on to server 2.
				int DevServerIndex = device.getServerIndex();
				if (DevServerIndex != 0 && DevServerIndex != searchIndex) {
					noFound = true;
					continue;
				}
				sendQueryInfo(uid);
				int status = recvConnectData(uid, device, searchIndex);

				device.setStatus(status);

				if (status != 1) {
					noFound = true;
					Message updataSucc = handler.obtainMessage(status, device);
					handler.sendMessage(updataSucc);

				} else {
					// 给device服务器信息赋值，以便预连接找到服务器
					device.setServerIndex(searchIndex);

					// When pre-connection is enabled and this is the first pass, a thread opens an
					// EyeSocket to confirm the device and keep its net mode. It posts 1 or 0
					// instead of the server's status.
					if (GlobalUtil.PreConnected && preConnected) {
						final String id = uid;
						final EyeDeviceInfo recvEyeDev = device;
						Thread PreConThread = new Thread() {
							public void run() {
								Log.e("", "PreConnected id:" + id);
								EyeSocket eyeSocket = new EyeSocket(recvEyeDev);
								boolean connected = eyeSocket.connect(eyeSocket
										.getNetMode());
								if (connected) {
									recvEyeDev.setNetMode(eyeSocket.getNetMode());
								}
								eyeSocket.close(true);
								Message updataSucc = null;
								if (connected) {
									updataSucc = handler.obtainMessage(1,
											recvEyeDev);
								} else {
									updataSucc = handler.obtainMessage(0,
											recvEyeDev);
								}

								handler.sendMessage(updataSucc);
							};
						};
						PreConThread.setPriority(3);
						PreConThread.start();
					} else {
						Message updataSucc = handler.obtainMessage(status,
								device);
						handler.sendMessage(updataSucc);
					}
				}
				// 本机地址与服务器返回的设备地址不同时，标记为已搜索
				if (!device.getWlanSearch()) {
					// Setting the flag means the end-of-LAN message 21 will not repost this
					// device.
					String SydeFenIP = device.getSydeFenIp();
					if (GlobalUtil.LocalHost != null)
						if (SydeFenIP != null)
							if ((GlobalUtil.LocalHost.length() > 0)
									&& (SydeFenIP.length() > 0))
								if (!GlobalUtil.LocalHost.equals(SydeFenIP)) {
									device.setWlanSearch(true);
								}
				}
			} catch (Exception e) {
				// Closes the shared socket and reconnects unless this was the last device, so the
				// remaining devices can still be queried.
				e.printStackTrace();
				close(false);

				// connect again
				if (i != eyedevices.size() - 1)
					connect(searchIndex);

			}
		}

		close(false);
	}

	/**
	 * Resolves the host first, and an unknown host returns false without opening a socket. Success
	 * means only that the TCP connect finished within 10 s, and the socket is closed at once.
	 */
	static private boolean connectOwsp(EyeDeviceInfo mDeviceInfo) {
		boolean successed = false;
		String mHost = mDeviceInfo.getHost();
		int mPort = mDeviceInfo.getPort();

		try {
			@SuppressWarnings("unused")
			InetAddress address = InetAddress.getByName(mHost);
		} catch (UnknownHostException e) {
			return false;
		}
		// 连接
		Socket socket = new Socket();
		try {
			InetSocketAddress remoteAddr = new InetSocketAddress(mHost, mPort);
			socket.connect(remoteAddr, 10 * 1000);
			successed = true;
		} catch (Exception e) {

		}
		try {
			socket.shutdownInput();
		} catch (Exception e) {
		}
		try {
			socket.shutdownOutput();
		} catch (Exception e) {
		}
		try {
			socket.close();
		} catch (Exception e) {
		}
		return successed;
	}

	/**
	 * index is 1-based into the server tables. The 10 s read timeout makes recvConnectData throw
	 * SocketTimeoutException, which searchStatus catches per device.
	 */
	private static boolean connect(final int index) {
		try {
			mSocket = new Socket();
			InetSocketAddress remoteAddr = new InetSocketAddress(
					GooHost.GSERVER_IP[index - 1],
					GooHost.GSERVER_PORT[index - 1]);
			mSocket.connect(remoteAddr, 10 * 1000);

			mSocket.setKeepAlive(true);
			mSocket.setSoTimeout(10 * 1000);

			mInput = mSocket.getInputStream();
			mOutput = mSocket.getOutputStream();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Writes an open-connection request for uid on the shared stream, so connect must have
	 * succeeded.
	 */
	private static void sendQueryInfo(String uid) throws IOException {
		byte[] data = SydeFenPack.GooOpenConnRequest(uid);
		mOutput.write(data, 0, data.length);
	}

	/**
	 * Takes the response from one read of up to 4096 bytes. It returns 1 only if the echoed id
	 * equals uid and the result is success. It returns 0 on end of stream, an unparsed packet or
	 * an offline result, and -1 for any other result.
	 */
	private static int recvConnectData(String uid, EyeDeviceInfo mDeviceInfo,
			int index) throws IOException {
		int status = 0;
		byte[] recvBuf = new byte[4096];

		int recvLen = mInput.read(recvBuf, 0, recvBuf.length);
		if (recvLen != -1) {
			byte[] recvData = SydeFenPack.anlyData(recvBuf, SydeFenPack.OPEN_CONN_RESPONSE);
			if (recvData != null) {
				SydeFenPack._GooOpenConnResponse cmd = SydeFenPack._GooOpenConnResponse
						.deserialize(recvData, 0);

				// 设置解析信息
				String deviceid = new String(cmd.deviceId);
				// The id and address fields are padded with NUL bytes, so they are cut at the
				// first one; "ABC\0\0" becomes "ABC".
				int endIndex = deviceid.indexOf(0);
				if (endIndex != -1)
					deviceid = deviceid.substring(0, endIndex);

				String SydeFenAddr = new String(cmd.address);
				endIndex = SydeFenAddr.indexOf(0);
				if (endIndex != -1)
					SydeFenAddr = SydeFenAddr.substring(0, endIndex);

				int SydeFenPort = cmd.port;
				// Address, port and mode are stored even when the status turns out not to be 1.
				mDeviceInfo.setSydeFenIP(SydeFenAddr);
				mDeviceInfo.setSydeFenPort(SydeFenPort);
				mDeviceInfo.setConnectMode(cmd.mode);

				int result = cmd.result;

				if (deviceid.equals(uid)
						&& result == SydeFenPack._GooResponseResult._RESPONSE_SUCCESS) {
					status = 1;
				} else if (result != SydeFenPack._GooResponseResult._RESPONSE_DEVICE_OFFLINE) {
					status = -1;
				}
			}
		}
		return status;
	}

	// //////////////////////////////////////////////////////////////////////////
	// 局域网搜索
	private static final int NETWOKR_TYPE_MOBILE = 2;
	private static final int NETWORK_TYPE_WIFI = 1;
	private static final int NETWORK_TYPE_NONE = -1;
	/**
	 * UIDs found on the LAN, at most 32. Replies past that count are not recorded.
	 */
	public static int UID_NUM = 0;
	public static String[] UIDArray = new String[32];
 	/**
 	 * True while the LAN search thread is receiving.
 	 */
 	public static boolean isWlanSearch = false;

	/**
	 * Wi-Fi wins over mobile; -1 when neither is connected.
	 */
	static private int getCurrentNetType(Context mContext) {
		int type = -1;
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mMobileNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (wifiNetworkInfo != null
				&& wifiNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
			type = NETWORK_TYPE_WIFI;
			Log.d("", "Current net type:  WIFI.");
		} else if (mMobileNetworkInfo != null
				&& mMobileNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
			type = NETWOKR_TYPE_MOBILE;
			Log.d("", "Current net type:  MOBILE.");
		} else {
			type = NETWORK_TYPE_NONE;
			Log.e("", "Current net type:  NONE.");
		}
		return type;
	}

	/**
	 * Scans only the first UID_NUM entries.
	 */
	static private boolean isWlanDevice(String id) {
		for (int i = 0; i < UID_NUM; i++)
			if (id.equals(UIDArray[i]))
				return true;
		return false;
	}

	// 局域网搜索线程
	private static void wlanSearch() {

		// Does the UDP search, with a 10 s deadline for replies, and posts message 21 when done so
		// devices it missed get their final report.
		new Thread() {

			public void run() {

				// Without Wi-Fi there is no LAN to search, so 21 is posted at once and the global
				// lock is never taken.
				if (getCurrentNetType(mContext) != NETWORK_TYPE_WIFI) {
					Message msg = handler.obtainMessage(21);
					handler.sendMessage(msg);
					return;
				}

				isWlanSearch = true;

				// Held for the whole search and released only after the socket is closed.
				GlobalUtil.lockAcquire();
				UID_NUM = 0;
				DatagramSocket socket = null;

				DatagramPacket packet;
				byte[] data = new byte[1024];

				try {
					byte[] sendData = SydeFenPack
							.GooSearchDeviceRequest("0");
					packet = new DatagramPacket(data, 0, data.length);

					// Binds the fixed local port 23456. If the bind fails, the catch below still
					// leads to the lock release and the 21 message.
					socket = new DatagramSocket(23456); // 构建一个udp协议的socket
					// The 2 s receive timeout lets the loop check its deadline and resend the
					// request.
					socket.setSoTimeout(2000);

					InetAddress address = InetAddress
							.getByName(GooHost.SEARCH_IP);

					DatagramPacket dp = new DatagramPacket(sendData,
							sendData.length, address,
							GooHost.SEARCH_PORT);

					socket.send(dp);
					socket.send(dp);
					socket.send(dp);

					
					long time = System.currentTimeMillis();

					// Ends when the listener is cleared or 10 s have passed. The deadline is
					// checked only between receives, so a run can last about 12 s.
					while (mListener != null) {

						if (System.currentTimeMillis() - time >= 10000) {
							break;
						}

						boolean result = true;
						// 阻塞的,
						try {
							socket.receive(packet);

						} catch (SocketTimeoutException e) {
							result = false;
							e.printStackTrace();
							socket.send(dp);
						}

						if (result == true) {
							// The packet reuses the same 1024-byte buffer, and the whole buffer is
							// parsed.
							data = packet.getData();

							if (data != null) {

								byte[] recvData = SydeFenPack.anlyData(data,
										SydeFenPack.SEARCH_RESPONSE);

								SydeFenPack._GooSearchDeviceResponse cmd = SydeFenPack._GooSearchDeviceResponse
										.deserialize(recvData, 0);

								String deviceid = new String(cmd.deviceId);
								String peerAddr = new String(cmd.addr);
								int peerPort = cmd.bindport;
								int udpPort = cmd.udpPort;

								int endIndex = deviceid.indexOf(0);
								if (endIndex != -1)
									deviceid = deviceid.substring(0, endIndex);
								endIndex = peerAddr.indexOf(0);
								if (endIndex != -1)
									peerAddr = peerAddr
											.substring(0, endIndex);

								// A device answering several requests is recorded once, and only
								// while fewer than 32 are stored.
								boolean isRepeat = false;

								if (deviceid != null)
									if (deviceid.length() > 0) {
										for (int i = 0; i < UID_NUM; i++) {
											if (deviceid.equals(UIDArray[i])) {
												isRepeat = true;
											}
										}
										if (isRepeat == false
												&& UID_NUM < UIDArray.length) {
											UIDArray[UID_NUM] = deviceid;
											UID_NUM += 1;

											// 找到局域网设备
											// 设置设备信息，放入在线设备表中
											EyeDeviceManager deviceMgr = EyeDeviceManager
													.getInstance();
											assert (deviceMgr.isLoaded());
											
											EyeDeviceInfo dev = deviceMgr
													.findDeviceByUID(deviceid);
											// Only devices known to the manager are updated. An
											// unknown UID is still recorded.
											if (dev != null) {
												Log.e("updataStatue",
														"wlan Succ:" + deviceid);
												dev.setStatus(1);
												dev.setPeerintIp(peerAddr);
												dev.setPeerintPort(peerPort);
												dev.setPeerintUdpPort(udpPort);
												dev.setWlanSearch(true);

												// The local address stored here matches the
												// comparison in searchStatus, so LAN devices are not
												// flagged there again.
												if (GlobalUtil.LocalHost != null)
													if (GlobalUtil.LocalHost.length() > 0)
														dev.setSydeFenIP(GlobalUtil.LocalHost);

												Message updataSucc = handler
														.obtainMessage(1, dev);
												handler.sendMessage(updataSucc);
											}
										}
									}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("Exception");
				}
				if (socket != null) {
					socket.disconnect();
					socket.close();
				}
				 GlobalUtil.lockRelease();

				// Posts 21 after the search, whether it finished or failed.
				Message msg = handler.obtainMessage(21);
				handler.sendMessage(msg);

				isWlanSearch = false;
			}
		}.start();
	}
}
