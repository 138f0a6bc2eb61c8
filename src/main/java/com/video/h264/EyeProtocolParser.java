package com.video.h264;

import com.gooclinet.adapter.EyeFrameData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Reads the device's TLV stream and builds the requests sent to it. Each TLV is a u16 type (the
 * values of Command), a u16 length and the value, little-endian; a TLV may arrive split over
 * reads or several in one read.
 */
public class EyeProtocolParser {
	/**
	 * The format of the stream as the device reports it.
	 */
	public static class StreamDataFormat {
		public String videoCodec;
		public int width;
		public int height;
		public int frameRate;
		/** One of com.view.AudioType's codes, 0 without audio. */
		public int audioFormat;
		public int audioSampleRate;
	}

	/** What the stream tells, in the order it arrives. */
	public interface ParserCallBack {
		void onLogin(boolean success, int result);
		void onChannelCount(int count);
		void onStreamFormat(StreamDataFormat format);
		void onFrame(EyeFrameData frame);
	}

	private static final int HEADER = 4;
	private byte[] buf = new byte[HEADER + 0xffff];
	private int len;
	private int videoChannel, audioChannel;
	private long videoTime, audioTime;

	public void parse(byte[] data, int offset, int length, ParserCallBack callBack) {
		if (buf.length < len + length)
			buf = Arrays.copyOf(buf, len + length);
		System.arraycopy(data, offset, buf, len, length);
		len += length;
		ByteBuffer in = ByteBuffer.wrap(buf, 0, len).order(ByteOrder.LITTLE_ENDIAN);
		int pos = 0;
		while (len - pos >= HEADER) {
			int type = in.getShort(pos) & 0xffff, size = in.getShort(pos + 2) & 0xffff;
			if (len - pos - HEADER < size)
				break;
			ByteBuffer value = ByteBuffer.wrap(Arrays.copyOfRange(buf, pos + HEADER, pos + HEADER + size))
					.order(ByteOrder.LITTLE_ENDIAN);
			pos += HEADER + size;
			onTlv(type, value, callBack);
		}
		System.arraycopy(buf, pos, buf, 0, len - pos);
		len -= pos;
	}

	private void onTlv(int type, ByteBuffer value, ParserCallBack callBack) {
		switch (type) {
		case Command.TLV_T_LOGIN_RSP: {
			int result = value.getShort(0);
			callBack.onLogin(result == Command._RESPONSECODE_SUCC, result);
			break;
		}
		case Command.TLV_T_DEVICE_INFO:
			callBack.onChannelCount(value.get(0) & 0xff);
			break;
		case Command.TLV_T_STREAM_FORMAT_INFO: {
			StreamDataFormat format = new StreamDataFormat();
			format.videoCodec = new String(value.array(), 0, 4);
			format.width = value.getShort(4) & 0xffff;
			format.height = value.getShort(6) & 0xffff;
			format.frameRate = value.getShort(8) & 0xffff;
			format.audioFormat = value.getShort(10) & 0xffff;
			format.audioSampleRate = value.getShort(12) & 0xffff;
			callBack.onStreamFormat(format);
			break;
		}
		case Command.TLV_T_VIDEO_FRAME_INFO:
			videoChannel = value.get(0) & 0xff;
			videoTime = value.getInt(8) & 0xffffffffL;
			break;
		case Command.TLV_T_VIDEO_IFRAME_DATA:
		case Command.TLV_T_VIDEO_PFRAME_DATA:
			callBack.onFrame(new EyeFrameData(type == Command.TLV_T_VIDEO_IFRAME_DATA ? EyeFrameData.VIDEO_I
					: EyeFrameData.VIDEO_P, videoChannel, videoTime, value.array()));
			break;
		case Command.TLV_T_AUDIO_INFO:
			audioChannel = value.get(0) & 0xff;
			audioTime = value.getInt(4) & 0xffffffffL;
			break;
		case Command.TLV_T_AUDIO_DATA:
			callBack.onFrame(new EyeFrameData(EyeFrameData.AUDIO, audioChannel, audioTime, value.array()));
			break;
		default:
			break;
		}
	}

	public static byte[] tlv(int type, byte[] value) {
		return ByteBuffer.allocate(HEADER + value.length).order(ByteOrder.LITTLE_ENDIAN).putShort((short) type)
				.putShort((short) value.length).put(value).array();
	}

	/** Logs in and asks for one channel's stream: user[16], password[16], u8 channel, stream type, data type, 0. */
	public static byte[] loginRequest(String user, String password, int channel, int streamType, int dataType) {
		ByteBuffer value = ByteBuffer.allocate(36);
		value.put(Arrays.copyOf(user.getBytes(), 16)).put(Arrays.copyOf(password.getBytes(), 16));
		value.put((byte) channel).put((byte) streamType).put((byte) dataType);
		return tlv(Command.TLV_T_LOGIN_REQ, value.array());
	}

	public static byte[] keepAliveRequest() {
		return tlv(Command.TLV_T_KEEP_ALIVE_REQ, new byte[0]);
	}
}
