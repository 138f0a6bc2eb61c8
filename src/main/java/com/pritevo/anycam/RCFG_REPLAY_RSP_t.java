/*
 * Parses a replay (recorded clip) query response from the device into plain fields, reading 32
 * bytes in a fixed order starting at offset iReadBefore of the given buffer. The header part comes
 * first (version, type, sub type, 11 reserved bytes, 2-byte length), then the channel and stream,
 * the clip count and clip index, two flag bytes, and two 4-byte times; every multi-byte field is
 * decoded through MyUtil.
 */
package com.pritevo.anycam;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * IPC回放查询返回响应报文
 * 
 */
class RCFG_REPLAY_RSP_t 
{
    byte version ;   /* 版本号 */
    byte msg_type ;   /* 消息类型 */
    byte msg_sub_type;
    byte[] resv = new byte[11];
    short msgLength;
    
    byte chn_index=0;    /* 通道号 */
    byte stream_index;  /* 流索引  */
      
    /*  clip 的相关信息 */
    short total_clips;
    short curno;   /* 当前clip 的序号  */
   
    byte moreFlag;   /* 是否还有其他的clip 还没到 */
    
    byte eventType ;  //0--- 时间录像（手动、定时），1---报警录像
    
    int start_time ;
    int stop_time ;

    
    public static RCFG_REPLAY_RSP_t deserialize(byte[] data,int iReadBefore) throws IOException 
	  {
    	  RCFG_REPLAY_RSP_t  rsp=new RCFG_REPLAY_RSP_t();
			// The stream covers only the bytes after iReadBefore, so reading starts there;
			// readByte throws EOFException if the buffer runs out.
			ByteArrayInputStream bais = new ByteArrayInputStream(data,iReadBefore, data.length-iReadBefore);
			DataInputStream dis = new DataInputStream(bais);
		  MyUtil util=new MyUtil();
		  byte[] buffer=new byte[4];
		  byte[] len=new byte[2];
		  
		  rsp.version=dis.readByte();
		  rsp.msg_type=dis.readByte();
		  rsp.msg_sub_type=dis.readByte();
		  dis.read(rsp.resv);
		  dis.read(len);
		  rsp.msgLength=util.bytes2short(len);
		  
		  rsp.chn_index=dis.readByte();
		  
		  rsp.stream_index=dis.readByte();
		  dis.read(len);
		  rsp.total_clips=util.bytes2short(len);
		  
		  dis.read(len);
		  rsp.curno=util.bytes2short(len);
		  
		  rsp.moreFlag=dis.readByte();
		  rsp.eventType=dis.readByte();
		  
		  dis.read(buffer);
		  rsp.start_time=util.bytes2int(buffer);
		  dis.read(buffer);
		  rsp.stop_time=util.bytes2int(buffer);
		  bais.close();
		  dis.close();
		  
		  return rsp;
	  }
}
