/*
 * Feeds one byte stream of six TLVs to EyeProtocolParser, once whole and once in small pieces, and
 * checks that the callback records the same events in both cases. The parser keeps partial TLVs
 * between parse calls, so one instance must see all pieces in order.
 */
package com.video.h264;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.gooclinet.adapter.EyeFrameData;
import com.video.h264.EyeProtocolParser.StreamDataFormat;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** TLVs split over reads and joined in one read give the same events. */
public class EyeProtocolParserTest {
	private final List<String> events = new ArrayList<String>();
	private final List<EyeFrameData> frames = new ArrayList<EyeFrameData>();
	/**
	 * Records each callback as a line of text, and each frame object as well, in call order.
	 */
	private final EyeProtocolParser.ParserCallBack callBack = new EyeProtocolParser.ParserCallBack() {
		public void onLogin(boolean success, int result) {
			events.add("login " + success + " " + result);
		}

		public void onChannelCount(int count) {
			events.add("channels " + count);
		}

		public void onStreamFormat(StreamDataFormat format) {
			events.add("format " + format.videoCodec + " " + format.width + "x" + format.height);
		}

		public void onFrame(EyeFrameData frame) {
			frames.add(frame);
			events.add("frame " + frame.type + " ch" + frame.channel + " t" + frame.time);
		}

		public void onTalk(boolean success) {
			events.add("talk " + success);
		}

		public void onAnswer(int type, int result) {
			events.add("answer " + type + " " + result);
		}

		public void onRecordEnd() {
			events.add("end");
		}
	};

	private static byte[] stream() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(EyeProtocolParser.tlv(Command.TLV_T_LOGIN_RSP, new byte[] { 1, 0, 0, 0 }));
		out.write(EyeProtocolParser.tlv(Command.TLV_T_DEVICE_INFO, new byte[] { 4, 0, 0, 0 }));
		out.write(EyeProtocolParser.tlv(Command.TLV_T_STREAM_FORMAT_INFO, ByteBuffer.allocate(16)
				.order(ByteOrder.LITTLE_ENDIAN).put("H264".getBytes()).putShort((short) 640).putShort((short) 480).array()));
		out.write(EyeProtocolParser.tlv(Command.TLV_T_VIDEO_FRAME_INFO, ByteBuffer.allocate(12)
				.order(ByteOrder.LITTLE_ENDIAN).put((byte) 2).putInt(8, 40000).array()));
		byte[] big = new byte[60000];
		// The last byte of the 60000-byte body is marked so a frame cut short would fail the
		// check.
		big[59999] = 7;
		out.write(EyeProtocolParser.tlv(Command.TLV_T_VIDEO_IFRAME_DATA, big));
		out.write(EyeProtocolParser.tlv(Command.TLV_T_LOGIN_RSP, new byte[] { 2, 0, 0, 0 }));
		return out.toByteArray();
	}

	/**
	 * The frame-info TLV yields no event of its own; its channel and time show in the one frame
	 * event, fired for the I-frame data.
	 */
	private static final String[] EXPECTED = { "login true 1", "channels 4", "format H264 640x480",
			"frame 0 ch2 t40000", "login false 2" };

	@Test
	public void joinedTlvsInOneRead() throws Exception {
		byte[] data = stream();
		new EyeProtocolParser().parse(data, 0, data.length, callBack);
		assertArrayEquals(EXPECTED, events.toArray());
		assertEquals(7, frames.get(0).data[59999]);
	}

	@Test
	public void tlvsSplitAnywhere() throws Exception {
		byte[] data = stream();
		EyeProtocolParser parser = new EyeProtocolParser();
		for (int i = 0, step; i < data.length; i += step) {
			// Pieces of 3 bytes for the first 200 bytes split headers and small TLVs, then
			// 4099-byte pieces split the large body; Math.min shortens the last piece to what is
			// left.
			step = Math.min(i < 200 ? 3 : 4099, data.length - i);
			parser.parse(data, i, step, callBack);
		}
		assertArrayEquals(EXPECTED, events.toArray());
		assertEquals(60000, frames.get(0).data.length);
	}
}
