package com.video.h264;

/**
 * Which stream of a device channel is asked for.
 */
public class OWSP_StreamType {
	/**
	 * Plain int constants, so any int compiles where these are expected.
	 */
	public static final int OWSP_STREAM_SUB = 1;
	public static final int OWSP_STREAM_VOD = 2;
}
