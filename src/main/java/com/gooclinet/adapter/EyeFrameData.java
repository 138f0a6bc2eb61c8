package com.gooclinet.adapter;

/**
 * One received media frame: a video access unit or a piece of audio.
 */
public class EyeFrameData {
	public static final int VIDEO_I = 0;
	public static final int VIDEO_P = 1;
	public static final int AUDIO = 2;

	public final int type;
	public final int channel;
	/** Milliseconds, as the device stamps them. */
	public final long time;
	/**
	 * Held as given, not copied, so the sender must not reuse the array.
	 */
	public final byte[] data;

	public EyeFrameData(int type, int channel, long time, byte[] data) {
		this.type = type;
		this.channel = channel;
		this.time = time;
		this.data = data;
	}

	public boolean isKeyFrame() {
		return type == VIDEO_I;
	}
}
