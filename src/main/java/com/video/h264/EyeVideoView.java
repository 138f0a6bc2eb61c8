/*
 * Shows one stream in a pane: requestSource hands the view to EyeSourceMgr as the callback for a
 * device channel, and the manager then feeds it raw frames, decoded pictures and state changes.
 * Pictures and state changes are posted to the UI thread, where the latest Bitmap is drawn,
 * letterboxed or stretched, under a label naming the source. While a recording runs, raw frames go
 * to an MP4 through MediaMuxer from the first key frame on, with the recording fields guarded by
 * the view's lock. An error stop is requested again after a delay up to maxConnectNum times, and
 * stopSource ends any recording, detaches from the manager and tells the callback.
 */
package com.video.h264;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.gooclinet.adapter.EyeFrameData;
import com.sydefen.comm.EyeRemoteCommand;
import com.sydefen.comm.EyeSourceMgr;
import com.sydefen.comm.EyeSourceTrans.TransState;
import com.sydefen.comm.SourceIdent;
import com.video.h264.EyeProtocolParser.StreamDataFormat;

import base.file.FileValues;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import syririo.mp4.Mp4Manager;

/**
 * One video pane: it asks EyeSourceMgr for a stream, draws the decoded pictures and says which
 * device and channel it plays, or that it is idle.
 */
public class EyeVideoView extends View implements EyeSourceMgr.EyeSourceCallBack {

	/**
	 * Host hooks: stopSource calls onStopSource on its caller's thread, while the reconnect,
	 * channel-count and talk hooks run from Runnables posted to this view.
	 */
	public interface EyeVideoCallBack {
		void reAllPlay();
		void onStopSource(SourceIdent ident);
		void onReConnect(SourceIdent ident);
		void notifyUpChannelNum(SourceIdent ident);
		void onTalkRespone(SourceIdent ident, boolean result);
	}

	/**
	 * Milliseconds between an error stop and the repeated request.
	 */
	private static final int RECONNECT_DELAY = 1000;
	/**
	 * Pane slot; saveVideoBegin copies it to recordSlot.
	 */
	private int index;
	private SourceIdent ident;
	private boolean running;
	private Bitmap bitmap;
	/**
	 * True draws the picture scaled to fit, aspect ratio kept and centred; false stretches it over
	 * the whole pane.
	 */
	private boolean original = true;
	/**
	 * When set, the label is drawn yellow instead of white.
	 */
	private boolean textRun;
	/**
	 * Zero, the default, means a Stopped state ends the pane at once with no retry.
	 */
	private int maxConnectNum;
	/** Reconnects made since the stream last played. */
	private int connectNum;
	/**
	 * Kept from requestSource so a reconnect repeats the same request.
	 */
	private int streamType, dataType, version;
	private byte[] channelGroup;
	private EyeVideoCallBack callBack;
	/** The file being recorded, null when not recording, and what writes it. */
	private String recordPath;
	/**
	 * videoTrack is -1 until the first key frame adds the track and starts the muxer; recordSlot
	 * keeps the slot the path was registered under, so ending clears that same slot.
	 */
	private MediaMuxer muxer;
	private int videoTrack;
	private int recordSlot;
	private long recordStart;
	/** The last direction a drag sent. */
	private EyeRemoteCommand dragCommand;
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

	/**
	 * Drops any current source first, ending its recording and telling the callback, so a pane
	 * plays one stream at a time. A fresh request resets the retry count; a reConnect request
	 * keeps it, so retries still count against maxConnectNum.
	 */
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
		// running mirrors the manager's answer; the audio, talk and remote calls return false or
		// do nothing while it is false.
		running = EyeSourceMgr.getInstance().requestSource(ident, this, streamType, dataType, version, channelGroup);
		invalidate();
		return running;
	}

	public void stopSource(boolean notify) {
		// Kept before ident is cleared so the callback learns which source stopped; a second call
		// finds ident null and returns.
		SourceIdent stopped = ident;
		if (stopped == null)
			return;
		// Ends the recording first; frames still arriving afterwards find recordPath null and are
		// skipped.
		saveVideoEnd();
		EyeSourceMgr.getInstance().removeSource(stopped, this);
		ident = null;
		running = false;
		// Without a picture onDraw shows only the idle label.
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

	/**
	 * Synchronized like the other recording methods, since record runs on whatever thread the
	 * manager delivers frames on.
	 */
	public synchronized boolean isSavingVideo() {
		return recordPath != null;
	}

	/** This pane's device and channel folder on external storage, which the file manager reads. */
	private File folder() {
		// The channel index is zero-based and shown one-based, so index 0 goes to ch1; mkdirs
		// creates missing folders.
		File folder = new File(Environment.getExternalStorageDirectory(), FileValues.PROJECT_NAME + "/"
				+ ident.getRecordName() + "/ch" + (ident.getChanIndex() + 1));
		folder.mkdirs();
		return folder;
	}

	private static String now() {
		// Milliseconds in the name keep two files made in the same second apart.
		return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
	}

	/** The picture shown now, as a JPEG file. */
	public void saveImage() {
		// Read once so a picture posted meanwhile cannot change what is checked and compressed.
		Bitmap picture = bitmap;
		if (picture == null || ident == null)
			return;
		try (FileOutputStream out = new FileOutputStream(new File(folder(), now() + ".jpg"))) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			Log.e("EyeVideoView", "snapshot: " + e);
		}
	}

	/** Starts writing the incoming video to an MP4 file; the frames go in from the next key frame. */
	public synchronized void saveVideoBegin() throws IOException {
		// The MP4 goes beside the snapshots; a non-null recordPath marks the pane as recording,
		// and the path is registered with Mp4Manager under this pane's slot.
		File file = new File(folder(), now() + ".mp4");
		muxer = new MediaMuxer(file.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
		recordPath = file.getPath();
		recordSlot = index;
		videoTrack = -1;
		Mp4Manager.saveVideoSavePaths(recordSlot, recordPath);
	}

	public synchronized void saveVideoEnd() {
		if (recordPath == null)
			return;
		try {
			// stop is only valid on a started muxer, which needs the first key frame; a recording
			// that never saw one is just released.
			if (videoTrack >= 0)
				muxer.stop();
		} catch (RuntimeException e) {
			Log.e("EyeVideoView", "record: " + e);
		}
		muxer.release();
		muxer = null;
		recordPath = null;
		Mp4Manager.saveVideoSavePaths(recordSlot, null);
	}

	private synchronized void record(EyeFrameData data) {
		// Before the track exists, frames wait for a key frame, because the SPS and PPS are taken
		// from it.
		if (recordPath == null || (videoTrack < 0 && !data.isKeyFrame()))
			return;
		try {
			if (videoTrack < 0) {
				Bitmap picture = bitmap;
				// The track takes its size from the picture currently shown and its codec data,
				// csd-0 and csd-1, from the key frame's SPS (type 7) and PPS (type 8) NAL units.
				MediaFormat format = MediaFormat.createVideoFormat("video/avc", picture.getWidth(), picture.getHeight());
				format.setByteBuffer("csd-0", nal(data.data, 7));
				format.setByteBuffer("csd-1", nal(data.data, 8));
				videoTrack = muxer.addTrack(format);
				muxer.start();
				// The first key frame's time becomes zero in the file.
				recordStart = data.time;
			}
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			// Times are relative to the first key frame and multiplied by 1000 for the
			// microseconds presentationTimeUs takes: a frame 40 after the start is written at
			// 40000.
			info.set(0, data.data.length, (data.time - recordStart) * 1000,
					data.isKeyFrame() ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
			muxer.writeSampleData(videoTrack, ByteBuffer.wrap(data.data), info);
		} catch (RuntimeException e) {
			Log.e("EyeVideoView", "record: " + e);
		}
	}

	/** The NAL unit of this type in an Annex B access unit, with its start code. */
	private static ByteBuffer nal(byte[] unit, int type) {
		// Looks for a 00 00 01 start code whose next byte has this type in its low five bits, e.g.
		// 0x67 & 0x1f = 7. The unit runs to the next 00 00 01 or 00 00 00 and is copied with one
		// zero byte in front, giving a four-byte start code; an empty buffer means the type was
		// not found.
		for (int i = 0; i + 3 < unit.length; i++) {
			if (unit[i] == 0 && unit[i + 1] == 0 && unit[i + 2] == 1 && (unit[i + 3] & 0x1f) == type) {
				int end = i + 3;
				while (end + 2 < unit.length && !(unit[end] == 0 && unit[end + 1] == 0 && (unit[end + 2] == 1 || unit[end + 2] == 0)))
					end++;
				ByteBuffer nal = ByteBuffer.allocate(end - i + 1);
				nal.put((byte) 0).put(unit, i, end - i).flip();
				return nal;
			}
		}
		return ByteBuffer.allocate(0);
	}

	public void remoteControlStart(EyeRemoteCommand command) {
		if (running)
			EyeSourceMgr.getInstance().remoteControl(ident, this, command);
	}

	public void remoteControlStop() {
		// Clearing the last drag direction lets the next drag send its command again, even in the
		// same direction.
		dragCommand = null;
		remoteControlStart(EyeRemoteCommand.Stop);
	}

	public void changeImage(EyeRemoteCommand command) {
		remoteControlStart(command);
	}

	/** A drag on the pane turns the camera the way the picture follows the finger. */
	public void changeImage(float changeX, float changeY) {
		if (changeX == 0 && changeY == 0)
			return;
		// The larger axis wins, ties going horizontal; a drag right turns the camera left and a
		// drag down turns it up, e.g. changeX 5, changeY -3 gives DirectLeft.
		EyeRemoteCommand command = Math.abs(changeX) >= Math.abs(changeY)
				? (changeX > 0 ? EyeRemoteCommand.DirectLeft : EyeRemoteCommand.DirectRight)
				: (changeY > 0 ? EyeRemoteCommand.DirectUp : EyeRemoteCommand.DirectDown);
		// A command is sent only when the direction changes, not on every move event.
		if (command != dragCommand) {
			dragCommand = command;
			remoteControlStart(command);
		}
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
				// Fit scale: a 640x360 picture in a 400x400 pane gives min(0.625, 1.11) = 0.625,
				// so 400x225, drawn from y 87 to 312.
				float scale = Math.min((float) w / picture.getWidth(), (float) h / picture.getHeight());
				int pw = (int) (picture.getWidth() * scale), ph = (int) (picture.getHeight() * scale);
				dst.set((w - pw) / 2, (h - ph) / 2, (w + pw) / 2, (h + ph) / 2);
			}
			canvas.drawBitmap(picture, null, dst, paint);
		}
		paint.setColor(textRun ? Color.YELLOW : Color.WHITE);
		// Label height is a twelfth of the pane but at least 12, so a 300-pixel pane gives 25; the
		// baseline sits 4 below that so the text stays inside.
		paint.setTextSize(Math.max(12, h / 12f));
		String text = ident == null ? "idle" : ident.getRecordName() + " ch" + (ident.getChanIndex() + 1);
		canvas.drawText(text, 8, paint.getTextSize() + 4, paint);
	}

	@Override
	public void onUpdateData(EyeFrameData data) {
		// Raw frames are recorded on the calling thread; the lock in record orders them with
		// starting and ending a recording.
		record(data);
	}

	@Override
	public void onUpdateData(EyeFrameData data, final Bitmap picture) {
		// The bitmap swap and invalidate happen on the UI thread, where onDraw reads the field.
		post(new Runnable() {
			public void run() {
				bitmap = picture;
				invalidate();
			}
		});
	}

	/**
	 * A stream that ended with an error is asked for again, up to maxConnectNum times since it last
	 * played; after that the pane stops. A recording played to its end stops the pane.
	 */
	@Override
	public void onUpdateState(final TransState state, int errCode) {
		// The source is taken now and compared by reference when the Runnable runs, so a state
		// from a stream the pane has since stopped or replaced is ignored.
		final SourceIdent source = ident;
		post(new Runnable() {
			public void run() {
				if (source == null || source != ident)
					return;
				if (state == TransState.Playing) {
					// Playing again restarts the retry budget.
					connectNum = 0;
				} else if (state == TransState.Stopped && connectNum < maxConnectNum) {
					connectNum++;
					// Detached at once; the same ident is requested again after the delay unless
					// the pane moved on meanwhile. With maxConnectNum 3, three Stopped states in a
					// row retry and the fourth stops the pane.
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
				} else if (state == TransState.Stopped || state == TransState.Ended) {
					// Reached with the retry budget spent or on Ended; states other than Playing,
					// Stopped and Ended change nothing.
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
				// ident is read when the Runnable runs, so a response arriving after the pane
				// stopped is dropped.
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
		// The count itself is not forwarded; only the source captured now goes to the callback.
		final SourceIdent source = ident;
		post(new Runnable() {
			public void run() {
				if (callBack != null && source != null)
					callBack.notifyUpChannelNum(source);
			}
		});
	}
}
