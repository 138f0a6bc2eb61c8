/*
 * Streams one device channel over the network and turns it into frames, pictures, audio and state
 * reports. request looks the device up and asks EyeNetMgr for a socket on a handler thread shared
 * by all transports. handleMessage answers the connect with a login, and on each read notification
 * feeds the raw buffer to EyeProtocolParser, whose callbacks come back to this class. A successful
 * login starts a decode thread that turns queued video frames into bitmaps, and an accepted talk
 * request starts a thread that sends microphone audio. mRunning is the common stop flag those
 * threads poll.
 */
package com.sydefen.comm;

import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.bellario.sccodec.VideoDecoder;
import com.gooclinet.adapter.EyeFrameData;
import com.gooclinet.adapter.EyeFrameQueue;
import com.gooclinet.adapter.RecordFile;
import com.video.h264.EyeProtocolParser;
import com.video.h264.GlobalUtil;
import com.video.h264.OWSP_StreamType;
import com.video.h264.EyeProtocolParser.StreamDataFormat;
import com.view.AudioType;

import java.nio.ByteBuffer;

import syririo.device.EyeDeviceInfo;
import syririo.device.EyeDeviceManager;
import syririo.util.EyeBuffer;

/**
 * Frames of one device channel received over the network: it connects through EyeNetMgr, logs
 * in, keeps the connection alive, parses what arrives and decodes the video into pictures.
 */
class EyeSourceTransNet extends EyeSourceTrans implements Handler.Callback, EyeProtocolParser.ParserCallBack {
	private static final String TAG = "EyeSourceTransNet";
	/** Asks the transport to parse what the read thread put into the buffer. */
	private static final int MSG_PARSE = 1;
	private static final int RAW_BUFFER_SIZE = 1024 * 1024;
	private static final int CODEC_H264 = 1;
	/** Shared by every transport. EyeNetMgr is first made on it, so its writes run here too. */
	private static HandlerThread thread;

	private final EyeSourceTransCallBack mCallBack;
	private final SourceIdentNet mIdentNet;
	private final int mStreamMode;
	private final int mDataType;
	private final Handler mHandler;
	private final EyeBuffer mRawBuffer = new EyeBuffer(RAW_BUFFER_SIZE);
	/**
	 * Reused for every read, since the parser copies what it keeps into its own buffer.
	 */
	private final byte[] mReadBuffer = new byte[64 * 1024];
	private final EyeProtocolParser mParser = new EyeProtocolParser();
	private final EyeFrameQueue mFrameQueue = new EyeFrameQueue();
	private EyeDeviceInfo mDevice;
	/**
	 * Null until onStreamFormat runs; decode falls back to a default size and setAudio refuses
	 * while it is null.
	 */
	private StreamDataFormat mFormat;
	private volatile boolean mRunning;
	/**
	 * Between the connect request and its result EyeNetMgr may not hold the socket yet, so a close
	 * then waits for the result; both flags live on the transport's thread.
	 */
	private boolean mConnecting, mClosed;
	private int mVideoFPS;
	/** The channel streamed now; chanSwitch changes it. */
	private int mChannel;
	/** Plays the device's audio while listening. */
	private AudioTrack mAudioTrack;
	private volatile boolean mTalk;

	EyeSourceTransNet(SourceIdent ident, EyeSourceTransCallBack callBack, int streamMode, int dataType,
			byte[] channelGroup) {
		super(ident);
		mCallBack = callBack;
		mIdentNet = new SourceIdentNet(ident);
		mStreamMode = streamMode;
		mDataType = dataType;
		mChannel = ident.getChanIndex();
		// Every transport's handler shares one looper, so messages of all transports are handled
		// one at a time, in posting order.
		mHandler = new Handler(handlerThread().getLooper(), this);
	}

	private static synchronized HandlerThread handlerThread() {
		if (thread == null) {
			thread = new HandlerThread("EyeSourceTrans");
			thread.start();
		}
		return thread;
	}

	@Override
	boolean isNet() {
		return true;
	}

	@Override
	void request() {
		// Set on the caller's thread so connection messages are accepted; a close issued before
		// the posted runnable runs is queued behind it.
		mRunning = true;
		mHandler.post(new Runnable() {
			public void run() {
				mDevice = EyeDeviceManager.getInstance().getDeviceInfo(mIdent.getRecordName());
				if (mDevice == null) {
					stopped(0);
					return;
				}
				EyeNetMgr netMgr = EyeNetMgr.getInstance();
				netMgr.addTransNet(EyeSourceTransNet.this);
				mCallBack.onUpdateState(mIdent, TransState.Connecting, 0);
				// Set before the request so that a close handled meanwhile waits for
				// SocketConnected or SocketError before closing the socket.
				mConnecting = true;
				netMgr.postSocketReq(mIdentNet, mDevice, mHandler, mRawBuffer);
			}
		});
	}

	@Override
	void close() {
		mRunning = false;
		setAudio(false);
		mTalk = false;
		mHandler.post(new Runnable() {
			public void run() {
				EyeNetMgr netMgr = EyeNetMgr.getInstance();
				mClosed = true;
				if (!mConnecting)
					netMgr.postSocketClose(mIdentNet);
				netMgr.transNetList.remove(EyeSourceTransNet.this);
			}
		});
	}

	/** Called by the read thread after it filled the buffer. */
	void notifyRead() {
		// One pending MSG_PARSE drains everything buffered, so further notifications while it
		// waits add no messages.
		if (!mHandler.hasMessages(MSG_PARSE))
			mHandler.sendEmptyMessage(MSG_PARSE);
	}

	private void write(byte[] data) {
		EyeNetMgr.getInstance().postSocketWrite(mIdentNet, data, true);
	}

	/** Ends the stream: what went wrong is reported once, and the listeners decide on a reconnect. */
	private void stopped(int errCode) {
		if (mRunning) {
			mRunning = false;
			mCallBack.onUpdateState(mIdent, TransState.Stopped, errCode);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Checked before the mRunning test so a close made while connecting still closes the
		// socket once the result arrives.
		if (msg.what == EyeNetMgr.MsgOutType.SocketConnected || msg.what == EyeNetMgr.MsgOutType.SocketError) {
			mConnecting = false;
			if (mClosed)
				EyeNetMgr.getInstance().postSocketClose(mIdentNet);
		}
		// After close or stop, everything else is dropped, including data still in the raw buffer.
		if (!mRunning)
			return true;
		switch (msg.what) {
		case MSG_PARSE:
			int count;
			// Reads up to 64 KiB at a time until the buffer is empty; a TLV cut off at the end
			// waits in the parser for the next read.
			while ((count = mRawBuffer.read(mReadBuffer, 0, mReadBuffer.length)) > 0)
				mParser.parse(mReadBuffer, 0, count, this);
			break;
		case EyeNetMgr.MsgOutType.SocketConnected:
		case EyeNetMgr.MsgOutType.SocketReConnected:
			mCallBack.notifyUpNetMode(mIdent, String.valueOf(msg.obj));
			write(EyeProtocolParser.loginRequest(mDevice.getUser(), mDevice.getPassword(), mIdent.getChanIndex(),
					mStreamMode, mDataType));
			// Only the first connection marks the socket as running; a reconnect just logs in
			// again.
			if (msg.what == EyeNetMgr.MsgOutType.SocketConnected)
				EyeNetMgr.getInstance().postSocketUpdate(mIdentNet, EyeNetMgr.MsgInArg.SocketStateRun, 0);
			break;
		case EyeNetMgr.MsgOutType.SocketError:
			Log.e(TAG, mIdent.getRecordName() + " socket error " + msg.arg1 + " " + msg.obj);
			stopped(msg.arg1);
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onLogin(boolean success, int result) {
		if (!success) {
			stopped(result);
			return;
		}
		mCallBack.onUpdateState(mIdent, TransState.Playing, 0);
		EyeNetMgr.getInstance().postSocketKeepAlive(mIdentNet, EyeProtocolParser.keepAliveRequest());
		RecordFile record = GlobalUtil.recorFile;
		// Playback of a recording is asked for only in VOD mode and only when a record file has
		// been chosen in GlobalUtil.
		if (mStreamMode == OWSP_StreamType.OWSP_STREAM_VOD && record != null)
			write(EyeProtocolParser.playRecordRequest(record.channel, record.startTime, record.stopTime));
		new Thread("EyeSourceTrans decode") {
			@Override
			public void run() {
				decode();
			}
		}.start();
	}

	@Override
	public void onChannelCount(int count) {
		mDevice.setChanTotal((byte) count);
		EyeDeviceManager.getInstance().saveStore(mDevice.getDeviceName());
		mCallBack.notifyUpChannelNum(mIdent, count);
	}

	@Override
	public void onStreamFormat(StreamDataFormat format) {
		mFormat = format;
		mVideoFPS = format.frameRate;
		mCallBack.onGetStreamInfo(mIdent, format);
	}

	@Override
	public void onFrame(EyeFrameData frame) {
		// Audio of any channel is played when a track exists; video passes only for mChannel, so
		// frames of other channels are dropped.
		if (frame.type == EyeFrameData.AUDIO) {
			synchronized (this) {
				if (mAudioTrack == null)
					return;
				// Each mu-law byte becomes one little-endian 16-bit sample, so 160 bytes of audio
				// give 320 bytes of PCM.
				byte[] pcm = new byte[frame.data.length * 2];
				for (int i = 0; i < frame.data.length; i++) {
					int sample = pcm(frame.data[i]);
					pcm[2 * i] = (byte) sample;
					pcm[2 * i + 1] = (byte) (sample >> 8);
				}
				mAudioTrack.write(pcm, 0, pcm.length);
			}
		} else if (frame.channel == mChannel) {
			mCallBack.onUpdateData(mIdent, frame);
			mFrameQueue.put(frame);
		}
	}

	/** Runs on its own thread while the stream plays: frames from the queue to pictures. */
	private void decode() {
		VideoDecoder decoder = new VideoDecoder();
		if (decoder.init(CODEC_H264) != 0) {
			stopped(0);
			return;
		}
		// Four bytes per pixel of the reported size, e.g. 1280x720 gives 3,686,400 bytes; before
		// any format arrives it assumes 1920x1088.
		byte[] picture = new byte[mFormat == null ? 1920 * 1088 * 4 : mFormat.width * mFormat.height * 4];
		boolean first = true;
		try {
			while (mRunning) {
				// The 200 ms timeout lets the loop see a cleared mRunning even when no frames
				// come.
				EyeFrameData frame = mFrameQueue.take(200);
				if (frame == null)
					continue;
				int size = decoder.decode(frame.data, frame.data.length, picture, picture.length);
				// On -2 the buffer is doubled and the frame decoded once more; a second failure
				// skips the frame.
				if (size == -2) {
					picture = new byte[picture.length * 2];
					size = decoder.decode(frame.data, frame.data.length, picture, picture.length);
				}
				if (size <= 0)
					continue;
				// The result packs width in the high and height in the low 16 bits: 0x050002D0
				// gives a 1280x720 bitmap.
				Bitmap bitmap = Bitmap.createBitmap(size >>> 16, size & 0xffff, Bitmap.Config.ARGB_8888);
				bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(picture, 0, bitmap.getByteCount()));
				if (first)
					mCallBack.getFirstIFrame(mIdent, frame);
				first = false;
				mCallBack.onUpdateData(mIdent, frame, bitmap);
			}
		} catch (InterruptedException e) {
		} finally {
			decoder.release();
		}
	}

	void chanSwitch(byte chanIndex) {
		// Changed before the device answers, so onFrame drops the old channel's video at once.
		mChannel = chanIndex;
		write(EyeProtocolParser.switchChannelRequest(chanIndex));
	}

	void chanGroupSwitch(byte[] srcChanIndex, byte[] dstChanIndex) {
		write(EyeProtocolParser.switchChannelGroupRequest(srcChanIndex, dstChanIndex));
	}

	void addChannelStream(byte[] videoChannel, byte dataType) {
		write(EyeProtocolParser.addChannelStreamRequest(videoChannel, dataType));
	}

	void stopChannelStream(byte videoChannel, byte audioChannel) {
		write(EyeProtocolParser.stopChannelStreamRequest(videoChannel, audioChannel));
	}

	void remoteLock(String playcode, int setting) {
		write(EyeProtocolParser.lockRequest(playcode, setting));
	}

	void remoteControl(EyeRemoteCommand cmd) {
		// The command byte is the enum's ordinal, so reordering EyeRemoteCommand changes what the
		// device receives.
		write(EyeProtocolParser.controlRequest(mChannel, cmd.ordinal(), GlobalUtil.PTZstep));
	}

	synchronized boolean getAudio() {
		return mAudioTrack != null;
	}

	/** Plays the device's G.711 audio, or stops it; returns whether it plays now. */
	synchronized boolean setAudio(boolean audio) {
		if (!audio) {
			if (mAudioTrack != null)
				mAudioTrack.release();
			mAudioTrack = null;
		} else if (mAudioTrack == null && mFormat != null && mFormat.audioFormat == AudioType.WAVE_FORMAT_G711) {
			try {
				int rate = mFormat.audioSampleRate;
				// The buffer is at least rate bytes, e.g. 8000 Hz gives 8000 bytes, half a second
				// of 16-bit mono.
				mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, rate, AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT, Math.max(rate, AudioTrack.getMinBufferSize(rate,
								AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT)), AudioTrack.MODE_STREAM);
				mAudioTrack.play();
			} catch (RuntimeException e) {
				Log.e(TAG, "audio: " + e);
				mAudioTrack = null;
			}
		}
		return mAudioTrack != null;
	}

	boolean getTalk() {
		return mTalk;
	}

	/** Asks the device to talk, its answer comes through onTalk; or ends talking. Returns whether talk was asked for. */
	boolean setTalk(boolean talk) {
		if (talk) {
			// Asking only sends the request; mTalk stays false until onTalk sees success.
			write(EyeProtocolParser.talkRequest(mChannel));
		} else if (mTalk) {
			mTalk = false;
			write(EyeProtocolParser.endTalkRequest());
		}
		return talk;
	}

	@Override
	public void onTalk(boolean success) {
		// The !mTalk check keeps a repeated success answer from starting a second talk thread.
		if (success && !mTalk) {
			mTalk = true;
			new Thread("EyeSourceTrans talk") {
				@Override
				public void run() {
					talk();
				}
			}.start();
		}
		mCallBack.onTalkRespone(mIdent, success);
	}

	@Override
	public void onRecordEnd() {
		if (mRunning) {
			mRunning = false;
			mCallBack.onUpdateState(mIdent, TransState.Ended, 0);
		}
	}

	@Override
	public void onAnswer(int type, int result) {
		Log.i(TAG, mIdent.getRecordName() + " answer " + type + ": " + result);
	}

	/** While talk is on: the microphone, as G.711 mu-law, to the device. */
	private void talk() {
		int rate = 8000;
		AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(rate, AudioRecord.getMinBufferSize(rate,
						AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)));
		// rate / 25 is 320 samples, 40 ms of audio per packet.
		short[] pcm = new short[rate / 25];
		try {
			record.startRecording();
			int count;
			// Ends when talk is turned off, the stream stops, or read returns 0 or an error code.
			while (mTalk && mRunning && (count = record.read(pcm, 0, pcm.length)) > 0) {
				byte[] ulaw = new byte[count];
				for (int i = 0; i < count; i++)
					ulaw[i] = ulaw(pcm[i]);
				write(EyeProtocolParser.talkAudio(ulaw));
			}
		} catch (RuntimeException e) {
			Log.e(TAG, "talk: " + e);
		} finally {
			record.release();
		}
	}

	/** G.711 mu-law of one 16-bit sample. */
	static byte ulaw(int sample) {
		int sign = sample < 0 ? 0x80 : 0;
		// Magnitude is clipped to 32635 so adding the bias 0x84 stays within 15 bits.
		int magnitude = Math.min(Math.abs(sample), 32635) + 0x84;
		int exponent = 7;
		// The exponent is the position of the highest set bit from bit 14 down to bit 7; e.g. 1000
		// gives magnitude 1132, highest bit 10, exponent 3.
		for (int mask = 0x4000; (magnitude & mask) == 0 && exponent > 0; mask >>= 1)
			exponent--;
		// The four mantissa bits follow that bit, and the whole byte is inverted: 1000 gives 0x31,
		// stored as 0xCE.
		return (byte) ~(sign | exponent << 4 | (magnitude >> (exponent + 3)) & 0x0f);
	}

	/** The 16-bit sample of one G.711 mu-law byte. */
	static int pcm(byte ulaw) {
		int value = ~ulaw & 0xff;
		// Rebuilds the biased magnitude from mantissa and exponent: 0xCE inverts to 0x31, and (8 +
		// 132) << 3 - 132 gives 988.
		int magnitude = (((value & 0x0f) << 3) + 0x84 << ((value >> 4) & 0x07)) - 0x84;
		return (value & 0x80) != 0 ? -magnitude : magnitude;
	}

	int getVideoFPS() {
		return mVideoFPS;
	}
}
