package com.gooclinet.adapter;

/**
 * Queue of received frames waiting to be decoded. In real-time mode late frames are dropped up to
 * the next key frame; in quality mode every frame is kept.
 */
public class EyeFrameQueue {
	private static boolean realTime = true;

	public static void setRealTime() {
		realTime = true;
	}

	public static void setQuality() {
		realTime = false;
	}
}
