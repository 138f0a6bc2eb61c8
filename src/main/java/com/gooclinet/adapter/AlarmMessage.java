package com.gooclinet.adapter;

import java.io.Serializable;

/**
 * One alarm from a device: its text, the device name and the channel it came from.
 */
public class AlarmMessage implements Serializable {
	/**
	 * Kept fixed, so a serialized alarm still reads back after the class is rebuilt.
	 */
	private static final long serialVersionUID = 1L;
	private final String alarminfo;
	private final String recordName;
	private final String channelId;

	/**
	 * Values are stored as given, may be null, and never change afterwards.
	 */
	public AlarmMessage(String alarminfo, String recordName, String channelId) {
		this.alarminfo = alarminfo;
		this.recordName = recordName;
		this.channelId = channelId;
	}

	public String alarminfo() {
		return alarminfo;
	}

	public String recordName() {
		return recordName;
	}

	public String channelId() {
		return channelId;
	}
}
