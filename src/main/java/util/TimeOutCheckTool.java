/*
 * Checks whether today's date has passed a fixed deadline and, if it has, shows a modal exit
 * dialog whose button or cancel reports to the caller's OutOfTimeActionListener.
 * checkOutOfTimeDialog drives the flow: it calls isOutOfTime with the built-in deadline and builds
 * and shows the dialog only when that returns true. While still in time, isOutOfTime saves a
 * first-run date string in shared preferences and copies it into the static GlobalUtil.data.
 */
package util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.pritevo.anycam.R;
import com.video.h264.GlobalUtil;

import java.util.Calendar;

public class TimeOutCheckTool {



	Context context;

	OutOfTimeActionListener outOfTimeActionListener;

	public TimeOutCheckTool(Context context,
							OutOfTimeActionListener outOfTimeActionListener) {
		super();
		this.context = context;

		this.outOfTimeActionListener = outOfTimeActionListener;
	}

	public boolean checkOutOfTimeDialog() {
		
		// The deadline month is 1-based, which matches the month+1 comparison in isOutOfTime.
		if (isOutOfTime(2014, 9, 30)) {

			OutOfTimeExitDialog(context).show();

			return true;
		}

		return false;
	}

	/**
	 * Compares today's date with the given deadline and, while still in time,
	 * stores the first run date (yyyyMMdd) in the shared preferences.
	 *
	 * @return  超过时间返回true
	 */
	public boolean isOutOfTime(int standYear, int standMonth, int standDay) {

		Calendar calendar = Calendar.getInstance();

		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so the checks below add one. For example, a zero-based 9
		// compares as month 10, which is past a standMonth of 9 in the same year.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		String time;
		
		if(year>standYear||(year==standYear&&month+1>standMonth)||(year==standYear&&month+1==standMonth&&day>standDay)) {
			return true;
		}
		
		// The pre-increment makes the month 1-based before padding, so month 3 and day 7 give the
		// suffix 0307 after the year.
		if (++month < 10) {
			time = "0" + month;
		} else {
			time = "" + month;
		}
		String date;
		if (day < 10) {
			date = "0" + day;
		} else {
			date = "" + day;
		}
		time = year + time + date;
		SharedPreferences timesettings = context.getSharedPreferences(
				"shareFile", Context.MODE_APPEND);

		SharedPreferences.Editor editor = timesettings.edit();
		// Once a value is stored it is never overwritten, so later calls only reload it into
		// GlobalUtil.data.
		GlobalUtil.data = timesettings.getString("time", "");

		if (GlobalUtil.data.equals("")) {
			editor.putString("time", time);
			GlobalUtil.data = time;
			editor.commit();

		}

		return false;
	}

	public Dialog OutOfTimeExitDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.soft_icon);
		builder.setTitle(R.string.softOutOfTimeTittle);
		builder.setMessage(context.getResources().getString(
				R.string.softOutOfTimeInfo));
		builder.setPositiveButton(R.string.softOutOfTimeExit,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						if (outOfTimeActionListener != null) {
							outOfTimeActionListener.onOutOfTimeAction();
						}

					}
				});
		Dialog d = builder.create();

		DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (outOfTimeActionListener != null) {
					outOfTimeActionListener.onOutOfTimeAction();
				}
			}

		};

		// Back presses and outside touches cannot dismiss the dialog. The cancel listener still
		// handles an explicit cancel().
		d.setCancelable(false);
		d.setOnCancelListener(listener);
		return d;
	}

	public interface OutOfTimeActionListener {
		public void onOutOfTimeAction();

	}
}
