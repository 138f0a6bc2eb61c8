/*
 * Parses the reply to an add-channel-stream request, 10 bytes after skipping iReadBefore: a 2-byte
 * result, then a 4-byte channel mask and 4 reserved bytes, in that order rather than the order the
 * fields are declared. All three values are decoded by MyUtil.
 */
package com.pritevo.anycam;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

class TLV_V_AddChannelStreamResponse {
	
	 int  currentChannelMask ;
	short result;
	int reserve;
	
	public static int GetStructSize(){
    	return
    	    		2 +
    	    		4 +
    	    		4;
    }
	
	  public static TLV_V_AddChannelStreamResponse deserialize(byte[] data,int iReadBefore) throws IOException 
		  	{
		    		ByteArrayInputStream bais = new ByteArrayInputStream(data);
					DataInputStream dis = new DataInputStream(bais);
					
		  			TLV_V_AddChannelStreamResponse response=new TLV_V_AddChannelStreamResponse();
		  	        
		  			MyUtil m_util=new MyUtil();
		  	        
		  			dis.read(data, 0, iReadBefore);
		  			
		  			byte[] testbyte=new byte[4];
		  			
		  			// testbyte is new here, so its last two slots are still zero when bytes2short
		  			// receives it.
		  			dis.read(testbyte,0,2);
		  			response.result=m_util.bytes2short(testbyte);
		  			
		  			dis.read(testbyte,0,4);
		  			response.currentChannelMask=m_util.bytes2int(testbyte);
		  			
		  			dis.read(testbyte,0,4);
		  			response.reserve=m_util.bytes2int(testbyte);
		  			
		  			bais.close();
		  			dis.close();
					
		  		    return response;
		  	  }
	
}
