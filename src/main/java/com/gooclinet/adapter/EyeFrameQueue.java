package com.gooclinet.adapter;

import java.util.LinkedList;

/**
 * Queue of received frames waiting to be decoded. In real-time mode late frames are dropped up to
 * the next key frame; in quality mode every frame is kept.
 */
public class EyeFrameQueue {
	/** In real-time mode, this many frames waiting means the decoder is late. */
	static final int LATE = 5;
	/**
	 * Static, so switching mode affects every queue at once, including queues already filling.
	 */
	private static boolean realTime = true;

	private final LinkedList<EyeFrameData> frames = new LinkedList<EyeFrameData>();
	/** Nothing decodes before a key frame, at the start and after a drop. */
	private boolean waitKey = true;

	public static void setRealTime() {
		realTime = true;
	}

	public static void setQuality() {
		realTime = false;
	}

	public synchronized void put(EyeFrameData frame) {
		// The decoder is late, so the backlog is dropped. Waiting for a key frame keeps the
		// decoder from getting a P frame whose reference was thrown away.
		if (realTime && frames.size() >= LATE) {
			frames.clear();
			waitKey = true;
		}
		if (waitKey && !frame.isKeyFrame())
			return;
		waitKey = false;
		frames.add(frame);
		notifyAll();
	}

	/** The next frame, or null after waiting this long for one. */
	public synchronized EyeFrameData take(long timeout) throws InterruptedException {
		// Waits only once. A timeout of 0 waits until woken, and a wakeup without a frame still
		// returns null.
		if (frames.isEmpty())
			wait(timeout);
		return frames.poll();
	}

	public synchronized int size() {
		return frames.size();
	}
}
