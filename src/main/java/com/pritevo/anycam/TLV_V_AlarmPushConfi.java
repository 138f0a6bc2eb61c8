/*
 * Builds the 268-byte alarm push configuration request: device id, 256-byte server URL, 4-byte
 * server IP, server port, enable flag and a reserved byte. The id and port go through
 * MyUtil.ChangeByteOrder; the URL and IP arrays are written as they are.
 */
package com.pritevo.anycam;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class TLV_V_AlarmPushConfi {
	int deviceId;
	byte[] serverUrl = new byte[256];
	byte[] serverIP = new byte[4];
	short serverPort;
	byte enable;
	byte reserve;
	
	public static int GetStructSize(){
    	return
    			4+
    			256+
    			4+
    			2+
    			1+
    			1;
    }
	
	public byte[] serialize() throws IOException{
		  
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	 DataOutputStream dos = new DataOutputStream(baos);
    	 
	 	 MyUtil m_util=new MyUtil();
	 	   
				dos.write(m_util.ChangeByteOrder(m_util.int2bytes(deviceId), 4), 0, 4);
				// serverUrl and serverIP must keep at least 256 and 4 bytes, or write throws
				// IndexOutOfBoundsException.
				dos.write(serverUrl, 0, 256);
				dos.write(serverIP, 0, 4);
				dos.write(m_util.ChangeByteOrder(m_util.short2bytes(serverPort), 2), 0, 2);
				dos.writeByte(enable);
				dos.writeByte(reserve);
				
			    baos.close();
	    		dos.close();
	    		 
	    		 return baos.toByteArray();
	    }
}
