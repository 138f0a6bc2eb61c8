/*
 * Checks that TLV_HEADER writes and reads its two fields little-endian and that MyUtil's
 * int2bytes, ChangeByteOrder and bytes2int give back the original int.
 */
package com.pritevo.anycam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** MyUtil's byte order, as the TLV classes use it: values on the wire are little-endian. */
public class WireOrderTest {

	@Test
	public void aHeaderIsWrittenAndReadLittleEndian() throws Exception {
		TLV_HEADER header = new TLV_HEADER();
		header.tlv_type = 0x1234;
		header.tlv_len = 0x0506;
		byte[] wire = header.serialize();
		// 0x1234 goes out low byte first as 0x34, 0x12, then 0x0506 as 0x06, 0x05.
		assertArrayEquals(new byte[] { 0x34, 0x12, 0x06, 0x05 }, wire);

		// Offset 2 skips the two 9 bytes before the header.
		TLV_HEADER read = TLV_HEADER.deserialize(new byte[] { 9, 9, 0x34, 0x12, 0x06, 0x05 }, 2);
		assertEquals(0x1234, read.tlv_type);
		assertEquals(0x0506, read.tlv_len);
		MyUtil util = new MyUtil();
		assertEquals(0x01020304, util.bytes2int(util.ChangeByteOrder(util.int2bytes(0x01020304), 4)));
	}
}
