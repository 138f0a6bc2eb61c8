package com.sydefen.comm;

/**
 * Frames of one device channel received over the network.
 */
class EyeSourceTransNet extends EyeSourceTrans {

	EyeSourceTransNet(SourceIdent ident) {
		super(ident);
	}

	@Override
	boolean isNet() {
		return true;
	}

	@Override
	void request() {
	}

	@Override
	void close() {
	}

	void notifyRead() {
	}

	void chanSwitch(byte chanIndex) {
	}

	void chanGroupSwitch(byte[] srcChanIndex, byte[] dstChanIndex) {
	}

	void addChannelStream(byte[] videoChannel, byte dataType) {
	}

	void stopChannelStream(byte videoChannel, byte audioChannel) {
	}

	void remoteLock(String playcode, int setting) {
	}

	void remoteControl(EyeRemoteCommand cmd) {
	}

	boolean getAudio() {
		return false;
	}

	boolean setAudio(boolean audio) {
		return false;
	}

	boolean getTalk() {
		return false;
	}

	boolean setTalk(boolean talk) {
		return false;
	}

	int getVideoFPS() {
		return 0;
	}
}
