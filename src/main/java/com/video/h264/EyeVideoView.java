package com.video.h264;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.gooclinet.adapter.EyeFrameData;
import com.sydefen.comm.EyeRemoteCommand;
import com.sydefen.comm.EyeSourceMgr;
import com.sydefen.comm.EyeSourceTrans.TransState;
import com.sydefen.comm.SourceIdent;
import com.video.h264.EyeProtocolParser.StreamDataFormat;

/**
 * One video pane: it asks EyeSourceMgr for a stream, draws the decoded pictures and says which
 * device and channel it plays, or that it is idle.
 */
public class EyeVideoView extends View implements EyeSourceMgr.EyeSourceCallBack {

	public interface EyeVideoCallBack {
		void reAllPlay();
		void onStopSource(SourceIdent ident);
		void onReConnect(SourceIdent ident);
		void notifyUpChannelNum(SourceIdent ident);
		void onTalkRespone(SourceIdent ident, boolean result);
	}

	private static final int RECONNECT_DELAY = 1000;
	private int index;
	private SourceIdent ident;
	private boolean running;
	private Bitmap bitmap;
	private boolean original = true;
	private boolean textRun;
	private int maxConnectNum;
	/** Reconnects made since the stream last played. */
	private int connectNum;
	private int streamType, dataType, version;
	private byte[] channelGroup;
	private EyeVideoCallBack callBack;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public EyeVideoView(Context context, int index) {
		super(context);
		this.index = index;
	}

	public EyeVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public SourceIdent getIndet() {
		return ident;
	}

	public boolean isRunning() {
		return running;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setMaxConnectNum(int maxConnectNum) {
		this.maxConnectNum = maxConnectNum;
	}

	public void setVideoStyle(boolean isOriginal) {
		original = isOriginal;
		invalidate();
	}

	public void setTextRun(boolean textRun) {
		this.textRun = textRun;
		invalidate();
	}

	public boolean requestSource(SourceIdent ident, int streamType, int dataType, boolean video,
			byte[] channelGroup, int version, boolean reConnect, EyeVideoCallBack callBack) {
		stopSource(true);
		this.ident = ident;
		this.streamType = streamType;
		this.dataType = dataType;
		this.channelGroup = channelGroup;
		this.version = version;
		this.callBack = callBack;
		if (!reConnect)
			connectNum = 0;
		return request();
	}

	private boolean request() {
		running = EyeSourceMgr.getInstance().requestSource(ident, this, streamType, dataType, version, channelGroup);
		invalidate();
		return running;
	}

	public void stopSource(boolean notify) {
		SourceIdent stopped = ident;
		if (stopped == null)
			return;
		EyeSourceMgr.getInstance().removeSource(stopped, this);
		ident = null;
		running = false;
		bitmap = null;
		invalidate();
		if (notify && callBack != null)
			callBack.onStopSource(stopped);
	}

	public boolean getAudio() {
		return running && EyeSourceMgr.getInstance().getAudio(ident, this);
	}

	public boolean setAudio(boolean audio) {
		return running && EyeSourceMgr.getInstance().setAudio(ident, this, audio);
	}

	public boolean getTalk() {
		return running && EyeSourceMgr.getInstance().getTalk(ident, this);
	}

	public boolean setTalk(boolean talk) {
		return running && EyeSourceMgr.getInstance().setTalk(ident, this, talk);
	}

	public int getTalkImageVisib() {
		return getTalk() ? View.VISIBLE : View.GONE;
	}

	public boolean isSavingVideo() {
		return false;
	}

	public void saveImage() {
	}

	public void saveVideoBegin() {
	}

	public void saveVideoEnd() {
	}

	public void remoteControlStart(EyeRemoteCommand command) {
		if (running)
			EyeSourceMgr.getInstance().remoteControl(ident, this, command);
	}

	public void remoteControlStop() {
		remoteControlStart(EyeRemoteCommand.Stop);
	}

	public void changeImage(EyeRemoteCommand command) {
		remoteControlStart(command);
	}

	public void changeImage(float changeX, float changeY) {
	}

	public void remoteLock(String password, int action) {
		if (running)
			EyeSourceMgr.getInstance().remoteLock(ident, this, password, action);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth(), h = getHeight();
		Bitmap picture = bitmap;
		if (picture != null) {
			Rect dst = new Rect(0, 0, w, h);
			if (original) {
				float scale = Math.min((float) w / picture.getWidth(), (float) h / picture.getHeight());
				int pw = (int) (picture.getWidth() * scale), ph = (int) (picture.getHeight() * scale);
				dst.set((w - pw) / 2, (h - ph) / 2, (w + pw) / 2, (h + ph) / 2);
			}
			canvas.drawBitmap(picture, null, dst, paint);
		}
		paint.setColor(textRun ? Color.YELLOW : Color.WHITE);
		paint.setTextSize(Math.max(12, h / 12f));
		String text = ident == null ? "idle" : ident.getRecordName() + " ch" + (ident.getChanIndex() + 1);
		canvas.drawText(text, 8, paint.getTextSize() + 4, paint);
	}

	@Override
	public void onUpdateData(EyeFrameData data) {
	}

	@Override
	public void onUpdateData(EyeFrameData data, final Bitmap picture) {
		post(new Runnable() {
			public void run() {
				bitmap = picture;
				invalidate();
			}
		});
	}

	/**
	 * A stream that ended with an error is asked for again, up to maxConnectNum times since it last
	 * played; after that the pane stops.
	 */
	@Override
	public void onUpdateState(final TransState state, int errCode) {
		final SourceIdent source = ident;
		post(new Runnable() {
			public void run() {
				if (source == null || source != ident)
					return;
				if (state == TransState.Playing) {
					connectNum = 0;
				} else if (state == TransState.Stopped && connectNum < maxConnectNum) {
					connectNum++;
					EyeSourceMgr.getInstance().removeSource(source, EyeVideoView.this);
					postDelayed(new Runnable() {
						public void run() {
							if (source == ident) {
								request();
								if (callBack != null)
									callBack.onReConnect(source);
							}
						}
					}, RECONNECT_DELAY);
				} else if (state == TransState.Stopped) {
					stopSource(true);
				}
			}
		});
	}

	@Override
	public void onGetStreamInfo(StreamDataFormat stream_format) {
	}

	@Override
	public void onTalkRespone(final boolean result) {
		post(new Runnable() {
			public void run() {
				if (callBack != null && ident != null)
					callBack.onTalkRespone(ident, result);
			}
		});
	}

	@Override
	public void notifyUpNetMode(String netMode) {
	}

	@Override
	public void notifyUpNetMode2(int stream) {
	}

	@Override
	public void getFirstIFrame(EyeFrameData data) {
	}

	@Override
	public void notifyUpChannelNum(int num) {
		final SourceIdent source = ident;
		post(new Runnable() {
			public void run() {
				if (callBack != null && source != null)
					callBack.notifyUpChannelNum(source);
			}
		});
	}
}
