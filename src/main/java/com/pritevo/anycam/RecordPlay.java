/*
 * Full-screen activity that plays one recorded file from a device. onCreate reads the device name,
 * file name and RecordFile from the launching Intent, resolves the channel's SourceIdent through
 * EyeSetting, stores the RecordFile in GlobalUtil.recorFile and asks the EyeVideoView for a VOD
 * stream; the back key stops that stream and closes the activity.
 */
package com.pritevo.anycam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.gooclinet.adapter.RecordFile;
import com.sydefen.comm.EyeSetting;
import com.sydefen.comm.SourceIdent;
import com.video.h264.EyeVideoView;
import com.video.h264.GlobalUtil;
import com.video.h264.OWSP_StreamDataType;
import com.video.h264.OWSP_StreamType;

import java.util.TimerTask;

public class RecordPlay extends Activity {

	EyeSetting mSetting = null;
	TextView fileNameText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		
		setContentView(R.layout.recordplay);

		mVideoView = (EyeVideoView) findViewById(R.id.luxiangPlay);

		fileNameText = (TextView) findViewById(R.id.recorename);

		Intent intent = getIntent();
		String recordDeviceName = intent.getStringExtra("recordName");
		String fileName = intent.getStringExtra("fileName");
		fileNameText.setText(fileName);
		// The Intent must carry recordFile, since its channel is read directly below.
		RecordFile mRecordFile = (RecordFile) intent.getSerializableExtra("recordFile");
		
		mSetting = new EyeSetting(this);
		
		mSetting.setDeviceInfo(recordDeviceName);
		SourceIdent mSourceIdent = getSettingIdent(mRecordFile.channel);
		// When no SourceIdent exists for the channel, no stream is requested and nothing is
		// played.
		if (mSourceIdent != null) {
			mSourceIdent.setPlayRecord(true);
			GlobalUtil.recorFile = mRecordFile;
			mVideoView.setMaxConnectNum(2);
			mVideoView.requestSource(mSourceIdent, OWSP_StreamType.OWSP_STREAM_VOD, OWSP_StreamDataType.OWSP_VIDEO_DATA, true, null, 1, false, null);
			mVideoView.setVideoStyle(true);
		}
	}

	private EyeVideoView mVideoView = null;

	public SourceIdent getSettingIdent(byte chanIndex) {

		return mSetting.getSettingIdent(chanIndex);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	/**
	 * Finishes this activity when a Timer runs it.
	 */
	class ExitTask extends TimerTask {
		@Override
		public void run() {
			RecordPlay.this.finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean result = false;
		// The back key stops the source before finishing and returns false; all other keys get the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mVideoView.stopSource(true);
			finish();
			
			
		}else{
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}
}
