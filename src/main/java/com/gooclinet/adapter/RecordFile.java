package com.gooclinet.adapter;

import java.io.Serializable;

/**
 * One recording kept on a device: its channel and the times it runs between (seconds since 1970).
 */
public class RecordFile implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Counted from 0. Lists show it plus one.
	 */
	public byte channel;
	public long startTime;
	public long stopTime;
	/** 0 a timed or manual recording, 1 an alarm's. */
	public byte eventType;
}
