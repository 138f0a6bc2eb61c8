/*
 * Declares the base of a frame source bound to one SourceIdent, the states it reports and the
 * callback it reports through. createSourceTrans builds the network transport on every call and
 * does not pass the version on. A caller starts a source with request and stops it with close, and
 * results come back through the callback.
 */
package com.sydefen.comm;

import android.graphics.Bitmap;

import com.gooclinet.adapter.EyeFrameData;
import com.video.h264.EyeProtocolParser.StreamDataFormat;

/**
 * A source of frames for one SourceIdent.
 */
public abstract class EyeSourceTrans {
	public enum TransState {
		Connecting, Playing, Stopped,
		/** A recording played to its end. */
		Ended
	}

	/**
	 * Each call carries the ident, so one listener can tell several sources apart.
	 */
	interface EyeSourceTransCallBack {
		void onUpdateData(SourceIdent ident, EyeFrameData data);
		void onUpdateData(SourceIdent ident, EyeFrameData data, Bitmap bitmap);
		void onUpdateState(SourceIdent ident, TransState state, int errCode);
		void onGetStreamInfo(SourceIdent ident, StreamDataFormat stream_format);
		void onTalkRespone(SourceIdent ident, boolean result);
		void notifyUpNetMode(SourceIdent ident, String netMode);
		void notifyUpNetMode2(SourceIdent ident, int stream);
		void getFirstIFrame(SourceIdent ident, EyeFrameData data);
		void notifyUpChannelNum(SourceIdent ident, int num);
	}

	/**
	 * Fixed for the life of the source; getIdent returns it to whoever holds the transport.
	 */
	protected final SourceIdent mIdent;

	protected EyeSourceTrans(SourceIdent ident) {
		mIdent = ident;
	}

	/** Every stream, live or recorded, comes from a device over the network. */
	static EyeSourceTrans createSourceTrans(SourceIdent ident, EyeSourceTransCallBack callBack,
			int streamMode, int dataType, int version, byte[] channelGroup) {
		return new EyeSourceTransNet(ident, callBack, streamMode, dataType, channelGroup);
	}

	SourceIdent getIdent() {
		return mIdent;
	}

	abstract boolean isNet();

	abstract void request();

	abstract void close();
}
