/*
 * Parses a broadcast base-info TLV: a 4-byte TLV head, then the IPC IP address, three 2-byte
 * ports, a device type byte and a channel count, 16 bytes in all as GetStructSize reports.
 * deserialize skips the first iReadBefore bytes, hands the head bytes to RCFG_TLV_HEAD, and
 * decodes the ports through MyUtil.
 */
package com.pritevo.anycam;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

class RCFG_TLV_BRO_BASEINFO_t {

	/**
	 * TLV格式定义
	 */

		RCFG_TLV_HEAD t ;  /* 数据头*/
		    
		byte[]      src_ip    = new byte[4];  /** IPC 的IP 地址            */
		short       rcfg_port ;   /**  参数配置端口     */
		short       http_port ;   /**  http 端口      */
		short       rtsp_port ;   /**  rtsp 端口      */
		byte        dev_type ;   /**  设备类型     */
		byte        chn_num ;   /**  通道数量         */

	    public static RCFG_TLV_BRO_BASEINFO_t deserialize(byte[] data,int iReadBefore) throws IOException 
		  {
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bais);
			RCFG_TLV_BRO_BASEINFO_t info=new RCFG_TLV_BRO_BASEINFO_t();
			
			MyUtil m_util=new MyUtil();
	        
			// Reading into data from its own start copies each byte onto itself, so the array is
			// unchanged and the stream just moves past iReadBefore bytes.
			dis.read(data, 0, iReadBefore);
			byte[] testbyte=new byte[4];
			
			dis.read(testbyte,0,4);
			info.t=RCFG_TLV_HEAD.deserialize(testbyte, 0);
			dis.read(info.src_ip ,0,4);

			dis.read(testbyte,0,2);
			info.rcfg_port=m_util.bytes2short(testbyte);
			
			dis.read(testbyte,0,2);
			info.http_port=m_util.bytes2short(testbyte);
			
			dis.read(testbyte,0,2);
			info.rtsp_port=m_util.bytes2short(testbyte);
			
			info.dev_type=dis.readByte();
			info.chn_num=dis.readByte();
			
	        
			bais.close();
			dis.close();
			
		    return info;
		  }
	    public static int GetStructSize(){
	    	return
	    	    		RCFG_TLV_HEAD.GetStructSize()
	    	    		+4
	    	    		+2
	    	    		+2
	    	    		+2
	    	    		+1
	    	    		+1;
	    }
	    
		
		
}
