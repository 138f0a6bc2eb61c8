/*
 * Settings screen for four app-wide preferences, each a two-choice spinner mapped to a boolean
 * where position 0 means true. initValues loads five flags from SoftSettingDB, prepare builds the
 * spinners and selects each from its flag, the shared listener writes changes back into the
 * fields, and onPause saves all five, so every exit from the screen stores the current choices.
 * autoSetting has no spinner; it is loaded and written back unchanged.
 */
package com.pritevo.anycam;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.gooclinet.adapter.SoftSettingDB;
import com.video.h264.GlobalUtil;

public class SoftSetting extends Activity {

	Spinner screenSpinner, originalSpinner, receiveSpinner, homeSpinner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		
		setContentView(R.layout.softsetting);
		prepare();
	}

	private void prepare() {
		initValues();
		// When OVSIUSEMODE is off, the play-mode row is hidden and the receive-mode row takes the
		// bottom-of-list background.
		if(!GlobalUtil.OVSIUSEMODE){
			findViewById(R.id.softsetting_playmode).setVisibility(View.GONE);
			findViewById(R.id.softsetting_receivemodel).setBackgroundResource(R.drawable.blog_bg_list_below);
		}
			
		
		screenSpinner = (Spinner) findViewById(R.id.spinner1);
		originalSpinner = (Spinner) findViewById(R.id.spinner2);
		receiveSpinner = (Spinner) findViewById(R.id.spinner3);
		homeSpinner = (Spinner) findViewById(R.id.spinner4);


		// Each adapter lists the true choice first, matching the position-0 rule used below; for
		// the screen spinner, true means "1" and false means "4".
		ArrayAdapter<String> screenAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, new String[] { "1", "4" });
		ArrayAdapter<String> originalAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, new String[] {
						getResources().getString(R.string.video_original),
						getResources().getString(R.string.clean_covered), });
		ArrayAdapter<String> receiveAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, new String[] {
						getResources().getString(R.string.realtime),
						getResources().getString(R.string.quality), });
		ArrayAdapter<String> homeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, new String[] {
						getResources().getString(R.string.home),
						getResources().getString(R.string.outer), });
		

		screenAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		originalAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		receiveAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		homeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		

		screenSpinner.setAdapter(screenAdapter);
		originalSpinner.setAdapter(originalAdapter);
		receiveSpinner.setAdapter(receiveAdapter);
		homeSpinner.setAdapter(homeAdapter);
		

		// Any callback for these initial positions writes back the same flag value, so loading the
		// screen does not change the settings.
		screenSpinner.setSelection(screenSetting == true ? 0 : 1);
		originalSpinner.setSelection(original == true ? 0 : 1);
		receiveSpinner.setSelection(receiveSetting == true ? 0 : 1);
		homeSpinner.setSelection(homeSetting == true ? 0 : 1);
		

		screenSpinner.setOnItemSelectedListener(new SpinnerSelectedListener());
		originalSpinner.setOnItemSelectedListener(new SpinnerSelectedListener());
		receiveSpinner.setOnItemSelectedListener(new SpinnerSelectedListener());
		homeSpinner.setOnItemSelectedListener(new SpinnerSelectedListener());

		
	}

	@Override
	protected void onResume() {
		 
		super.onResume();
	}
	
	
	boolean screenSetting;
	boolean receiveSetting;
	boolean autoSetting;
	boolean homeSetting;
	boolean original;

	private void initValues() {
		getValues();
	}

	private void getValues() {
		// The array order is fixed: 0 screen, 1 receive, 2 auto, 3 home, 4 original; saveValues
		// writes the same order, and the array needs at least five entries.
		boolean[] settings= SoftSettingDB.getParam_System(this);
		screenSetting=settings[0];
		receiveSetting=settings[1];
		autoSetting=settings[2];
		homeSetting=settings[3];
		original=settings[4];
	}

	private void saveValues() {
		SoftSettingDB.saveParam_System(this, new boolean[]{screenSetting,receiveSetting,autoSetting,homeSetting,original});
	}

	

	/**
	 * One instance serves each spinner; the spinner is told apart by comparing adapterView with
	 * the four fields, so a view not among them is ignored.
	 */
	class SpinnerSelectedListener implements OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view,
				int position, long id) {
			if(adapterView==screenSpinner){
				if(position==0){
					screenSetting=true;
				}else{
					screenSetting=false;
				}
			}else if(adapterView==originalSpinner){
				if(position==0){
					original=true;
				}else{
					original=false;
				}
			}else if(adapterView==receiveSpinner){
				if(position==0){
					receiveSetting=true;
				}else{
					receiveSetting=false;
				}
			}else if(adapterView==homeSpinner){
				if(position==0){
					homeSetting=true;
				}else{
					homeSetting=false;
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
			
		}
	}
	/**
	 * Saving happens before super.onPause, on every pause, not only when a value changed.
	 */
	@Override
	protected void onPause() {
		
		saveValues();
		super.onPause();
	}
	
	
}
