/*
 * Runs one background thread that owns the device socket connections. Callers post connect
 * requests, state updates, closes and writes as messages, and handleMessage passes them to private
 * methods that work on the shared mSocketArray of socket wrappers, found by source ident. A
 * request connects on its own thread and reports success or failure to the caller's handler. An
 * update marks the socket as running or waiting and starts a read thread that loops socketReadImpl
 * until it returns false. Reads push bytes into the wrapper's raw buffer and notify the matching
 * trans-net, while a separate mConnectArray holds the keep-alive sockets opened by KeepDeviceCon.
 */
package com.sydefen.comm;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.video.h264.GlobalUtil;

import syririo.device.EyeDeviceInfo;
import syririo.util.EyeBuffer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Vector;

public class EyeNetMgr extends HandlerThread implements Handler.Callback {
	/**
	 * This size is set as the receive buffer on each new socket and is also the size asked of the
	 * wrapper for each read buffer.
	 */
	private static final int SocketRevBufferSize = 65536;
	private static EyeNetMgr mInstance = null;
	private Handler mHandler = null;
	private LinkedList<EyeDeviceInfo> waitConnectList;

	/**
	 * Creates and starts the singleton on first use, with thread priority 3. If construction
	 * throws, the exception is only printed and null is returned.
	 */
	public static EyeNetMgr getInstance() {
		if (mInstance != null)
			return mInstance;
		try {
			mInstance = new EyeNetMgr("EyeNetMgr", 3);
			mInstance.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mInstance;
	}

	public Handler handler() {
		return mHandler;
	}

	private EyeNetMgr(String name, int priority) {
		super(name, priority);
	}

	@Override
	public void start() {
		// super.start() must come first: getLooper() waits until the thread has made its looper,
		// and binding the handler to it makes messages dispatch on this thread.
		super.start();
		if (mHandler == null) {
			mHandler = new Handler(this.getLooper(), this);
		}
	}

	/**
	 * Runs on the caller's thread rather than through the handler, and does nothing when no
	 * wrapper matches the ident.
	 */
	public void postSocketKeepAlive(SourceIdentNet ident, byte[] aliveData) {
		EyeSocketWrap wrapObj = searchSocket(ident);
		if (wrapObj != null) {
			EyeSocket socket = wrapObj.getSocket();
			socket.startSendHeart(aliveData);
		}
	}

	public void postSocketReq(SourceIdentNet ident, EyeDeviceInfo deviceInfo,
			Handler transHandler, EyeBuffer rawBuffer) {
		// The request is dropped silently until start() has created mHandler.
		if (mHandler == null)
			return;
		EyeSocketReqParam param = new EyeSocketReqParam(ident, deviceInfo,
				transHandler, rawBuffer);
		Message msg = mHandler.obtainMessage(MsgInType.SocketReq, param);
		mHandler.sendMessage(msg);
	}

	public void postSocketWrite(SourceIdentNet ident, byte[] packData,
			boolean flush) {
		// Writes go through writeHandler, not mHandler, so they are not queued in order with the
		// requests, updates and closes posted to mHandler.
		if (writeHandler == null)
			return;
		EyeSocketWriteParam param = new EyeSocketWriteParam(ident, packData,
				flush);
		Message msg = writeHandler.obtainMessage(MsgInType.SocketWrite, param);
		writeHandler.sendMessage(msg);
	}

	/**
	 * Returns 0 when no wrapper matches. Otherwise it returns the socket's write counter, which
	 * socketWriteImpl raises during each write.
	 */
	public byte getWriteNum(SourceIdentNet ident) {
		EyeSocketWrap wrapObj = searchSocket(ident);
		if (wrapObj == null)
			return 0;
		EyeSocket socket = wrapObj.getSocket();
		return socket.getWriteNum();
	}

	public void postSocketUpdate(SourceIdentNet ident, int stateLocal,
			int stateRemote) {
		if (mHandler == null)
			return;
		// stateLocal travels in arg1, stateRemote in arg2 and the ident as obj.
		Message msg = mHandler.obtainMessage(MsgInType.SocketUpdate,
				stateLocal, stateRemote, ident);
		mHandler.sendMessage(msg);
	}

	public void postSocketClose(SourceIdent ident) {
		if (mHandler == null)
			return;
		Message msg = mHandler.obtainMessage(MsgInType.SocketClose, ident);
		mHandler.sendMessage(msg);
	}

	/**
	 * Message codes that handleMessage dispatches. writeHandler handles only SocketWrite.
	 */
	public class MsgInType {
		public static final int SocketIterNext = 0x0010;
		public static final int SocketReq = 0x0011;
		public static final int SocketWrite = 0x0012;
		public static final int SocketUpdate = 0x0013;
		public static final int SocketClose = 0x0014;
	}

	/**
	 * Values for stateLocal. Any other value leaves the socket's running flag unchanged, but
	 * socketUpdate still starts a read thread.
	 */
	public class MsgInArg {
		public static final int SocketStateWait = 0x0010;
		public static final int SocketStateRun = 0x0011;
	}

	/**
	 * Message codes sent to each wrapper's handler. SocketError messages carry a MsgOutParam value
	 * in arg1.
	 */
	public class MsgOutType {
		public static final int SocketError = 0x0100;
		public static final int SocketConnected = 0x0101;
		public static final int SocketDebugInfo = 0x0102;
		public static final int SocketReConnected = 0x0103;
		public static final int SocketDebugInfo2 = 0x0104;
	}

	public class MsgOutParam {
		public static final int ErrorUnknown = 0x0100;
		public static final int ErrorConnected = 0x0101;
		public static final int ErrorRead = 0x0102;
		public static final int ErrorWrite = 0x0103;
		public static final int ErrorConnReset = 0x0104;
	}

	/**
	 * Bundles the postSocketReq arguments so they travel as a single Message obj.
	 */
	public class EyeSocketReqParam {
		private SourceIdent mIdent = null;
		private Handler mTransHandler = null;
		private EyeBuffer mRawBuffer = null;
		private EyeDeviceInfo mDeviceInfo = null;

		public EyeSocketReqParam(SourceIdent ident, EyeDeviceInfo deviceInfo,
				Handler handler, EyeBuffer rawBuffer) {
			mIdent = ident;
			mDeviceInfo = deviceInfo;
			mTransHandler = handler;
			mRawBuffer = rawBuffer;
		}

		public SourceIdent getIdent() {
			return mIdent;
		}

		public EyeDeviceInfo getDeviceInfo() {
			return mDeviceInfo;
		}

		public Handler getHandler() {
			return mTransHandler;
		}

		public EyeBuffer rawBuffer() {
			return mRawBuffer;
		}
	}

	public class EyeSocketWriteParam {
		private SourceIdent mIdent = null;
		private byte[] mPackData = null;
		private boolean mFlush = true;

		public EyeSocketWriteParam(SourceIdent ident, byte[] packData,
				boolean flush) {
			mIdent = ident;
			mPackData = packData;
			mFlush = flush;
		}

		public SourceIdent getIdent() {
			return mIdent;
		}

		public byte[] getPackData() {
			return mPackData;
		}

		public boolean getFlush() {
			return mFlush;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MsgInType.SocketIterNext:
			socketIterate();
			break;
		case MsgInType.SocketReq: {
			// Connecting blocks, so each request gets its own thread and the looper stays free. As
			// a result, several requests can run at once against mSocketArray.
			final EyeSocketReqParam paramReq = (EyeSocketReqParam) msg.obj;
			new Thread() {
				public void run() {
					socketRequest(paramReq);
				};
			}.start();

		}
			break;
		case MsgInType.SocketWrite: {
			EyeSocketWriteParam paramWrite = (EyeSocketWriteParam) msg.obj;
			byte packData[] = paramWrite.getPackData();
			socketWrite(paramWrite.getIdent(), packData, 0, packData.length,
					paramWrite.getFlush());
			break;
		}
		case MsgInType.SocketUpdate: {
			SourceIdent paramUpdate = (SourceIdent) msg.obj;
			socketUpdate(paramUpdate, msg.arg1, msg.arg2);
		}
			break;
		case MsgInType.SocketClose: {
			SourceIdent paramClose = (SourceIdent) msg.obj;
			socketClose(paramClose);
		}
			break;
		default:
			break;
		}
		// Returning true marks every message as handled, including unknown codes.
		return true;
	}

	/**
	 * Schedules another pass only while some socket wants more data, and never queues a second
	 * SocketIterNext, so at most one is pending.
	 */
	private void postSocketIter() {
		boolean needLoop = needSocketIterate();
		if (!needLoop)
			return;
		boolean hasMsg = mHandler.hasMessages(MsgInType.SocketIterNext);
		if (!hasMsg) {
			Message socketMsg = mHandler
					.obtainMessage(MsgInType.SocketIterNext);
			mHandler.sendMessage(socketMsg);
		}
	}

	private Vector<EyeSocketWrap> mSocketArray = new Vector<EyeSocketWrap>();

	/**
	 * A linear scan that matches by isSameIdent and returns null when nothing matches. The catch
	 * covers the Vector shrinking between the size check and get while another thread removes a
	 * wrapper.
	 */
	private EyeSocketWrap searchSocket(SourceIdent ident) {
		try {
			for (int i = 0; i < mSocketArray.size(); i++) {
				EyeSocketWrap wrap = mSocketArray.get(i);
				boolean exist = wrap.isSameIdent(ident);
				if (exist)
					return wrap;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Opens a keep-alive connection in mConnectArray and skips it when a connected socket for the
	 * same UID is already held. The lookup runs on the caller's thread; the connect runs on a new
	 * thread, which stops without connecting on a null or empty UID.
	 */
	public void KeepDeviceCon(final EyeDeviceInfo device) {
		if (device == null) {
			return;
		} else {
			if (serachSocket(device) != null) {
				Log.e("eyeNetMgr", "stop connect,this device alread connect");
				return;
			} else {
				new Thread() {
					public void run() {
						String uid = device.getUID();
						if (uid == null || uid.length() <= 0) {
							return;
						} else {
							SydeFenPack pack = new SydeFenPack();

							SydeFenPack.NetMode netMode = pack
									.queryNetAdd(device,
											device.getServerIndex(), true);
							// FAILMODE from queryNetAdd stops the attempt before any socket is
							// created.
							if (netMode == SydeFenPack.NetMode.FAILMODE) {
								return;
							}
							EyeSocket socket = new EyeSocket(device);
							socket.setReceiveBufferSize(SocketRevBufferSize);
							// The socket is listed before connect. It is closed and removed again
							// if connect fails.
							mConnectArray.add(socket);
							if (netMode != null) {

								boolean suc = socket.connect(netMode);
								if (suc) {
									Log.e("EyeNetMgr", "keep connect size:"
											+ mConnectArray.size());
								} else {
									socket.close(true);
									mConnectArray.remove(socket);
								}
							}
						}
					}
				}.start();
			}
		}

	}

	private Vector<EyeSocket> mConnectArray = new Vector<EyeSocket>();
	FileOutputStream fileout;

	/**
	 * Matches by UID equality. A match that is no longer connected is removed and null is
	 * returned, so callers only get a live socket. Per-entry exceptions are printed and the scan
	 * continues with the count taken at entry.
	 */
	public EyeSocket serachSocket(EyeDeviceInfo device) {
		EyeSocket socket;
		EyeDeviceInfo mDevice;
		int count = mConnectArray.size();
		for (int i = 0; i < count; i++) {
			try {
				socket = mConnectArray.get(i);
				mDevice = socket.getDevice();

				if (mDevice != null) {
					if (mDevice.getUID().equals(device.getUID())) {
						if (!socket.isConnect()) {
							mConnectArray.remove(socket);
							socket = null;
						}
						return socket;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Closes each keep-alive socket, then empties the list. Wrappers in mSocketArray are left as
	 * they are.
	 */
	public void stopAllSocket() {
		Log.e("EyeNetMgr", "stop all socket");
		EyeSocket socket;

		int count = mConnectArray.size();
		for (int i = 0; i < count; i++) {
			socket = mConnectArray.get(i);
			socket.close(true);
		}
		mConnectArray.clear();
	}

	public void removeSocket(EyeSocket socket) {
		if (mConnectArray.size() > 0) {
			mConnectArray.remove(socket);
		}
	}

	private void addWaitConnect(EyeDeviceInfo device) {
		if (waitConnectList == null) {
			waitConnectList = new LinkedList<EyeDeviceInfo>();
		}
		waitConnectList.add(device);
	}

	private void removeWaitConnect(EyeDeviceInfo device) {
		if (waitConnectList != null) {
			try {
				waitConnectList.remove(device);
			} catch (Exception e) {

			}
		}
	}

	private boolean searchWaitConnect(EyeDeviceInfo device) {
		boolean isExit = false;
		if (waitConnectList == null) {
			return false;
		} else {
			for (int i = 0; i < waitConnectList.size(); i++) {
				try {
					EyeDeviceInfo searchDevice = waitConnectList.get(i);
					// Compares by reference, while removeWaitConnect removes through equals.
					if (searchDevice == device) {
						isExit = true;
					}

				} catch (Exception e) {

				}

			}
		}
		return isExit;
	}

	/**
	 * Runs on the per-request thread. The wrapper is added before connect, so writes, updates and
	 * closes can find it while connect blocks; it stays listed after a failure until socketClose
	 * removes it.
	 */
	private void socketRequest(EyeSocketReqParam param) {
		if (param == null)
			return;
		SourceIdent ident = param.getIdent();
		EyeDeviceInfo device = param.getDeviceInfo();
		if (device == null) {
			return;
		}
		Handler transHandler = param.getHandler();
		EyeBuffer rawBuffer = param.rawBuffer();
		searchSocket(ident);
		try {
			EyeSocket socket = new EyeSocket(device);
			socket.setReceiveBufferSize(SocketRevBufferSize);
			EyeSocketWrap newWrap = new EyeSocketWrap(ident, transHandler,
					rawBuffer, socket);
			mSocketArray.add(newWrap);
			Handler handler = newWrap.getHandler();
			// connect uses the mode stored on the device. On success the device keeps a mode as
			// chosen below; on failure the mode is cleared to null.
			boolean suc = socket.connect(device.getNetMode());
			if (suc) {
				Message socketMsg = handler.obtainMessage(
						MsgOutType.SocketConnected, socket.getNetMode());
				handler.sendMessage(socketMsg);
				// UpdataStatus gets 1 on connect and 0 only when the failure mode is
				// DEVICE_OFFLINE. Other failures leave the status as it was.
				UpdataStatus.setStatus(device, 1);
				SydeFenPack.NetMode netMode = socket.getNetMode();
				// keep an already known mode when only forwarding was reached
				if (netMode == SydeFenPack.NetMode.FORWARDING_MODE
						&& device.getNetMode() != null) {

				} else {
					device.setNetMode(netMode);
				}
				if (GlobalUtil.DEBUG) {
					// Debug text has the form mode/ip/port followed by a newline.
					socketMsg = handler.obtainMessage(
							MsgOutType.SocketDebugInfo,
							socket.getNetMode() + "/" + socket.getSocketIp()
									+ "/" + socket.getSocketPort() + "\n");
					handler.sendMessage(socketMsg);
				}
			} else {
				device.setNetMode(null);
				Message socketMsg = handler
						.obtainMessage(MsgOutType.SocketError,
								MsgOutParam.ErrorConnected, 0,
								socket.getNetMode());
				handler.sendMessage(socketMsg);
				if (socket.getNetMode() == SydeFenPack.NetMode.DEVICE_OFFLINE) {
					UpdataStatus.setStatus(device, 0);
				}

			}
		} catch (Exception e) {
		}

	}

	/**
	 * Runs on the looper thread. Each call starts a new read thread that loops until
	 * socketReadImpl returns false, which happens when the socket wants no more reads or a read
	 * fails without a successful reconnect.
	 */
	private void socketUpdate(SourceIdent ident, final int stateLocal,
			final int stateRemote) {
		final EyeSocketWrap wrap = searchSocket(ident);
		if (wrap == null)
			return;
		EyeSocket socket = wrap.getSocket();
		switch (stateLocal) {
		case MsgInArg.SocketStateWait:
			socket.setRunning(false);
			break;
		case MsgInArg.SocketStateRun:
			socket.setRunning(true);
			break;
		default:
			break;
		}
		Thread readThread = new Thread() {
			public void run() {
				while (socketReadImpl(wrap)) {
				}
				Log.e("", "read Thread stop");
			}
		};
		readThread.setPriority(3);
		readThread.start();
		Log.w("", "socket read start");
		if (GlobalUtil.DEBUG) {
			// Debug only: every 3 seconds it reports the bytes read since the last report divided
			// by 3, then resets the count. For example, 30000 bytes read in that span sends 10000.
			Thread StaThread = new Thread() {
				public void run() {
					while (wrap.getSocket().shouldReadMore()) {
						try {
							sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Handler handler = wrap.getHandler();
						Message socketMsg = handler.obtainMessage(
								MsgOutType.SocketDebugInfo2,
								wrap.getReadLen() / 3);
						handler.sendMessage(socketMsg);
						wrap.cleanReadLen();
					}
				};
			};
			StaThread.setPriority(3);
			StaThread.start();
		}
	}

	private void socketClose(SourceIdent ident) {
		EyeSocketWrap wrap = searchSocket(ident);
		if (wrap != null) {
			// The wrapper is cleared before it is removed, and unknown idents are ignored.
			wrap.clear(true);
			mSocketArray.remove(wrap);
		}
	}

	private void socketWrite(SourceIdent ident, byte[] packData, int dataOffset,
			int dataLen, boolean flush) {
		EyeSocketWrap wrap = searchSocket(ident);
		if (wrap != null)
			socketWriteImpl(wrap, packData, dataOffset, dataLen, flush);
	}

	/**
	 * Reads each wrapper once on the looper thread using the count taken at entry, then
	 * reschedules through postSocketIter.
	 */
	private void socketIterate() {
		int count = mSocketArray.size();
		if (count <= 0)
			return;
		for (int i = 0; i < count; i++) {
			EyeSocketWrap wrap = mSocketArray.get(i);
			socketReadImpl(wrap);
		}
		postSocketIter();
	}

	private boolean needSocketIterate() {
		boolean result = false;
		int count = mSocketArray.size();
		if (count <= 0)
			return result;
		for (int i = 0; i < count; i++) {
			EyeSocketWrap wrap = mSocketArray.get(i);
			EyeSocket socket = wrap.getSocket();
			if (socket.shouldReadMore()) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Opens a file named with the current time on the first call and reuses that stream
	 * afterwards. Each call appends len bytes and flushes.
	 */
	private void writeErr(byte[] data, int len) throws IOException {
		if (fileout == null) {
			String name = System.currentTimeMillis() + "data.stream";
			File file = new File("/sdcard/" + name);
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			fileout = new FileOutputStream(file);
		}
		fileout.write(data, 0, len);
		fileout.flush();
	}

	/**
	 * Filled by addTransNet. notifyTransNetRead wakes only the first entry whose ident equals the
	 * wrapper's.
	 */
	ArrayList<EyeSourceTransNet> transNetList = new ArrayList<EyeSourceTransNet>();

	public void addTransNet(EyeSourceTransNet object) {
		transNetList.add(object);
	}

	private void notifyTransNetRead(EyeSocketWrap wrap) {
		EyeSourceTransNet transNet;
		int netListSize = transNetList.size();
		for (int i = 0; i < netListSize; i++) {
			transNet = transNetList.get(i);
			if (transNet.getIdent().equals(wrap.getIdent())) {
				transNet.notifyRead();
				break;
			}
		}
	}

	/**
	 * Returns true when data arrived or a UDT reconnect succeeded. It returns false when the
	 * socket wants no more reads or the read failed, which ends the read loop in socketUpdate.
	 * Bytes are written into the wrapper's raw buffer before the trans-net is notified.
	 */
	private boolean socketReadImpl(final EyeSocketWrap wrap) {
		assert (wrap != null);
		EyeSocket socket = wrap.getSocket();
		boolean canRead = socket.shouldReadMore();
		if (!canRead) {
			return false;
		} else {
			boolean result = false;
			byte[] rawData = wrap.getSocketBuffer(SocketRevBufferSize);
			int rawDataLen = socket
					.read(rawData, 0, rawData.length);
			if (GlobalUtil.DEBUG) {
				wrap.addReadLen(rawDataLen);
				if (rawDataLen > 10000)
					Log.i("EyeNetMgr", "socket read length:" + rawDataLen);
			}
			// A length of 0 or below is handled as an error, not as an empty read.
			if (rawDataLen > 0) {
				wrap.writeRawData(rawData, 0, rawDataLen);
				notifyTransNetRead(wrap);
				result = true;
			} else if (rawDataLen <= 0) {
				Log.e("", "socket read error length:" + rawDataLen);
				// Only UDT errors get a reconnect. The old socket is closed and a new one for the
				// same device is tried; on success it replaces the wrapper's socket, so later
				// reads use it.
				if (socket.udtError()) {
					// reconnect with a fresh socket for the same device
					EyeDeviceInfo device;
					device = socket.getDevice();
					socket.close(true);
					socket = new EyeSocket(device);
					if (socket.udtErrorConnect()) {
						wrap.setSocket(socket);
						Handler handler = wrap.getHandler();
						Message socketMsg = handler
								.obtainMessage(MsgOutType.SocketReConnected);
						handler.sendMessage(socketMsg);

						if (GlobalUtil.DEBUG) {
							socketMsg = handler.obtainMessage(
									MsgOutType.SocketDebugInfo,
									socket.getNetMode() + "/"
											+ socket.getSocketIp() + "/"
											+ socket.getSocketPort() + "\n");
							handler.sendMessage(socketMsg);
							Thread StaThread = new Thread() {
								public void run() {
									while (wrap.getSocket()
											.shouldReadMore()) {
										try {
											sleep(3000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										Handler handler = wrap.getHandler();
										Message socketMsg = handler
												.obtainMessage(
														MsgOutType.SocketDebugInfo2,
														wrap.getReadLen() / 3);
										handler.sendMessage(socketMsg);
										wrap.cleanReadLen();
									}
								};
							};
							StaThread.setPriority(3);
							StaThread.start();
						}
						result = true;
					} else {
						Handler handler = wrap.getHandler();
						int msgOutParam = MsgOutParam.ErrorRead;
						// Takes the error code from the new socket that failed to connect.
						// ERR_CONN_RESET maps to ErrorConnReset and every other code to ErrorRead.
						if (socket.getErrCode() == EyeSocket.ERR_CONN_RESET) {
							msgOutParam = MsgOutParam.ErrorConnReset;
						}
						Message socketMsg = handler.obtainMessage(
								MsgOutType.SocketError, msgOutParam, 0, null);
						handler.sendMessage(socketMsg);
					}
				} else {

					Handler handler = wrap.getHandler();
					int msgOutParam = MsgOutParam.ErrorRead;
					if (socket.getErrCode() == EyeSocket.ERR_CONN_RESET) {
						msgOutParam = MsgOutParam.ErrorConnReset;
					}
					Message socketMsg = handler.obtainMessage(
							MsgOutType.SocketError, msgOutParam, 0, null);
					handler.sendMessage(socketMsg);
				}
			}
			return result;
		}

	}

	/**
	 * Raises the socket's write counter while writing so getWriteNum shows a write in progress,
	 * then lowers it whether or not the write succeeded. The byte cast wraps around, so 127 + 1
	 * becomes -128. A failed write sends ErrorWrite to the wrapper's handler.
	 */
	private void socketWriteImpl(EyeSocketWrap wrap, byte[] packData,
			int dataOffset, int dataLen, boolean flush) {
		Handler handler = wrap.getHandler();
		EyeSocket socket = wrap.getSocket();
		if (socket == null || handler == null)
			return;
		byte socketNum = socket.getWriteNum();
		socket.setWriteNum((byte) (socketNum + 1));
		boolean suc = socket.write(packData, dataOffset, dataLen, flush);
		if (!suc) {
			Log.e("eyeNetMgr", "write data fail");
			Message socketMsg = handler.obtainMessage(
					MsgOutType.SocketError,
					MsgOutParam.ErrorWrite, 0, null);
			handler.sendMessage(socketMsg);
		}
		socket.setWriteNum((byte) (socket.getWriteNum() - 1));
	}

	public void getFirstIFrame(SourceIdentNet ident) {
		EyeSocketWrap wrap = searchSocket(ident);
		if (wrap != null) {
			wrap.getSocket().setGetFirstFrame(true);
		}
	}

	/**
	 * Tags each log line with the milliseconds since the previous call. The first call measures
	 * from boot, because mLogTime starts at 0.
	 */
	public void log(String msg) {
		long time = SystemClock.elapsedRealtime();
		Log.v("EyeNetMgr " + (time - mLogTime), msg);
		mLogTime = time;
	}

	private long mLogTime = 0;
	/**
	 * Has no explicit Looper, so it dispatches on the looper of the thread that constructs this
	 * object, not on the EyeNetMgr thread. Messages with null pack data are dropped.
	 */
	Handler writeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MsgInType.SocketWrite: {
				EyeSocketWriteParam paramWrite = (EyeSocketWriteParam) msg.obj;
				byte packData[] = paramWrite.getPackData();
				if (packData != null) {
					socketWrite(paramWrite.getIdent(), packData, 0,
							packData.length, paramWrite.getFlush());
				}

				break;
			}

			default:
				break;
			}
		}
	};

	/**
	 * Removes pending messages of every type from both handlers, while work already running, such
	 * as request threads, carries on. Needs start() to have set mHandler.
	 */
	public void cleanHandler() {
		mHandler.removeMessages(MsgInType.SocketIterNext);
		mHandler.removeMessages(MsgInType.SocketReq);
		mHandler.removeMessages(MsgInType.SocketWrite);
		mHandler.removeMessages(MsgInType.SocketUpdate);
		mHandler.removeMessages(MsgInType.SocketClose);
		writeHandler.removeMessages(MsgInType.SocketWrite);
	}

}
