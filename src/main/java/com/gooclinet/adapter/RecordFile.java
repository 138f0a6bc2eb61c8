package com.gooclinet.adapter;

import java.io.Serializable;

/**
 * One recording kept on a device: kept by its channel.
 */
public class RecordFile implements Serializable {
	private static final long serialVersionUID = 1L;
	public byte channel;
}
