/*
 * Responds to connectivity broadcasts by clearing GlobalUtil.LocalHost and notifying UpdataStatus.
 * When Wi-Fi is connected, it also starts a background thread that fetches a web page holding the
 * public address and stores that address in LocalHost. The thread tries up to ten lookups, then
 * sets the shared isRegister flag whether or not an address was found. getAddress replays the
 * broadcast by hand while no lookup has finished or no address is known.
 */
package com.obvaLia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.sydefen.comm.UpdataStatus;
import com.video.h264.GlobalUtil;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class ConnectionChangeReceiver extends BroadcastReceiver {
	private static final String ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
	private static final String TAG = ConnectionChangeReceiver.class
			.getSimpleName();
	/**
	 * Static, so all receiver instances share it; it only ever turns true, once any lookup thread
	 * ends.
	 */
	private static boolean isRegister = false;
	private Thread mThread;

	// 尚未获取到本机地址时，手动触发一次网络状态检查
	public void getAddress(Context context) {
		if (!isRegister || GlobalUtil.LocalHost == null
				|| GlobalUtil.LocalHost.equals("")) {
			Intent intent = new Intent();
			intent.setAction(ACTION);
			// Runs onReceive on the caller's thread; only the HTTP lookups move to the new thread.
			onReceive(context, intent);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(ACTION)) {
			Log.e(TAG, "网络状态改变");

			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Only the Wi-Fi state is read, so a mobile-data connection takes the else branch and
			// leaves LocalHost null.
			NetworkInfo.State wifi = connectivityManager.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI).getState(); // 获取网络连接状态
			GlobalUtil.LocalHost = null;
			UpdataStatus.ConnectionChange();
			// 判断网络连接状态
			if (NetworkInfo.State.CONNECTED == wifi) {
				// One lookup at a time: a Wi-Fi connect after the last lookup ended starts a new one.
				if (mThread == null || !mThread.isAlive()) {
					mThread = new Thread() {
						@Override
						public void run() {
							// Each failed or empty lookup costs one try: after the tenth,
							// reConnect reaches 0 and the loop stops, so getLocalHost runs at most
							// ten times.
							int reConnect = 10;
							while (!getLocalHost()
									|| (GlobalUtil.LocalHost == null || GlobalUtil.LocalHost
											.equals(""))) {
								reConnect--;
								Log.e("", "reConnect:" + reConnect);
								if (reConnect <= 0) {
									break;
								}
							}
							isRegister = true;
						}
					};

					try {
						mThread.start();
					} catch (Exception e) {
					}
				}

			} else {
				GlobalUtil.LocalHost = null;
			}
		}

	}

	// 获取访问公网的ip
	private static boolean getLocalHost() {
		// The system property localhost.url, when set, replaces the default page.
		final String url = System.getProperty("localhost.url", "http://iframe.ip138.com/ic.asp");
		HttpClient httpclient = new DefaultHttpClient();
		HttpParams params = httpclient.getParams();
		// Both timeouts are 10000 ms; they are set on the first client's params, and the second
		// client, built from those params, is the one that sends the request.
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 10000);
		DefaultHttpClient httpClient = new DefaultHttpClient(params);
		HttpGet httpGet = new HttpGet(url);
		HttpResponse mHttpResponse;
		try {
			mHttpResponse = httpClient.execute(httpGet);

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		if (mHttpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			try {
				String strResult = EntityUtils.toString(mHttpResponse
						.getEntity());
				// The address is the text between the first '[' and the next ']', so a body
				// "ab[XY]cd" gives "XY". With no ']', substring throws and the method returns
				// false; with no '[', the search starts at 0 and everything before the first ']'
				// is kept.
				int headIndex = strResult.indexOf("[");
				int tailIndex = strResult.indexOf("]", headIndex + 1);
				strResult = strResult.substring(headIndex + 1, tailIndex);
				GlobalUtil.LocalHost = strResult;

				Log.e("", "本机地址:" + GlobalUtil.LocalHost);

				return true;
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				return false;
			}
			return false;
		} else {
			// the answer is not read, so its connection is closed here
			httpClient.getConnectionManager().shutdown();
			return false;
		}
	}
}
