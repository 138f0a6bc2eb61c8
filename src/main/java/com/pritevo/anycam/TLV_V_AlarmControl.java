/*
 * Builds an 8-byte alarm control request: the device id as 4 bytes passed through
 * MyUtil.ChangeByteOrder, then channel, command, mode and reserve as single bytes, matching
 * GetStructSize.
 */
package com.pritevo.anycam;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class TLV_V_AlarmControl {
	int deviceId;
	byte channel;
	byte command;
	byte mode;
	byte reserve;
	
	public static int GetStructSize(){
    	return
    			4 +
    			1 +
    			1 +
    			1 +
    			1;
    }
  
    public byte[] serialize() throws IOException{
	  
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	 DataOutputStream dos = new DataOutputStream(baos);
    	 
	 	 MyUtil m_util=new MyUtil();
	 	   
				dos.write(m_util.ChangeByteOrder(m_util.int2bytes(deviceId), 4), 0, 4);
				dos.writeByte(channel);
				dos.writeByte(command);
				dos.writeByte(mode);
				dos.writeByte(reserve);
				
			    baos.close();
	    		dos.close();
	    		 
	    		 return baos.toByteArray();
	    }
}
