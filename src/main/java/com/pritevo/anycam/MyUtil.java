package com.pritevo.anycam;

/**
 * Byte helpers for the TLV structs. Values on the wire are little-endian: int2bytes and
 * short2bytes give big-endian bytes, which ChangeByteOrder reverses before writing, and
 * bytes2int and bytes2short read little-endian bytes.
 */
class MyUtil {

	/**
	 * Returns a copy of the first n bytes in reverse order.
	 */
	byte[] ChangeByteOrder(byte[] data, int n) {
		// n must not exceed data.length. Example: {1,2,3,4} with n 4 gives {4,3,2,1}.
		byte[] result = new byte[n];
		for (int i = 0; i < n; i++) {
			result[i] = data[n - 1 - i];
		}
		return result;
	}

	byte[] int2bytes(int value) {
		return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
	}

	byte[] short2bytes(short value) {
		return new byte[] { (byte) (value >> 8), (byte) value };
	}

	int bytes2int(byte[] data) {
		// Needs at least 4 bytes. Example: {0x78,0x56,0x34,0x12} reads as 0x12345678. The & 0xff
		// stops negative bytes from sign-extending.
		return (data[0] & 0xff) | (data[1] & 0xff) << 8 | (data[2] & 0xff) << 16 | (data[3] & 0xff) << 24;
	}

	short bytes2short(byte[] data) {
		return (short) ((data[0] & 0xff) | (data[1] & 0xff) << 8);
	}
}
