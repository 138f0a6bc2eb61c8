/*
 * Shows up to four EyeVideoView panes in one RelativeLayout and routes play, snapshot, record,
 * audio, talk and remote-control requests to whichever pane has focus. init must run before any
 * other method, because it creates the panes, the EyeSetting and the focus that the rest of the
 * class dereferences. Each pane's getIndex() is its layout slot. onLayout places panes by slot,
 * and dragging swaps slots between panes. Until changeView(1) or changeView(4) runs, no child is
 * placed. Events from each pane come back through the EyeVideoCallBack overrides and are passed on
 * to the viewCallBack listener.
 */
package com.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pritevo.anycam.R;
import com.sydefen.comm.EyeRemoteCommand;
import com.sydefen.comm.EyeSetting;
import com.sydefen.comm.SourceIdent;
import com.video.h264.EyeVideoView;
import com.video.h264.OWSP_StreamDataType;
import com.video.h264.OWSP_StreamType;

import syririo.device.EyeDeviceInfo;
import syririo.device.EyeDeviceManager;

import java.util.ArrayList;

//此类用于存放View的处理
public class AllViewSet extends RelativeLayout implements EyeVideoView.EyeVideoCallBack
{
	/**
	 * Kept for creating the panes and the EyeSetting in init.
	 */
	private Context mContext;
	/**
	 * Number of panes initView creates. The slot map and layout in onLayout and changeView are
	 * written for exactly four.
	 */
	private int viewTotal=4;//最大视频播放数
	
	/**
	 * Starts at 0, so onLayout places nothing until changeView stores 1 or 4.
	 */
	private int nowViewNumber=0;//当前显示的布局方式
	/**
	 * Array position, not slot, of the pane drawn full-size in single mode. changeView sets it to
	 * whichever pane holds slot 0.
	 */
	private int singleIndex=0;//单画面下显示的视频
	
	/**
	 * Array positions stay fixed once initView runs. Only each pane's getIndex() slot changes,
	 * through drag swaps.
	 */
	private EyeVideoView[] mVideoViewSet=null;//视频播放数组
	/**
	 * Target of every focus command. It is assigned only in setFoceView, which initView calls, so
	 * it is non-null after init.
	 */
	private EyeVideoView mFocusVideoView=null;//获取焦点的视频显示
	
	private EyeSetting mSetting;
	
	
	/**
	 * setFoceView calls this listener, so it must be assigned before initView runs.
	 */
	private viewCallBack mListener;//定义的回调对象
	
	/**
	 * Only stores the context; init must still be called before use.
	 */
	public AllViewSet(Context context) 
	{
		super(context);
		mContext=context;
	}
	public AllViewSet(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		mContext=context;
	}
	//attach影像设定
	public void startPlay()
	{       
	
	}
	//detach影像设定
	public void stopPlay()
	{     
		 // Stops every pane and relies on init having filled the array.
		 for(int i=0;i<4;i++)
		 {
		   mVideoViewSet[i].stopSource(true);
		 }
	}
    //更新记录数据
    public boolean updateRecord(String deviceName)
    {
     // Returns whatever EyeSetting.setDeviceInfo reports.
     return mSetting.setDeviceInfo(deviceName);
    }
    
    
    public SourceIdent getSettingIdent(byte chanIndex)//获取设备的配置信息
    {
    	return mSetting.getSettingIdent(chanIndex);
    }
	/**
	 * The order matters: the listener and EyeSetting are set first because initView ends in
	 * setFoceView, which notifies mListener.
	 */
	public void init(viewCallBack listener)
	{
	  mListener=listener;
	  mSetting=new EyeSetting(mContext);
	  initView();
	}
	//初始化View（4个）
	private void initView()
	{
		 // Pane i is created with index i, so array position and slot match until the first drag
		 // swap.
		 mVideoViewSet=new EyeVideoView[viewTotal];
		 // A single listener instance serves all four panes; its gesture state is reset on each
		 // ACTION_DOWN.
		 viewTouchListener touchListener=new viewTouchListener();
		 for(int i=0;i<viewTotal;i++)
		 {
		   //生成每个视频播放的view
		   mVideoViewSet[i] =new EyeVideoView(mContext,i);//第一个顺序是0，用于单画面播放的
		   // Slot 0 is the large pane, so it gets the large frame drawable; the others get the
		   // small variant.
		   if(i==0)
		   {
			  mVideoViewSet[i].setBackgroundResource(R.drawable.fourview_0);
		   }else
		   {
			  mVideoViewSet[i].setBackgroundResource(R.drawable.fourview_0_sm);
		   }
		   this.addView(mVideoViewSet[i]);
		   //设置监听器
		   mVideoViewSet[i].setOnTouchListener(touchListener);
		 }
		 // Also pushes pane 0's ident and button states to the listener as the initial UI state.
		 this.setFoceView(mVideoViewSet[0]);//默认第一个视频框是有焦点的
		 //通过设备的方向进行设置
		 setBackground(this.getResources().getConfiguration());//设置背景颜色
	}
	
	/**
	 * In portrait, slot 0 fills the top three quarters and slots 1 to 3 split the bottom quarter
	 * into thirds. For example, at 1080x1920, slot 0 is (0,0,1080,1440) and slot 1 is
	 * (0,1440,360,1920). In landscape, slot 0 takes the left three quarters and slots 1 to 3 stack
	 * in the right quarter. Any later layout pass moves panes back to these slot rectangles,
	 * overriding positions set directly during a drag.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// children are placed in this view's own coordinates, from 0,0
		r=r-l; b=b-t; l=0; t=0;
		if(nowViewNumber==4)
		{
		 // Builds a map from layout slot to array position: viewAtSlot[slot] is the array index
		 // whose getIndex() equals slot, so slot 0 always gets the large pane even after drag
		 // swaps.
		 int[] viewAtSlot=new int[4];  
		 // Within this class, indices change only by swapping two panes' values. They therefore
		 // stay a permutation of 0..3, so each slot is matched once.
		 for(int i=0;i<4;i++)
		 {
		  for(int j=0;j<4;j++)
		  {
			if(mVideoViewSet[j].getIndex()==i)
			{
			  viewAtSlot[i]=j;
			  break;
			}
		  }
		 }
		  // Other orientation values leave the children where they were.
		  if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
			{
			  mVideoViewSet[viewAtSlot[0]].layout(l, t, r, 3*b/4);
			  mVideoViewSet[viewAtSlot[1]].layout(l, 3*b/4, 1*r/3, b);
			  mVideoViewSet[viewAtSlot[2]].layout(1*r/3,3*b/4, 2*r/3, b);
			  mVideoViewSet[viewAtSlot[3]].layout(2*r/3, 3*b/4,3*r/3, b);
			}else if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
			{
			  mVideoViewSet[viewAtSlot[0]].layout(l, t, 3*r/4, b);
			  mVideoViewSet[viewAtSlot[1]].layout(3*r/4,t, r, 1*b/3);
			  mVideoViewSet[viewAtSlot[2]].layout(3*r/4, 1*b/3, r, 2*b/3);
			  mVideoViewSet[viewAtSlot[3]].layout(3*r/4, 2*b/3, r, b);
			}
		}else if(nowViewNumber==1)
		{
		   // The other panes were set GONE by changeView, so only this one is laid out.
		   mVideoViewSet[singleIndex].layout(l, t, r, b);
		}
	}
	/**
	 * Sets black for both portrait and landscape; any other orientation leaves the background as
	 * it is.
	 */
	public void setBackground(Configuration newConfig)
	{
	  if(newConfig.orientation==Configuration.ORIENTATION_PORTRAIT)
	  {
		  this.setBackgroundColor(Color.BLACK);
	  }
	  else if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE)
	  {
		  this.setBackgroundColor(Color.BLACK);
	  }
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
	//获得焦点的视频View
	private void setFoceView(View focusView)
	{
	  // The frame drawable is chosen by slot (getIndex()==0 means large), not by array position.
	  // That keeps frames correct after swaps: _1 for the focused pane, _0 for the rest.
	  for(int i=0;i<viewTotal;i++)
	  {
		  if(focusView==mVideoViewSet[i])
		  {
			  if(mVideoViewSet[i].getIndex()==0)
			  {
				 mVideoViewSet[i].setBackgroundResource(R.drawable.fourview_1);
			  }else
			  {
				 mVideoViewSet[i].setBackgroundResource(R.drawable.fourview_1_sm);
			  }
		  }else
		  {
			  if(mVideoViewSet[i].getIndex()==0)
			  {
				 mVideoViewSet[i].setBackgroundResource(R.drawable.fourview_0);
			  }else
			  {
				 mVideoViewSet[i].setBackgroundResource(R.drawable.fourview_0_sm);
			  }
		  }
		
	  }
	  mFocusVideoView=(EyeVideoView)focusView;
	  //更新操作
	  SourceIdent indet=mFocusVideoView.getIndet();
      // Pushes the new focus pane's ident and its audio, talk, talk-image and recording states, so
      // listener UI follows focus.
      mListener.onFoceViewInfo(indet);
	  mListener.onButtonStatue(mFocusVideoView.getAudio(),mFocusVideoView.getTalk(),mFocusVideoView.getTalkImageVisib(),mFocusVideoView.isSavingVideo());	
	}
	//检测SD卡
	private boolean detectSDCard()
	{
	  boolean stateFlag=false;
	  // Returns false and shows a toast unless external storage reports MEDIA_MOUNTED.
	  if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
	  {
		 Toast.makeText(getContext(), R.string.nosdcard, Toast.LENGTH_SHORT).show();
	  }else
	  {
		 stateFlag=true; 
	  }
	  return stateFlag;
	}
	
	//图像截取
	public void saveFoceImage()
	{
	 // With no mounted storage, only the toast from detectSDCard appears.
	 boolean success=detectSDCard();
	 if(success)
	 {
	  mFocusVideoView.saveImage();
	 }
	}
	
	//录像
	public boolean saveFoceRecord()
	{
	  // Toggles recording on the focused pane. Recording starts only if the pane is running, not
	  // already saving, and has a bitmap. The result is true only when a recording starts here; on
	  // every other path, onRecordFail is reported.
	  boolean success=false;
	  boolean sdSuccess=detectSDCard();
	  if(sdSuccess)
	  {
		try
		{
		  if(mFocusVideoView.isRunning())
		  {
			 if(mFocusVideoView.isSavingVideo()==false&&mFocusVideoView.getBitmap()!=null)//开启存储录像功能
			 {
			  mFocusVideoView.saveVideoBegin();  
			  success=true;
			 }else if(mFocusVideoView.isSavingVideo())//关闭存储录像
			 {
			  mFocusVideoView.saveVideoEnd();
			  success=false;
			 }
		  }
		}
		catch(Exception e)
		{
		 // An exception leaves success false, so the failure callback below still runs.
		 e.printStackTrace();
		}
	  }
	  if(success==false)
	  {
	    mListener.onRecordFail();
	  }
	  return success;
	}
	
	//设置和获取独立的音频控制
    public  boolean getFoceAudio()
    {
      return mFocusVideoView.getAudio();
    }
    /**
     * Only one pane plays audio. If the focused pane accepts the change, every other pane gets
     * setAudio(false); if it refuses, the others are left alone.
     */
    public boolean setFoceAudio(boolean audioFlag)
    {
      boolean audioSuccess=mFocusVideoView.setAudio(audioFlag);
      if(audioSuccess)
      {
		//不是公用一个声音（如果开了一个需要将其他的声音全部关闭）
		for(int i=0;i<viewTotal;i++)
		{
		  if(mVideoViewSet[i]!=mFocusVideoView)
		  {
		    mVideoViewSet[i].setAudio(false);
		  }
		}
      }
      return audioSuccess;
    }
    
    //设置和获取独立的对讲控制
    public boolean setFoceTalk(boolean talkFlag)
    {
      // Same exclusivity rule as audio: a successful change on the focused pane turns talk off on
      // all other panes.
      boolean talkSuccess=mFocusVideoView.setTalk(talkFlag);
      if(talkSuccess)
      {
		//不是公用一个（如果开了一个需要将其他的全部关闭）
		for(int i=0;i<viewTotal;i++)
		{
		  if(mVideoViewSet[i]!=mFocusVideoView)
		  {
			mVideoViewSet[i].setTalk(false);
		  }
		}
      }
      return talkSuccess;
    }
    public boolean getFoceTalk()
    {
      return mFocusVideoView.getTalk();
    }
    //结束远程控制
    public void remoteControlStop()
    {
      mFocusVideoView.remoteControlStop();
    }
    //开始远程控制
    public void remoteControlStart(EyeRemoteCommand remoteCommand)
    {
      // Ignored unless the focused pane is running and already has a frame.
      if(mFocusVideoView.isRunning()&&mFocusVideoView.getBitmap()!=null)
      {
        mFocusVideoView.remoteControlStart(remoteCommand);
      }
    }
    //远程锁定
    public void remoteLock(String password,int action)
    {
     // Password and action pass through unchanged to the focused pane.
     mFocusVideoView.remoteLock(password, action);
    }
    
    public boolean isRunningFC()
    {
      return mFocusVideoView.isRunning();
    }
	//根据参数得到存储的index号
	private int getPlayIndex(String deviceName,int channel)
	{
	  // Returns the array position of the first running pane whose ident matches the record name
	  // and channel, or -1. deviceName must be non-null because equals is called on it.
	  int playIndex=-1;	
	  for(int i=0;i<viewTotal;i++)
	  {
		SourceIdent tempIndet=mVideoViewSet[i].getIndet();
		if(tempIndet!=null&&deviceName.equals(tempIndet.getRecordName())&&channel==tempIndet.getChanIndex()&&mVideoViewSet[i].isRunning())
		{
		  playIndex=i;
		  break;
		}
	  }
      return playIndex;
	}
	/**
	 * Walks slots in order 0..3 and returns the array position of the first idle pane. An idle
	 * large pane is therefore filled before the small ones. For example, if slot 0 is busy and
	 * array pane 2 holds slot 1 and is idle, the result is 2. Returns -1 when all four are
	 * running.
	 */
	private int getNeedPlayIndex()
	{
	  int indexPlay=-1;	
	  //找出没有连接上的视频索引，如果没有则返回-1
	  for(int i=0;i<viewTotal;i++)
	  {
		for(int j=0;j<viewTotal;j++)
		{
		  if(mVideoViewSet[j].getIndex()==i&&!mVideoViewSet[j].isRunning())
		  {
			return j;
		  }
		}
	  }
	  //这里直接返回
      return indexPlay;
	}
	/**
	 * Requests the sub stream with mixed data on the pane at this array position, allowing three
	 * reconnect attempts. this is passed as the callback, so that pane's events reach the
	 * overrides at the end of the class.
	 */
	private void play(int index,SourceIdent updateEyeIdent)
	{
	  mVideoViewSet[index].setMaxConnectNum(3);//设置最大的重复连接次数
	  mVideoViewSet[index].requestSource(updateEyeIdent, OWSP_StreamType.OWSP_STREAM_SUB, OWSP_StreamDataType.OWSP_MIXED_DATA, true, null,updateEyeIdent.getVersion(),false,this);
	}
	/**
	 * Same request as play(int,...), but aimed at the focused pane, replacing whatever it was
	 * showing.
	 */
	private void focePlay(SourceIdent updateEyeIdent)
	{
	 
	  mFocusVideoView.setMaxConnectNum(3);//设置最大的重复连接次数
	  mFocusVideoView.requestSource(updateEyeIdent, OWSP_StreamType.OWSP_STREAM_SUB, OWSP_StreamDataType.OWSP_MIXED_DATA, true, null,updateEyeIdent.getVersion(),false,this);
	}
	public EyeVideoView getFoceVideo()
	{
	  return mFocusVideoView;
	}
	private void stop(int index)
	{
	  mVideoViewSet[index].stopSource(true);
	}
	
	/**
	 * Entries follow array position, not layout slot.
	 */
	public boolean [] getAllRun()
	{
	 boolean [] allRun=new boolean[viewTotal]; 
	 for(int i=0;i<viewTotal;i++)
	 {
	   allRun[i]=mVideoViewSet[i].isRunning();
	 }
	 return allRun;
	}
	
	public SourceIdent[] getAllIdent()
	{
	 SourceIdent[] allSourceIdent=new SourceIdent[viewTotal];
	 for(int i=0;i<viewTotal;i++)
	 {
	  allSourceIdent[i]=mVideoViewSet[i].getIndet();
	 }
	 return allSourceIdent; 
	}
	
	//视频停止监控
	public void stop(String deviceName,int channel)
	{
	  // An unknown or not-running device and channel pair is ignored.
	  int playIndex=getPlayIndex(deviceName, channel);
	  if(playIndex!=-1)//播放 
      {
		 stop(playIndex);
      }
	}
	//视频播放监控 return false表示设备不存在
	public boolean play(String deviceName,int channel)
	{
      // false means SourceIdent.createSourceIdent returned null or EyeDeviceManager has no such
      // device. true only means a request was issued; the connection result arrives later through
      // the callbacks.
      boolean success=false;	
      SourceIdent updateEyeIdent=SourceIdent.createSourceIdent(deviceName, (byte)channel);
      if(updateEyeIdent!=null)
      {
			EyeDeviceManager deviceMgr=EyeDeviceManager.getInstance();
			assert(deviceMgr.isLoaded());
	        EyeDeviceInfo deviceInfo= deviceMgr.getDeviceInfo(deviceName);
			if(deviceInfo!=null)
			{
			  // The record name stored here is what getPlayIndex later matches. The device version
			  // is forwarded into requestSource.
			  updateEyeIdent.setRecordName(deviceName);
			  updateEyeIdent.setVersion(deviceInfo.getVersion());
			  //如果当前4分屏下进行播放
		      if(mFocusVideoView.isRunning()&&nowViewNumber!=1)//不再这里判断是否播放成功
		      {
		    	 // Reached when the focused pane is already busy in four-pane mode. The stream
		    	 // goes to the first idle pane by slot order, and only when all four are busy does
		    	 // it replace the focused pane's stream.
		    	 int playIndex= getNeedPlayIndex();
		    	 if(playIndex==-1)
		    	 {
		    		//没有空闲的视频框则在焦点视频框播放
		    		focePlay(updateEyeIdent);
		    	 }else
		    	 {
		    	   play(playIndex,updateEyeIdent);	 
		    	 }
		    	 success=true;
		      }else
		      {
		    	//直接在焦点视频框进行播放
		    	focePlay(updateEyeIdent);
		    	// An idle focused pane, or single mode where only the focused pane is visible,
		    	// always receives the stream directly.
		    	success=true;
		      }
			}
      }
      return success;
	}
	//视频是否运行着 
	public boolean isRunning(String deviceName,int channel)
	{
	  // getPlayIndex matches only running panes, so this is true exactly when such a pane is
	  // found.
	  int playIndex=getPlayIndex(deviceName, channel);
	  return (playIndex==-1?false:mVideoViewSet[playIndex].isRunning());
	}
	
	//获得独立（焦点的播放视频信息）
	public SourceIdent getFocusePlayIndet()
	{
	  return mFocusVideoView.getIndet();	
	}
	
	//获得当前播放的所有视频
	public ArrayList<SourceIdent> getAllPlayIdent()
	{
      // Idents of running panes, in array order.
      ArrayList<SourceIdent> temps=new ArrayList<SourceIdent>();	
	  for(int i=0;i<viewTotal;i++)
	  {
		if(mVideoViewSet[i].isRunning())
		{
		  temps.add(mVideoViewSet[i].getIndet());
		}
	  }
      return temps;		
	}
	
	//改变布局（单画面只显示索引为0的视频，其余隐藏并停止）
	public void changeView(int viewNumber)//1或者4
	{
	  // Repeating the current mode does nothing. A value other than 1 or 4 is still stored, and
	  // onLayout then places nothing.
	  if(viewNumber!=nowViewNumber)
	  {
		if(viewNumber==1)
		{
		    // The same slot-to-array map that onLayout builds.
		    int[] viewAtSlot=new int[4];  
		    for(int i=0;i<4;i++)
		    {
			  for(int j=0;j<4;j++)
			  {
			    if(mVideoViewSet[j].getIndex()==i)
				{
				  viewAtSlot[i]=j;
				  break;
				}
			  }
			}  
			// Panes in slots 1 to 3 are hidden and their sources stopped; only the slot 0 pane
			// keeps playing.
			for(int i=0;i<viewTotal;i++)
			{
			  if(i!=0)
			  {
		        mVideoViewSet[viewAtSlot[i]].setVisibility(View.GONE);
		        mVideoViewSet[viewAtSlot[i]].stopSource(true);
			  }
		    }
			// Focus moves to the remaining pane, so focus commands target the visible one.
			singleIndex=viewAtSlot[0];
		    this.setFoceView(mVideoViewSet[singleIndex]);
		}else if(viewNumber==4)
		{
		  // Returning to four panes only makes them visible again; panes stopped on entering
		  // single mode stay stopped.
		  for(int i=0;i<viewTotal;i++)
		  {
		    mVideoViewSet[i].setVisibility(View.VISIBLE);
		  }
		}
	    nowViewNumber=viewNumber;
	   }
	}
	/**
	 * Applied to every pane, visible or not.
	 */
	public void setVideoStyle(boolean isOriginal)
	{
	  for(int i=0;i<viewTotal;i++)
	  {
		mVideoViewSet[i].setVideoStyle(isOriginal);
	  }
	}
	
    /**
     * Handles two kinds of gesture. A pane outside slot 0 is dragged and swaps slots with the pane
     * its centre lands on. Touches on the slot 0 pane become remote commands: one-finger swipes
     * give directions, movement gives raw offsets, and a two-finger pinch gives zoom. Every up
     * event moves focus to the touched pane.
     */
    private class viewTouchListener implements OnTouchListener
    {
      /**
       * Last raw touch point, so each move applies only the delta since the previous event.
       */
      private float[] touchPoint=new float[2];
      
      private static final int DRAG = 1;
      private static final int ZOOM = 2;
      
      /**
       * DRAG for repositioning a small pane, ZOOM for any control gesture on the slot 0 pane.
       */
      private int touchMode;//1为移动，2表示多点触控
      private EyeVideoView touchView;
      /**
       * Rectangle the dragged pane snaps to on release. A swap replaces it with the covered pane's
       * old rectangle, which is the dragged pane's new slot.
       */
      private int[] lastRect=new int[4];
      
      /**
       * Array position of the last pane swapped with, used on release to clear its text effect.
       */
      private int moveedId;
      @Override
	  public boolean onTouch(View v, MotionEvent event) 
	  {
		 // Masking drops the pointer index bits, so POINTER_DOWN and POINTER_UP match for any
		 // finger.
		 switch (event.getAction() & MotionEvent.ACTION_MASK) 
		 {
		   case MotionEvent.ACTION_DOWN:
			 touchView=(EyeVideoView)v;
			 // The test uses the current slot, so whichever pane has been swapped into slot 0
			 // takes the control gestures.
			 if(touchView.getIndex()!=0)
			 {
			   touchMode=DRAG;
			   touchPoint[0]=event.getRawX();
			   touchPoint[1]=event.getRawY(); 
			   lastRect[0]=touchView.getLeft();
			   lastRect[1]=touchView.getTop();
			   lastRect[2]=touchView.getRight();
			   lastRect[3]=touchView.getBottom();
			   // Draws the dragged pane above its siblings while it moves.
			   touchView.bringToFront();
			 }else //对于 0索引值的进行处理  操作放大和缩小摇头等
			 {
			   // Later swipe handling runs only while this count is 1. POINTER_DOWN raises it,
			   // which stops swipes during a pinch.
			   pointerCount= event.getPointerCount();
		       touchMode = ZOOM;
		       if(pointerCount == 1)//对于横行摇头进行处理
		       {
		    	 startX =(int) event.getRawX();//横坐标起点
		         startY =(int) event.getRawY();//纵坐标起点
		       }
		       // A tolerance of 0 means the first swipe fires as soon as it leaves the 10 px dead
		       // zone; later ones need 20 px on an axis.
		       moveTolerance = 0;
		       
			   // mode DRAG starts raw offset tracking from this point.
			   startPoint.set(event.getRawX(), event.getRawY()); 
		       mode = DRAG; 
			 }
			 break;
		   case MotionEvent.ACTION_UP:
		   case MotionEvent.ACTION_POINTER_UP: 
			 // After a swap, lastRect already holds the new slot's rectangle, so the pane stays
			 // there. Without a swap it returns to where it started.
			 if(touchMode==DRAG)
			 {
			   touchView.layout(lastRect[0], lastRect[1], lastRect[2],lastRect[3]);
			 }else if(touchMode==ZOOM)
			 {
			   // Ends the camera control started by this gesture and clears the pinch or offset
			   // mode.
			   touchView.remoteControlStop();//结束控制
			   mode=0;
			 }
		     // Focus moves to the touched pane on every release, including a plain tap.
		     mVideoViewSet[moveedId].setTextRun(false);//取消位置可以移动的效果
		     setFoceView(touchView);
		     touchView.setTextRun(false);
		     break;
		   case MotionEvent.ACTION_MOVE:
		     if(touchMode==DRAG)
		     {
		       // Moves by the delta since the previous event and may trigger a swap inside
		       // moveTouchView.
		       float nowPointX=event.getRawX(); 
		       float nowPointY=event.getRawY(); 
		       moveTouchView((int)(nowPointX-touchPoint[0]),(int)(nowPointY-touchPoint[1]));
		       touchPoint[0]=nowPointX;
		       touchPoint[1]=nowPointY;
		     }else if(touchMode==ZOOM)
		     {
		       // x and y are measured from the point where the last command fired. Inside ±10 px
		       // nothing happens. Otherwise, the signs of x and y pick a quadrant, and the larger
		       // axis picks the direction. With tolerance 0, x=15,y=3 gives DirectLeft. Each
		       // command resets the start point and raises the tolerance to 20. After that,
		       // x=12,y=-15 matches no branch, so nothing fires and movement keeps accumulating.
		       if(touchView.isRunning())
		       {
		    	  if(pointerCount==1)
		          {
		        	endX = (int)event.getRawX();//横坐标移动记录
		            endY = (int)event.getRawY();//纵坐标移动记录
				      
		            int x = endX - this.startX;//横向移动
		            int y = endY - startY;//纵向移动
				      
		            //是否在误差范围之内
		            if ((x < 10 && x > -10) && ((y < 10 && y > -10)))
		            {
		            }else
		            {
		              //对x的处理
		              if (x >= moveTolerance && y >= moveTolerance)
		              {
		                if (x >= y)
		                {
		                  changeImage(EyeRemoteCommand.DirectLeft);//left
		                }else
		                {
		                  changeImage(EyeRemoteCommand.DirectUp);//up
		                }
		                moveTolerance = 20;
		                this.startX = endX;//横坐标记录
			            this.startY = endY;
		              }else if (x <= -moveTolerance && y <= -moveTolerance)
		              {
		                if (x <= y)
		                {
		                  changeImage(EyeRemoteCommand.DirectRight);//right
		                }else
		                {
		                   changeImage(EyeRemoteCommand.DirectDown);//down
		                }
		                moveTolerance = 20;
	                    startX = endX;//横坐标记录
		                startY = endY;
		              }else if (x >= moveTolerance && y <= -moveTolerance)
		              {
		                if (x >= -y)
		                {
		                  changeImage(EyeRemoteCommand.DirectLeft);//left
		                }else
		                {
		                  changeImage(EyeRemoteCommand.DirectDown);//down
		                }
		                moveTolerance = 20;
	                    startX = endX;//横坐标记录
		                startY = endY;
		              }else if (x <= -moveTolerance && y >= moveTolerance)
		              {
		                if ((-x) > (y))
		                {
		                  changeImage(EyeRemoteCommand.DirectRight);
		                }else
		                {
		                  changeImage(EyeRemoteCommand.DirectUp);
		                }
		                moveTolerance = 20;
	                    startX = endX;//横坐标记录
		                startY = endY;
		              }else if (x >= moveTolerance)
		              {
		                changeImage(EyeRemoteCommand.DirectLeft);//left
		                moveTolerance = 20;
	                    startX = endX;//横坐标记录
		                startY = endY;
		              }else if (x <= -moveTolerance)
		              {
		                changeImage(EyeRemoteCommand.DirectRight);//right
		                moveTolerance = 20;
	                    startX = endX;//横坐标记录
		                startY = endY;
		              }else if (y >= moveTolerance)
		              {
		                changeImage(EyeRemoteCommand.DirectUp);//up
		                moveTolerance = 20;
	                    startX = endX;//横坐标记录
		                startY = endY;
		              }else if (y <= -moveTolerance)
		              {
		                changeImage(EyeRemoteCommand.DirectDown);//down
		                moveTolerance = 20;
	                    startX = endX;//横坐标记录
	                    startY = endY;
		              }
		            }
		          }
		    	  
		    	  // Runs on the same move event as the swipe check, so one move can send both a
		    	  // direction command and a raw offset.
		    	  if (mode == DRAG) //拖动模式计算偏移
		          { 
				     float xChange=event.getRawX()-startPoint.x;
				     float yChange=event.getRawY()-startPoint.y;
				     changeImage(xChange, yChange);
	                 startPoint.set(event.getRawX(), event.getRawY());	
                  }else if (mode == ZOOM) 
                  { 
			         // Compares finger spacing with the previous event. For example, 200 to 220 px
			         // gives scale 1.1 and ZoomIn; equal spacing sends nothing. oldDist is then
			         // updated so each event compares with the one before it.
			         float newDist = spacing(event); 
			         float scale = newDist / oldDist;
			         if(scale>1)
			         {
			           changeImage(EyeRemoteCommand.ZoomIn);
			         }else if(scale<1)
			         {
			           changeImage(EyeRemoteCommand.ZoomOut);
			         }
			         oldDist=newDist;
		          } 
		       
		   }
		  }
		  break;
		case MotionEvent.ACTION_CANCEL:
	      // Stops remote control on the focused pane, which may differ from touchView.
	      if(touchMode==ZOOM)
		  {
		     remoteControlStop();//结束控制
		  }
		  break;
		 // A second finger on the slot 0 pane switches to pinch tracking.
		 case MotionEvent.ACTION_POINTER_DOWN: 
	       //多点触控事件
		   touchView=(EyeVideoView)v;
		   if(touchView.getIndex()==0)
		   {
		     pointerCount= event.getPointerCount();
		     touchMode = ZOOM;
		     oldDist = spacing(event); 
             // Pinch mode starts only when the fingers are more than 5 px apart, keeping the later
             // divide by oldDist away from near-zero values.
             if (oldDist > 5f)
             { 
               midPoint(midPoint, event); 
               mode = ZOOM; 
             } 
		   }
	       break;
	   }
	   // Consuming every event keeps the following MOVE and UP events coming to this listener.
	   return true;
	 }
      //不用进行移动，进行video命令发送
      private void changeImage(EyeRemoteCommand remoteCommand)
      {
    	  // Commands are dropped unless the touched pane is running and has a frame.
    	  if(touchView.isRunning()&&touchView.getBitmap()!=null)
    	  {
    	    touchView.changeImage(remoteCommand);
    	  }
      }
      private void changeImage(final float changeX,final float changeY)
      {
    	  if(touchView.isRunning()&&touchView.getBitmap()!=null)
    	  {
    	    touchView.changeImage(changeX, changeY);
    	  }
      }
	  /**
	   * Midpoint of the first two pointers, in the view's local coordinates.
	   */
	  private void midPoint(PointF point , MotionEvent event) { 
	    float x = event.getX(0) + event.getX(1); 
	    float y = event.getY(0) + event.getY(1); 
	    point.set(x/2, y/2); 
	  }
	
	  /**
	   * Distance between the first two pointers; the event must carry at least two.
	   */
	  private float spacing(MotionEvent event) { 
	    float x = event.getX(0) - event.getX(1); 
	    float y = event.getY(0) - event.getY(1); 
	    return FloatMath.sqrt(x * x + y * y); 
	  }
	 /**
	  * Set on DOWN and POINTER_DOWN; swipe handling runs only while it is 1.
	  */
	 private int pointerCount=0;//多点触控的个数
	 private int startX=0,endX=0;//横向移动起点
	 private int startY=0,endY=0;//纵向移动起点
	 /**
	  * 0 at each new touch, 20 after the first direction command fires.
	  */
	 private int moveTolerance=0;//设定误差移动范围
	 
	 /**
	  * Last raw point for offset deltas in mode DRAG.
	  */
	 private PointF startPoint = new PointF();
	 private PointF midPoint = new PointF();
	 private float oldDist;
	 /**
	  * 0 when idle, DRAG for offset tracking, ZOOM for pinch.
	  */
	 private int mode=0;
	 
	 /**
	  * Shifts the pane by the delta, then tests its centre strictly inside each other pane's
	  * bounds. On the first hit, the covered pane jumps to lastRect, lastRect takes the covered
	  * pane's rectangle, and the two indices swap so onLayout keeps the new arrangement. For
	  * example, dragging the slot 1 pane onto the large pane moves the large pane into slot 1's
	  * rectangle, and the dragged pane becomes slot 0.
	  */
	 private void moveTouchView(int xChange,int yChange)
	 {
	  int leftTemp=touchView.getLeft()+xChange;
	  int topTemp=touchView.getTop()+yChange; 
	  int rightTemp=touchView.getRight()+xChange;
	  int bottomTemp=touchView.getBottom()+yChange;
	      
	  touchView.layout(leftTemp, topTemp,rightTemp,bottomTemp);
      int xTouch=(leftTemp+rightTemp)/2;
      int yTouch=(topTemp+bottomTemp)/2;
      //判断中点在哪个位置上
      for(int i=0;i<viewTotal;i++)
      {
        if(mVideoViewSet[i]==touchView)
        {
          continue;	
        }else
        {
     	  int left=mVideoViewSet[i].getLeft();
     	  int right=mVideoViewSet[i].getRight();
     	      	  
     	  int top=mVideoViewSet[i].getTop();
     	  int bottom=mVideoViewSet[i].getBottom();
     	  if(xTouch>left&&xTouch<right&&yTouch>top&&yTouch<bottom)
     	  {
     	    moveedId=i;
     	    //被覆盖的视频移到拖动视频原来的位置
     	    mVideoViewSet[i].layout(lastRect[0], lastRect[1], lastRect[2],lastRect[3]);
     	    //重新产生了位移
            lastRect[0]=left;
            lastRect[1]=top;
            lastRect[2]=right;
            lastRect[3]=bottom;
     	    //对index值进行交换（这样保证每次的布局方式相同）
     	    int indexTemp=touchView.getIndex();
       	    touchView.setIndex(mVideoViewSet[i].getIndex());
     	    mVideoViewSet[i].setIndex(indexTemp);
     	    return;
     	  }
        }
      }
	 }
    }
    /**
     * AllViewSet calls the first two methods from setFoceView and onRecordFail from
     * saveFoceRecord; the rest only receive pane callbacks forwarded unchanged.
     */
    public interface viewCallBack
    {
      public void onFoceViewInfo(SourceIdent ident);
      //音频对讲播放的时候进行的样式设置 
      public void onButtonStatue(boolean audioFlag,boolean talkFlag,int visible,boolean videoSaveFlag);
      //停止执行的视频
      public void onStopSource(SourceIdent ident);
      //录像失败
      public void onRecordFail();
      
      //对讲返回结果
      public void onTalkRespone(SourceIdent eye_Ident,boolean localTalkResponFlag);
    
      //进行重连
      public void onReConnect(SourceIdent ident);
      
      public void notifyUpChannelNum(SourceIdent ident);
    }
	@Override
	public void reAllPlay() {
		
	}
	/**
	 * Each pane calls back here because this was passed to requestSource; the event goes on to
	 * mListener.
	 */
	@Override
	public void onStopSource(SourceIdent ident) {
		mListener.onStopSource(ident);
	}
	@Override
	public void onReConnect(SourceIdent ident) {
		mListener.onReConnect(ident);
	}
	@Override
	public void notifyUpChannelNum(SourceIdent ident) {
		mListener.notifyUpChannelNum(ident);
	}
	@Override
	public void onTalkRespone(SourceIdent ident, boolean result) {
		mListener.onTalkRespone(ident, result);
	}
}
