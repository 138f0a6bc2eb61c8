/*
 * Tests EyeFrameQueue's two static modes: real-time mode refuses P frames before a key frame and
 * empties a queue pushed past LATE frames until the next key frame, while quality mode keeps all
 * frames. tearDown puts the static mode back to real time so each test starts from it.
 */
package com.gooclinet.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Test;

/** The queueing rule live view rests on (the real-time or quality setting). */
public class EyeFrameQueueTest {
	private static EyeFrameData frame(int type) {
		// Only the type differs between test frames.
		return new EyeFrameData(type, 0, 0, new byte[1]);
	}

	@After
	public void tearDown() {
		EyeFrameQueue.setRealTime();
	}

	@Test
	public void realTimeDropsLateFramesUpToTheNextKeyFrame() throws Exception {
		EyeFrameQueue.setRealTime();
		EyeFrameQueue queue = new EyeFrameQueue();
		queue.put(frame(EyeFrameData.VIDEO_P)); // nothing decodes before a key frame
		assertEquals(0, queue.size());
		// LATE frames, the first a key frame, fill the queue exactly to its limit.
		for (int i = 0; i < EyeFrameQueue.LATE; i++)
			queue.put(frame(i == 0 ? EyeFrameData.VIDEO_I : EyeFrameData.VIDEO_P));
		assertEquals(EyeFrameQueue.LATE, queue.size());
		queue.put(frame(EyeFrameData.VIDEO_P)); // late: the queue is dropped
		queue.put(frame(EyeFrameData.VIDEO_P));
		assertEquals(0, queue.size());
		EyeFrameData key = frame(EyeFrameData.VIDEO_I);
		queue.put(key);
		// take returns the key frame, then null once the queue is empty.
		assertSame(key, queue.take(10));
		assertNull(queue.take(10));
	}

	@Test
	public void qualityKeepsEveryFrame() throws Exception {
		EyeFrameQueue.setQuality();
		EyeFrameQueue queue = new EyeFrameQueue();
		for (int i = 0; i < 3 * EyeFrameQueue.LATE; i++)
			queue.put(frame(i == 0 ? EyeFrameData.VIDEO_I : EyeFrameData.VIDEO_P));
		assertEquals(3 * EyeFrameQueue.LATE, queue.size());
	}
}
