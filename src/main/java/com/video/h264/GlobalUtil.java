/*
 * Holds static settings and flags shared across the app, plus a counted wrapper around a Wi-Fi
 * multicast lock. lockAcquire and lockRelease share acqNumber, so the lock is acquired on the
 * first request and released only when the count returns to zero.
 */
package com.video.h264;

import android.net.wifi.WifiManager;

import com.gooclinet.adapter.RecordFile;

public class GlobalUtil {
	/**
	 * While this is null, lockAcquire and lockRelease do nothing and the count stays unchanged.
	 */
	public static WifiManager.MulticastLock lock;
	public static String[] luxiangFile = { "", "", "", "", "", "", "", "", "" };
	public static String data = "20121221";
	//handler标识
	public static int fromError = 10;//错误
	public static int fromLoad = 9;//界面加载
	public static int fromList = 8;
	public static int frompad = 7;//视频列表界面
	public static int fromInfo = 4;//设置界面
	public static int fromPushServer = 10;//推送服务
	public static int deviceMode = 1;//设备类型模式
	public static  int PTZstep = 4;//转动速度
	public static int viewNumber=4;
	public static int alarmViewNumber=1;
	public static RecordFile recorFile=null;
	private static int acqNumber=0;//lock.acquire()调用次数
	/**
	 * Volatile because the receiver's lookup thread writes it while other threads read it.
	 */
	public static volatile String LocalHost= null;//本机地址
	public static boolean OVSIAlarmConfig=false;//设置声音提醒标志
	
	//GooLinkerSqliteHelper文件中配置的参数
	public static String pushURL="www.notify-host.example";//push注册地址
	public static String push_IDPrefix ="GoLk";//push ID前缀
	public static String companyId ="SydeFen";//公司ID
	public static boolean OVSIUSEMODE = false;
	public static boolean GLTEST=false;
	public static boolean TIMELIMIT=true;
	public static boolean dianxin=false;
	public static String [] recordName = new String[4];
	public static boolean NEEDP2P=false;
	public static boolean DEBUG=false;
	public static boolean ONLYFORWARDING=false;
	public static boolean IGNOREFORWARDING = false;//忽略转发
	public static boolean INTMANSTREAM=false;
	public static boolean ZKSA = false;
	/**Preview/Play
	 * 网络连接的时候预连接
	 */
	public static boolean PreConnected = true;
	
	public static void lockAcquire(){
		if(lock!=null){
			acqNumber++;
			if(acqNumber==1){
				lock.acquire();//第一次请求时获取组播锁
			}
		}
	}
	public static void lockRelease(){
		if(lock!=null){
			// Extra releases at a count of 0 are ignored. Two acquires give a count of 2 and one
			// acquire() call; the first release leaves 1 with the lock still held, and the second
			// releases it.
			if(acqNumber>0){
				acqNumber--;
				if(acqNumber==0){
					lock.release();
				}
			}
		}
	}
}
