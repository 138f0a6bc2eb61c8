/*
 * Names one stream by device record name, channel and whether it plays a recording. equals and
 * hashCode use these through the getters, while the version is carried but not compared.
 */
package com.sydefen.comm;

/**
 * Names one stream: a device (by its record name) and a channel, live or a recording.
 */
public class SourceIdent {
	private String recordName;
	private int chanIndex;
	private int version;
	private boolean playRecord;

	protected SourceIdent(String recordName, int chanIndex) {
		this.recordName = recordName;
		this.chanIndex = chanIndex;
	}

	/**
	 * Returns null when there is no device name or the channel is negative.
	 */
	public static SourceIdent createSourceIdent(String recordName, byte chanIndex) {
		// The channel arrives as a byte, so only 0 to 127 pass.
		if (recordName == null || recordName.length() == 0 || chanIndex < 0)
			return null;
		return new SourceIdent(recordName, chanIndex);
	}

	public boolean isSameIdent(SourceIdent other) {
		// Goes through the getters, so a subclass that overrides them is compared by its
		// overridden values.
		return other != null && getChanIndex() == other.getChanIndex() && isPlayRecord() == other.isPlayRecord()
				&& getRecordName().equals(other.getRecordName());
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof SourceIdent && isSameIdent((SourceIdent) other);
	}

	@Override
	public int hashCode() {
		// playRecord is left out, so a live stream and a recording of one channel share a hash yet
		// are not equal.
		return getRecordName().hashCode() * 31 + getChanIndex();
	}

	public String getRecordName() {
		return recordName;
	}

	public void setRecordName(String recordName) {
		this.recordName = recordName;
	}

	public int getChanIndex() {
		return chanIndex;
	}

	public byte[] getChannelGroupIdex() {
		return new byte[] { (byte) chanIndex };
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public boolean isPlayRecord() {
		return playRecord;
	}

	public void setPlayRecord(boolean playRecord) {
		this.playRecord = playRecord;
	}
}
