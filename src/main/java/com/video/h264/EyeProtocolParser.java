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

		/** The device's answer to a talk request. */
		void onTalk(boolean success);

		/** The device's answer to another request: the answer's TLV type and its result code. */
		void onAnswer(int type, int result);

		/** A recording being played came to its end. */
		void onRecordEnd();
	}

	/** The TLV types a record search reads: the login's answer, the search's answer, one clip. */
	public static final int LOGIN_ANSWER = Command.TLV_T_LOGIN_RSP;
	public static final int SEARCH_ANSWER = Command.TLV_T_SEARCH_FILE_RSP;
	public static final int FILE_INFO = Command.TLV_T_FILE_INFO;
	public static final int ANSWER_SUCCESS = Command._RESPONSECODE_SUCC;

	private static final int HEADER = 4;
	/**
	 * Holds one TLV of the largest size; parse grows it when more is pending.
	 */
	private byte[] buf = new byte[HEADER + 0xffff];
	private int len;
	/**
	 * The info TLVs set these, and the frame data TLVs after them use them, so info must arrive
	 * first. This state belongs to one stream, so each stream needs its own parser.
	 */
	private int videoChannel, audioChannel;
	private long videoTime, audioTime;

	public void parse(byte[] data, int offset, int length, ParserCallBack callBack) {
		// The pending bytes and the new ones must both fit.
		if (buf.length < len + length)
			buf = Arrays.copyOf(buf, len + length);
		System.arraycopy(data, offset, buf, len, length);
		len += length;
		ByteBuffer in = ByteBuffer.wrap(buf, 0, len).order(ByteOrder.LITTLE_ENDIAN);
		int pos = 0;
		while (len - pos >= HEADER) {
			int type = in.getShort(pos) & 0xffff, size = in.getShort(pos + 2) & 0xffff;
			// An incomplete TLV stays in buf. For example, 10 bytes holding a TLV of length 3 plus
			// 3 more bytes consume 7 and keep 3.
			if (len - pos - HEADER < size)
				break;
			// The value is copied so a frame can keep its array after buf is overwritten.
			ByteBuffer value = ByteBuffer.wrap(Arrays.copyOfRange(buf, pos + HEADER, pos + HEADER + size))
					.order(ByteOrder.LITTLE_ENDIAN);
			pos += HEADER + size;
			onTlv(type, value, callBack);
		}
		// Moves the unread tail to the front for the next call.
		System.arraycopy(buf, pos, buf, 0, len - pos);
		len -= pos;
	}

	private void onTlv(int type, ByteBuffer value, ParserCallBack callBack) {
		switch (type) {
		case Command.TLV_T_LOGIN_RSP: {
			// The result is read as a signed short before comparing it with _RESPONSECODE_SUCC.
			int result = value.getShort(0);
			callBack.onLogin(result == Command._RESPONSECODE_SUCC, result);
			break;
		}
		case Command.TLV_T_DEVICE_INFO:
			callBack.onChannelCount(value.get(0) & 0xff);
			break;
		case Command.TLV_T_STREAM_FORMAT_INFO: {
			StreamDataFormat format = new StreamDataFormat();
			// Value layout: a 4-byte codec name, then width, height, frame rate, audio format and
			// sample rate as u16 at offsets 4 to 12.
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
			// Times are unsigned u32, widened to a long.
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
		case Command.TLV_T_TALK_RSP:
			callBack.onTalk(value.getShort(0) == Command._RESPONSECODE_SUCC);
			break;
		case Command.TLV_T_RECORD_EOF:
			callBack.onRecordEnd();
			break;
		case Command.TLV_T_PLAY_RECORD_RSP:
		case Command.TLV_T_CONTROL_RSP:
		case Command.TLV_T_LOCK_RSP:
		case Command.TLV_T_ENDAUDIO_RSP:
		case Command.TLV_T_SWITCH_CHANNEL_RSP:
		case Command.TLV_T_SWITCH_CHANNEL_GROUP_RSP:
		case Command.TLV_T_CHANNEL_VIDEO_RSP:
		case Command.TLV_T_STOP_STREAM_DATA_RSP:
			callBack.onAnswer(type, value.getShort(0));
			break;
		default:
			break;
		}
	}

	public static byte[] tlv(int type, byte[] value) {
		// The length is written as u16, so a value must be 65535 bytes or less.
		return ByteBuffer.allocate(HEADER + value.length).order(ByteOrder.LITTLE_ENDIAN).putShort((short) type)
				.putShort((short) value.length).put(value).array();
	}

	/** Logs in and asks for one channel's stream: user[16], password[16], u8 channel, stream type, data type, 0. */
	public static byte[] loginRequest(String user, String password, int channel, int streamType, int dataType) {
		// User and password are cut or zero-padded to 16 bytes each.
		ByteBuffer value = ByteBuffer.allocate(36);
		value.put(Arrays.copyOf(user.getBytes(), 16)).put(Arrays.copyOf(password.getBytes(), 16));
		value.put((byte) channel).put((byte) streamType).put((byte) dataType);
		return tlv(Command.TLV_T_LOGIN_REQ, value.array());
	}

	public static byte[] keepAliveRequest() {
		return tlv(Command.TLV_T_KEEP_ALIVE_REQ, new byte[0]);
	}

	/** PTZ and lens: u8 channel, u8 command (EyeRemoteCommand's order), u8 step, u8 0. */
	public static byte[] controlRequest(int channel, int command, int step) {
		return tlv(Command.TLV_T_CONTROL_REQ, new byte[] { (byte) channel, (byte) command, (byte) step, 0 });
	}

	/** password[16], u8 action (0 lock, 1 unlock), u8[3] 0. */
	public static byte[] lockRequest(String password, int action) {
		// Padding to 16 and then to 20 bytes leaves bytes 17 to 19 zero.
		byte[] value = Arrays.copyOf(Arrays.copyOf(password.getBytes(), 16), 20);
		value[16] = (byte) action;
		return tlv(Command.TLV_T_LOCK_REQ, value);
	}

	public static byte[] talkRequest(int channel) {
		return tlv(Command.TLV_T_TALK_REQ, new byte[] { (byte) channel, 0, 0, 0 });
	}

	/** G.711 mu-law from the microphone. */
	public static byte[] talkAudio(byte[] ulaw) {
		return tlv(Command.TLV_T_AUDIO_SEND_REQ, ulaw);
	}

	public static byte[] endTalkRequest() {
		return tlv(Command.TLV_T_ENDAUDIO_REQ, new byte[0]);
	}

	public static byte[] switchChannelRequest(int channel) {
		return tlv(Command.TLV_T_SWITCH_CHANNEL_REQ, new byte[] { (byte) channel, 0, 0, 0 });
	}

	/** u8 count, then the channels left, then the channels taken instead. */
	public static byte[] switchChannelGroupRequest(byte[] src, byte[] dst) {
		ByteBuffer value = ByteBuffer.allocate(1 + src.length + dst.length);
		// The count is src's length; dst follows with no count of its own.
		return tlv(Command.TLV_T_SWITCH_CHANNEL_GROUP_REQ, value.put((byte) src.length).put(src).put(dst).array());
	}

	/** u8 count, the channels, u8 data type; the answer is u16 result, u32 mask of streamed channels, u32 0. */
	public static byte[] addChannelStreamRequest(byte[] channels, int dataType) {
		ByteBuffer value = ByteBuffer.allocate(2 + channels.length);
		// The count is one byte, so more than 255 channels would wrap.
		return tlv(Command.TLV_T_CHANNEL_VIDEO_REQ, value.put((byte) channels.length).put(channels).put((byte) dataType).array());
	}

	/** Asks for the recordings of a channel (0xff: every channel) between two times. */
	public static byte[] searchFileRequest(int channel, long from, long to) {
		return channelTimes(Command.TLV_T_SEARCH_FILE_REQ, channel, from, to);
	}

	/** Plays one recorded clip. */
	public static byte[] playRecordRequest(int channel, long start, long stop) {
		return channelTimes(Command.TLV_T_PLAY_RECORD_REQ, channel, start, stop);
	}

	/** u8 channel, u8[3] 0, u32 start, u32 stop (seconds since 1970). */
	private static byte[] channelTimes(int type, int channel, long start, long stop) {
		// Absolute puts at 4 and 8 leave bytes 1 to 3 zero. Each time keeps its low 32 bits.
		ByteBuffer value = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).put((byte) channel);
		return tlv(type, value.putInt(4, (int) start).putInt(8, (int) stop).array());
	}

	/** u8 video channel, u8 audio channel. */
	public static byte[] stopChannelStreamRequest(int videoChannel, int audioChannel) {
		return tlv(Command.TLV_T_STOP_STREAM_DATA_REQ, new byte[] { (byte) videoChannel, (byte) audioChannel, 0, 0 });
	}
}
