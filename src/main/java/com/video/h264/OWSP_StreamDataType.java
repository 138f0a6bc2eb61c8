package com.video.h264;

/**
 * What a requested stream carries.
 */
public class OWSP_StreamDataType {
	/**
	 * Plain int constants, so any int compiles where these are expected.
	 */
	public static final int OWSP_VIDEO_DATA = 0;
	public static final int OWSP_MIXED_DATA = 2;
}
