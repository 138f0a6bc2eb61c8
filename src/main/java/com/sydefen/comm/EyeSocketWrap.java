/*
 * Holds the per-source identity, handler and socket, plus a shared EyeBuffer and a reusable read
 * array. writeRawData pushes incoming bytes into the EyeBuffer. When the buffer is full, it copies
 * the bytes into a FIFO queue, and later calls drain that queue first so byte order is kept. After
 * clear() closes the socket and drops both buffers, writeRawData returns false.
 */
package com.sydefen.comm;

import android.os.Handler;

import syririo.util.EyeBuffer;

import java.util.LinkedList;

public class EyeSocketWrap {
	private SourceIdent mIdent;
	private Handler mTransHandler;
	private EyeSocket mSocket;
	private EyeBuffer mRawBuffer;
	private byte[] mSocketBuffer;
	private LinkedList<byte[]> mRawDataQueue;
	/**
	 * Running byte total; addReadLen adds to it, getReadLen reads it and cleanReadLen sets it back
	 * to zero.
	 */
	private int debugReadLen;// just for debug
	public EyeSocketWrap(SourceIdent ident,Handler sourceTransHandler,EyeBuffer rawbuffer,EyeSocket socket)
	{
		mIdent = null;
		mTransHandler = null;
		mRawBuffer = null;
		mSocket = null;
		mRawDataQueue = null;
		
		mIdent = ident;
		mTransHandler = sourceTransHandler;
		mRawBuffer = rawbuffer;
		mSocket = socket;
		
		mSocketBuffer = null;
	}
	public void addReadLen(int len){
		debugReadLen+=len;
	}
	public int getReadLen(){
		return debugReadLen;
	}
	public void cleanReadLen(){
		debugReadLen = 0;
	}
	public SourceIdent getIdent()
	{
		return mIdent;
	}
	public Handler getHandler()
	{
		return mTransHandler;
	}
	public EyeSocket getSocket()
	{
		return mSocket;
	}
	public void setSocket(EyeSocket socket)
	{
		mSocket = socket;
	}
	public boolean isSameIdent(SourceIdent ident)
	{
		return mIdent.isSameIdent(ident);
	}
	/**
	 * Reuses the cached array while it is long enough; for example, a 4096-byte array is returned
	 * as is for a request of 1024, while a request of 8192 replaces it with a new, empty 8192-byte
	 * array. Returns null if the allocation throws an Exception.
	 */
	public byte[] getSocketBuffer(int neeedsize)
	{	byte[] result = null;
		if(mSocketBuffer==null||(mSocketBuffer!=null&&mSocketBuffer.length<neeedsize))
		{
			try{
				mSocketBuffer = new byte[neeedsize];
				result = mSocketBuffer;
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		else
			result = mSocketBuffer;
		
		return result;		
	}
	/**
	 * Afterwards mRawBuffer is null, so writeRawData refuses all data until a new wrap is made.
	 */
	public void clear(boolean error)
	{
		if(mSocket!=null)
			mSocket.close(true);
		mRawBuffer = null;
		mSocketBuffer = null;
		if(mRawDataQueue!=null)
			mRawDataQueue.clear();
	}
	/**
	 * Returns false only when the buffer was cleared or an exception escapes; data that does not
	 * fit is queued and still reported as true.
	 */
	public boolean writeRawData(byte[] buf,int offset,int len)
	{
		if(mRawBuffer==null)
			return false;
		boolean needReadQueue = false;
		boolean bresult = false;
		int queueCount = 0;
		try {
			if(mRawDataQueue!=null)
				queueCount = mRawDataQueue.size();
			// Drains queued chunks oldest first; the first chunk that does not fit stops the drain
			// and keeps the rest queued.
			for(int i=0;i<queueCount;i++)
			{
				try {
					byte[] cacheData = mRawDataQueue.getFirst();
					int cacheCount = cacheData.length;
					bresult = mRawBuffer.write(cacheData, 0, cacheCount);
					if(!bresult)//buffer is full
					{	
						needReadQueue = true;
						mRawBuffer.setNeedCompact(true);
						break;
					}
					else
						mRawDataQueue.removeFirst();
				} catch (Exception e) {
					
				}
				
				
			}
			// If cached chunks are still waiting, the new data skips the buffer and goes to the
			// back of the queue, so it is never written ahead of older bytes. For example, with
			// two chunks queued where only the first fits, one old chunk plus the new one remain
			// queued.
			if(!needReadQueue)//no cached data is waiting, so write directly into the buffer
			{
				mRawBuffer.lock();
				bresult = mRawBuffer.write(buf, offset, len);
				mRawBuffer.unlock();
				
				if(bresult)
					return true;
				else
					mRawBuffer.setNeedCompact(true);
			}
				
			
			try {
				if(mRawDataQueue==null)
					mRawDataQueue = new LinkedList<byte[]>();
				
				// Copies the bytes because the caller's array may be reused once this call
				// returns.
				byte[] data = new byte[len];
				System.arraycopy(buf, offset, data, 0, len);
				mRawDataQueue.add(data);
				bresult = true;
			} catch (Exception e) {
				e.printStackTrace();
				bresult = false;
			}
		} catch (Exception e1) {
			bresult = false;
		}
		
		return bresult;
	}
}
