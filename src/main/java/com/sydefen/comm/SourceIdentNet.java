package com.sydefen.comm;

/**
 * The ident of a stream that comes over the network.
 */
public class SourceIdentNet extends SourceIdent {
	public SourceIdentNet(SourceIdent ident) {
		super(ident.getRecordName(), ident.getChanIndex());
		setVersion(ident.getVersion());
		setPlayRecord(ident.isPlayRecord());
	}
}
