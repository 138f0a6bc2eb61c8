/*
 * Parses a 4-byte alarm control reply: after skipping the first iReadBefore bytes of data, it
 * reads a 2-byte result and a 2-byte reserved field, each decoded by MyUtil.bytes2short.
 */
package com.pritevo.anycam;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

class TLV_V_AlarmControlResponse {
	short result;
	short reserve;
	
	public static int GetStructSize(){
    	return
    			2 +
    			2 ;
    }
	
    public static TLV_V_AlarmControlResponse deserialize(byte[] data,int iReadBefore) throws IOException 
  	{
    		ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			
  			TLV_V_AlarmControlResponse response=new TLV_V_AlarmControlResponse();
  	        
  			MyUtil m_util=new MyUtil();
  	        
  			// The bytes copied back into data are the ones already there, so only the stream
  			// position changes.
  			dis.read(data, 0, iReadBefore);
  			
  			byte[] testbyte=new byte[2];
  			
  			dis.read(testbyte,0,2);
  			response.result=m_util.bytes2short(testbyte);
  			dis.read(testbyte,0,2);
  			response.reserve=m_util.bytes2short(testbyte);
  			
  			
  			bais.close();
  			dis.close();
			
  		    return response;
  	  }
}
