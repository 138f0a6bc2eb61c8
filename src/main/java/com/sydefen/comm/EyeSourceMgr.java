/*
 * Keeps a single registry that shares one EyeSourceTrans per SourceIdent among any number of
 * EyeSourceCallBack listeners. requestSource creates and starts a trans on the first request for
 * an ident; later requests only add their listener. removeSource closes the trans once its last
 * listener leaves. As the trans callback, each event is routed by ident to the matching TransWrap,
 * which forwards it to every listener in registration order. Control requests are forwarded only
 * for registered listeners on a network trans.
 */
package com.sydefen.comm;

import android.graphics.Bitmap;
import android.util.Log;

import com.gooclinet.adapter.EyeFrameData;
import com.sydefen.comm.EyeSourceTrans.TransState;
import com.video.h264.EyeProtocolParser.StreamDataFormat;

import java.util.Vector;

public class EyeSourceMgr implements EyeSourceTrans.EyeSourceTransCallBack{
	private static EyeSourceMgr mInstance = null;
	/**
	 * Created lazily on first call; returns null if the constructor throws.
	 */
	public static EyeSourceMgr getInstance()
	{
		if(mInstance!=null)
			return mInstance;
		else
		{
			try
			{
				mInstance = new EyeSourceMgr();
			}
			catch(Exception e)
			{
				
			}
			return mInstance;
		}
	}
	/**
	 * At most one TransWrap per ident, because addWrap skips idents that are already present.
	 */
	private Vector<TransWrap> mTransSet;
	private EyeSourceMgr()
	{
		mTransSet = new Vector<TransWrap>();
	}
	
	/**
	 * Changes the record name in place on every matching ident, so later isSameIdent lookups see
	 * the new name.
	 */
	public void changeDeviceName(String oldDeviceName,String newDeviceName)
	{
		int count = mTransSet.size();
		for(int i=0;i<count;i++)
		{
			TransWrap wrap = mTransSet.get(i);
			SourceIdent ident = wrap.getIdent();
			if(ident.getRecordName().equals(oldDeviceName))
				ident.setRecordName(newDeviceName);
		}
	}
	/**
	 * Linear scan; if several wraps match, the first one in insertion order wins.
	 */
	private TransWrap searchWrap(SourceIdent ident)
	{
		TransWrap result = null;
		int count = mTransSet.size();
		for(int i=0;i<count;i++)
		{
			TransWrap wrap = mTransSet.get(i);
			SourceIdent wrapIdent = wrap.getIdent();
			if(wrapIdent.isSameIdent(ident))
			{
				if(result==null)
					result = wrap;
			}
		}
		return result;
	}
	 /**
	  * Holds the value from the latest requestSource call, even when that call reused an existing
	  * trans.
	  */
	 private int Version;
	 public int getVersion ()
	 {
		 return this.Version;
	 }
	private void addWrap(TransWrap wrap)
	{
		TransWrap exist = searchWrap(wrap.getIdent());
		if(exist==null)
			mTransSet.add(wrap);
	}
	private void removeWrap(TransWrap wrap)
	{
		mTransSet.remove(wrap);
	}
  private boolean addStream;
	/**
	 * For an ident that is already open, only the listener is added; streamMode, dataType and
	 * channelGroup apply only when a new trans is created. Returns false for a null ident or
	 * listener, when createSourceTrans returns null, or when the TransWrap constructor throws.
	 */
	public boolean requestSource(SourceIdent ident,EyeSourceCallBack listener,int streamMode,int dataType,int Version,byte[] channelGroup)
	{
		if(ident==null||listener==null)
			return false;
		this.Version = Version;
		this.addStream =false;
		boolean bresult = false;
		
		TransWrap wrap = searchWrap(ident);
	
			if(wrap!=null)
			{
				wrap.addListener(listener);
				if(addStream == true)
					requestAddChannelStream(ident,listener,ident.getChannelGroupIdex(),(byte)dataType);
				bresult = true;
			}
			else
			{
				EyeSourceTrans trans = EyeSourceTrans.createSourceTrans(ident, this,streamMode,dataType,Version,channelGroup);
				if(trans!=null)
				{
					try
					{
						wrap = new TransWrap(trans);
					}
					catch(Exception e)
					{
						return false;
					}
					wrap.addListener(listener);
					// The wrap is registered before request(), so any callback the trans raises
					// from request() already finds its listener through searchWrap.
					this.addWrap(wrap);
					trans.request();
					bresult = true;
				}
			}
		
		
		return bresult;
	}
	/**
	 * Replaces one listener with another on the same trans. The new listener is added even if the
	 * old one was not registered; nothing happens if the ident has no trans.
	 */
	public void SetEyeSourceCallBack(SourceIdent ident,EyeSourceCallBack listener,EyeSourceCallBack OldListener)
	{
		TransWrap wrap = searchWrap(ident);
		if(wrap!=null)
		{
			wrap.removeListener(OldListener);
			wrap.addListener(listener);		
		}
			
	}
	/**
	 * Works as a reference count: with two listeners, the first removal leaves the trans running;
	 * the second closes it and drops the wrap.
	 */
	public void removeSource(SourceIdent ident,EyeSourceCallBack listener)
	{
		if(ident==null||listener==null)
			return;
		TransWrap wrap = searchWrap(ident);
		if(wrap!=null)
		{
			wrap.removeListener(listener);
			int count = wrap.listenerCount();
			if(count==0)
			{
				EyeSourceTrans trans = wrap.getSourceTrans();
				trans.close();
				removeWrap(wrap);
			}
		}
	}
	/**
	 * Returns the trans only to a listener registered on it, otherwise null.
	 */
	public EyeSourceTrans searchSource(SourceIdent ident,EyeSourceCallBack listener)
	{
		EyeSourceTrans result = null;
		
		TransWrap wrap = searchWrap(ident);
		if(wrap!=null)
		{
			boolean bSearch = wrap.searchListener(listener);
			if(bSearch)
				result = wrap.getSourceTrans();
		}
		
		return result;
	}
	public boolean searchSource(SourceIdent ident)
	{
		TransWrap wrap = searchWrap(ident);
		return wrap!=null;
	}
	/**
	 * True only when the listener is registered and is the sole listener, so a channel switch is
	 * allowed only when no other listener shares the trans.
	 */
	public boolean canChanSwitch(SourceIdent ident,EyeSourceCallBack listener)
	{
		boolean result = false;
		TransWrap wrap = searchWrap(ident);
		if(wrap!=null)
		{
			boolean bSearch = wrap.searchListener(listener);
			if(bSearch)
			{
				int count = wrap.listenerCount();
				if(count<=1)
					result = true;
			}	
		}
		return result;
	}
	/**
	 * Silently ignored unless the listener is registered and the trans is a network one; it does
	 * not check canChanSwitch itself.
	 */
	public void requestChanSwitch(SourceIdent ident,EyeSourceCallBack listener,byte dstChanIndex)
	{
		TransWrap wrap = searchWrap(ident);
		if(wrap!=null)
		{
			boolean bSearch = wrap.searchListener(listener);
			if(bSearch)
			{
				EyeSourceTrans trans = wrap.getSourceTrans();
				boolean isNet = trans.isNet();
				if(isNet)
					((EyeSourceTransNet)trans).chanSwitch(dstChanIndex);
			}
		}
	}
	/**
	 * Same gating as requestChanSwitch: registered listener and network trans only.
	 */
	public void requestChanGroupSwitch(SourceIdent ident,EyeSourceCallBack listener,byte[] srcChanIndex, byte[] dstChanIndex)
	{
		TransWrap wrap = searchWrap(ident);
		if(wrap!=null)
		{
			boolean bSearch = wrap.searchListener(listener);
			if(bSearch)
			{
				EyeSourceTrans trans = wrap.getSourceTrans();
				boolean isNet = trans.isNet();
				if(isNet)
					((EyeSourceTransNet)trans).chanGroupSwitch( srcChanIndex, dstChanIndex);
			}
		}
	}
	/**
	 * Same gating; requestSource passes the ident's channel group here.
	 */
	public void requestAddChannelStream(SourceIdent ident,EyeSourceCallBack listener,byte[] videoChannel,byte dataType)
	{
		TransWrap wrap = searchWrap(ident);
		if(wrap!=null)
		{
			boolean bSearch = wrap.searchListener(listener);
			if(bSearch)
			{
				EyeSourceTrans trans = wrap.getSourceTrans();
				boolean isNet = trans.isNet();
				if(isNet)
					((EyeSourceTransNet)trans).addChannelStream( videoChannel,dataType);
			}
		}
	}
	public void requestStopChannelStream(SourceIdent ident,EyeSourceCallBack listener,byte videoChannel,byte audioChannel)
	{
		TransWrap wrap = searchWrap(ident);
		if(wrap!=null)
		{
			boolean bSearch = wrap.searchListener(listener);
			if(bSearch)
			{
				EyeSourceTrans trans = wrap.getSourceTrans();
				boolean isNet = trans.isNet();
				if(isNet)
					((EyeSourceTransNet)trans).stopChannelStream( videoChannel,audioChannel);
			}
		}
	}
	/**
	 * Same gating; playcode and setting go to the network trans unchanged.
	 */
	public void remoteLock(SourceIdent ident,EyeSourceCallBack listener,String playcode,int setting)
	{
		TransWrap wrap = searchWrap(ident);
		if(wrap!=null)
		{
			boolean bSearch = wrap.searchListener(listener);
			if(bSearch)
			{
				EyeSourceTrans trans = wrap.getSourceTrans();
				boolean isNet = trans.isNet();
				if(isNet)
					((EyeSourceTransNet)trans).remoteLock(playcode, setting);
			}
		}
	}
	public void remoteControl(SourceIdent ident,EyeSourceCallBack listener,EyeRemoteCommand cmd)
	{
		TransWrap wrap = searchWrap(ident);
		if(wrap!=null)
		{
			boolean bSearch = wrap.searchListener(listener);
			if(bSearch)
			{
				EyeSourceTrans trans = wrap.getSourceTrans();
				boolean isNet = trans.isNet();
				if(isNet)
					((EyeSourceTransNet)trans).remoteControl(cmd);
			}
		}
	}
	/**
	 * Unlike the control requests, these accessors check neither the listener nor isNet, so the
	 * trans for the ident must be an EyeSourceTransNet. They return false, or 0 for the frame
	 * rate, when no trans exists.
	 */
	public boolean getAudio(SourceIdent ident,EyeSourceCallBack listener) 
	{
		TransWrap wrap = searchWrap(ident);
		if(wrap==null)
			return false;
		EyeSourceTrans trans = wrap.getSourceTrans();
		return ((EyeSourceTransNet)trans).getAudio();
	}
	public boolean setAudio(SourceIdent ident,EyeSourceCallBack listener,boolean audio) 
	{
		TransWrap wrap = searchWrap(ident);
		if(wrap==null)
			return false;
		EyeSourceTrans trans = wrap.getSourceTrans();
		return ((EyeSourceTransNet)trans).setAudio(audio);
	}
	public boolean getTalk(SourceIdent ident,EyeSourceCallBack listener) 
	{
		TransWrap wrap = searchWrap(ident);
		if(wrap==null)
			return false;
		EyeSourceTrans trans = wrap.getSourceTrans();
		return ((EyeSourceTransNet)trans).getTalk();
	}
	public int getVideoFPS(SourceIdent ident,EyeSourceCallBack listener) 
	{
		TransWrap wrap = searchWrap(ident);
		if(wrap==null)
			return 0;
		EyeSourceTrans trans = wrap.getSourceTrans();
		return ((EyeSourceTransNet)trans).getVideoFPS();
	}
	public boolean setTalk(SourceIdent ident,EyeSourceCallBack listener,boolean talk) 
	{
		TransWrap wrap = searchWrap(ident);
		if(wrap==null)
			return false;
		EyeSourceTrans trans = wrap.getSourceTrans();
		return ((EyeSourceTransNet)trans).setTalk(talk);
	}
	
	/**
	 * Events for an ident with no wrap, such as after its last listener was removed, are dropped.
	 */
	@Override
	public void onUpdateData(SourceIdent ident, EyeFrameData data) {
		TransWrap wrap = searchWrap(ident);
		if(wrap!=null)
			wrap.onUpdateData(data);

	}
	@Override
	public void onUpdateData(SourceIdent ident, EyeFrameData data,Bitmap bitmap) {
		TransWrap wrap = searchWrap(ident);
		if(wrap!=null)
			wrap.onUpdateData(data,bitmap);

	}
	
	@Override
	public void onUpdateState(SourceIdent ident,TransState state,int errCode) {
		TransWrap wrap = searchWrap(ident);
		if(wrap!=null)
			wrap.onUpdateState(state,errCode);	
	}
	
	/**
	 * Listener-side form of the trans callback without the ident, since each wrap already serves
	 * exactly one ident.
	 */
	public interface EyeSourceCallBack
	{
		void onUpdateData(EyeFrameData data);
		void onUpdateData(EyeFrameData data,Bitmap bitmap);
		void onUpdateState(TransState state,int errCode);
		void onGetStreamInfo(StreamDataFormat stream_format);
		void onTalkRespone(boolean result);
		void notifyUpNetMode(String netMode);
		void notifyUpNetMode2(int stream);
		void getFirstIFrame(EyeFrameData data);
		void notifyUpChannelNum(int num);
	}
	@Override
	public void onGetStreamInfo(SourceIdent ident, StreamDataFormat stream_format) {
		TransWrap wrap = searchWrap(ident);
		if(wrap!=null)
			wrap.onGetStreamInfo(stream_format);		
	}
	@Override
	public void onTalkRespone(SourceIdent ident, boolean result) {
		TransWrap wrap = searchWrap(ident);
		if(wrap!=null)
			wrap.onTalkRespone(result);
	}
	@Override
	public void notifyUpNetMode(SourceIdent ident, String netMode) {
		TransWrap wrap = searchWrap(ident);
		if(wrap!=null)
			wrap.notifyUpNetMode(netMode);
	}
	@Override
	public void notifyUpNetMode2(SourceIdent ident, int stream) {
		TransWrap wrap = searchWrap(ident);
		if(wrap!=null)
			wrap.notifyUpNetMode2(stream);
	}
	@Override
	public void getFirstIFrame(SourceIdent ident, EyeFrameData framedata) {
		TransWrap wrap = searchWrap(ident);
		if(wrap!=null)
			wrap.getFirstIFrame(framedata);
	}
	@Override
	public void notifyUpChannelNum(SourceIdent ident, int channel) {
		TransWrap wrap = searchWrap(ident);
		if(wrap!=null)
			wrap.notifyUpChannelNum(channel);
	}
	/**
	 * Pairs one trans with the listeners sharing it; its ident is read from the trans, or is null
	 * without one.
	 */
	private class TransWrap{
		private EyeSourceTrans mTrans;
		private Vector<EyeSourceCallBack> mListeners;
		public TransWrap(EyeSourceTrans trans)
		{
			mTrans = null;
			mListeners = null;
			
			mTrans = trans;
			mListeners = new Vector<EyeSourceMgr.EyeSourceCallBack>();
		}
		
		public EyeSourceTrans getSourceTrans()
		{
			return mTrans;
		}
		public SourceIdent getIdent()
		{
			return mTrans==null?null:mTrans.getIdent();
		}
		/**
		 * Registering the same listener object twice has no effect.
		 */
		public void addListener(EyeSourceCallBack listener)
		{
			boolean exist = searchListener(listener);
			if(!exist)
				mListeners.add(listener);
		}
		public void removeListener(EyeSourceCallBack listener)
		{
			boolean exist = searchListener(listener);
			if(exist)
				mListeners.remove(listener);
		}
		public int listenerCount()
		{
			return mListeners.size();
		}
		/**
		 * Compares by reference, so two different listener objects are always distinct even if
		 * equal.
		 */
		public boolean searchListener(EyeSourceCallBack listener)
		{
			int count = listenerCount();
			boolean result = false;
			for(int i=0;i<count;i++)
			{
				EyeSourceCallBack registered = mListeners.get(i);
				if(registered==listener)
				{
					result = true;
					break;
				}
			}
			return result;
		}
		/**
		 * The count is read once before the loop, and listeners are called in the order they were
		 * added.
		 */
		public void onUpdateData(EyeFrameData data)
		{
			int count = listenerCount();
			for(int i=0;i<count;i++)
			{
				EyeSourceCallBack listener = mListeners.get(i);
				listener.onUpdateData(data);
			}
		}
		public void onUpdateData(EyeFrameData data,Bitmap bitmap)
		{
			int count = listenerCount();
			for(int i=0;i<count;i++)
			{
				EyeSourceCallBack listener = mListeners.get(i);
				listener.onUpdateData(data,bitmap);
			}
		}
		public void onUpdateState(TransState state,int errCode)
		{
			int count = listenerCount();
			// Logs at error level for every state change and every listener notified.
			Log.e("sourceMgr:", "count:" + count);
			for(int i=0;i<count;i++)
			{
				Log.e("sourceMgr:", "updataState" + i);
				EyeSourceCallBack listener = mListeners.get(i);
				listener.onUpdateState(state, errCode);
			}
		}
		public void onGetStreamInfo(StreamDataFormat stream_format)
		{
			int count = mListeners.size();
			for(int i=0;i<count;i++)
			{
				EyeSourceCallBack listener = mListeners.get(i);
				listener.onGetStreamInfo(stream_format);
			}		
		}
		public void notifyUpNetMode(String netMode)
		{
			int count = mListeners.size();
			for(int i=0;i<count;i++)
			{
				EyeSourceCallBack listener = mListeners.get(i);
				listener.notifyUpNetMode(netMode);
			}		
		}
		public void notifyUpNetMode2(int stream)
		{
			int count = mListeners.size();
			for(int i=0;i<count;i++)
			{
				EyeSourceCallBack listener = mListeners.get(i);
				listener.notifyUpNetMode2(stream);
			}
		}
		public void getFirstIFrame(EyeFrameData data)
		{
			int count = mListeners.size();
			for(int i=0;i<count;i++)
			{
				EyeSourceCallBack listener = mListeners.get(i);
				listener.getFirstIFrame(data);
			}
		}
		public void onTalkRespone(boolean result)
		{
			int count = mListeners.size();
			Log.e("sourceMgr:", "count:" + count);
			for(int i=0;i<count;i++)
			{
				Log.e("sourceMgr:", "updataState" + i);
				EyeSourceCallBack listener = mListeners.get(i);
				listener.onTalkRespone(result);
			}
		}
		public void notifyUpChannelNum(int channel) {
			int count = mListeners.size();
			for(int i=0;i<count;i++)
			{
				EyeSourceCallBack listener = mListeners.get(i);
				listener.notifyUpChannelNum(channel);
			}	
		}
	}
	
}
