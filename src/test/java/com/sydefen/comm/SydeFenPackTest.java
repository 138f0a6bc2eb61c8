/*
 * Checks how SydeFenPack checks and reads answers: anlyData returns a packet's body only for the
 * expected command, intact magic and full length, and a deserialize of a body that is too short
 * throws IOException.
 */
package com.sydefen.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

/** The rules the server's and the LAN search's answers are read by. */
public class SydeFenPackTest {

	private static byte[] openConnAnswer(int result, String uid) {
		// Body of 60 bytes: result int, UID padded to 32 bytes, address padded to 16, port 8101
		// and mode 3, all little-endian.
		ByteBuffer body = ByteBuffer.allocate(4 + 32 + 16 + 8).order(ByteOrder.LITTLE_ENDIAN).putInt(result)
				.put(SydeFenPack.text(uid, 32)).put(SydeFenPack.text("127.0.0.1", 16)).putInt(8101).putInt(3);
		return SydeFenPack.pack(SydeFenPack.OPEN_CONN_RESPONSE, body.array());
	}

	@Test
	public void anAnswerIsReadOnlyWithItsCommandMagicAndWholeBody() throws Exception {
		byte[] packet = openConnAnswer(SydeFenPack._GooResponseResult._RESPONSE_DEVICE_OFFLINE, "GOO-1");
		SydeFenPack._GooOpenConnResponse answer = SydeFenPack._GooOpenConnResponse
				.deserialize(SydeFenPack.anlyData(packet, SydeFenPack.OPEN_CONN_RESPONSE), 0);
		assertEquals(SydeFenPack._GooResponseResult._RESPONSE_DEVICE_OFFLINE, answer.result);
		assertEquals("GOO-1", SydeFenPack.text(answer.deviceId));
		assertEquals("127.0.0.1", SydeFenPack.text(answer.address));
		assertEquals(8101, answer.port);
		assertEquals(3, answer.mode);

		// Each of these cases makes anlyData return null: another command, one flipped magic bit,
		// one byte missing, a 3-byte packet.
		assertNull(SydeFenPack.anlyData(packet, SydeFenPack.SEARCH_RESPONSE)); // another command
		byte[] wrongMagic = packet.clone();
		wrongMagic[0] ^= 1;
		assertNull(SydeFenPack.anlyData(wrongMagic, SydeFenPack.OPEN_CONN_RESPONSE));
		byte[] cut = java.util.Arrays.copyOf(packet, packet.length - 1);
		assertNull(SydeFenPack.anlyData(cut, SydeFenPack.OPEN_CONN_RESPONSE));
		assertNull(SydeFenPack.anlyData(new byte[3], SydeFenPack.OPEN_CONN_RESPONSE));
	}

	@Test(expected = IOException.class)
	public void aShortBodyIsNotRead() throws Exception {
		// A 20-byte body is too short, so deserialize throws rather than reading past it.
		SydeFenPack._GooSearchDeviceResponse.deserialize(new byte[20], 0);
	}
}
