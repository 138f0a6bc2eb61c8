package com.video.h264;

/**
 * Reads the device's TLV stream.
 */
public class EyeProtocolParser {
	/**
	 * The format of the stream as the device reports it.
	 */
	public static class StreamDataFormat {
	}
}
