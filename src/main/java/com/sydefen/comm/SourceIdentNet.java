package com.sydefen.comm;

/**
 * The ident of a stream that comes over the network, as the socket layer knows it. It follows the
 * ident it was made from, so a renamed device keeps its socket.
 */
public class SourceIdentNet extends SourceIdent {
	private final SourceIdent ident;

	public SourceIdentNet(SourceIdent ident) {
		super(ident.getRecordName(), ident.getChanIndex());
		this.ident = ident;
	}

	/**
	 * Every getter asks the wrapped ident, so a rename or other change of it shows through here.
	 */
	@Override
	public String getRecordName() {
		return ident.getRecordName();
	}

	@Override
	public int getChanIndex() {
		return ident.getChanIndex();
	}

	@Override
	public int getVersion() {
		return ident.getVersion();
	}

	@Override
	public boolean isPlayRecord() {
		return ident.isPlayRecord();
	}
}
