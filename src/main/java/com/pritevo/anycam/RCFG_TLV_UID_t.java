/*
 * Holds a UID TLV: a 4-byte RCFG_TLV_HEAD followed by 64 raw UID bytes. deserialize skips
 * iReadBefore bytes and fills both parts; serialize writes the head's own bytes followed by the
 * UID, 68 bytes in all.
 */
package com.pritevo.anycam;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class RCFG_TLV_UID_t {

	/**
	 * UID信息 结构体
	 */

		RCFG_TLV_HEAD t ;  /* 数据头*/
		    
		byte[]      UID    = new byte[64];

	    public static RCFG_TLV_UID_t deserialize(byte[] data,int iReadBefore) throws IOException 
		  {
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bais);
				
			RCFG_TLV_UID_t uid=new RCFG_TLV_UID_t();
			

	        
			dis.read(data, 0, iReadBefore);
			byte[] testbyte=new byte[4];
			
			dis.read(testbyte,0,4);
			uid.t=RCFG_TLV_HEAD.deserialize(testbyte, 0);
			dis.read(uid.UID ,0,64);

			bais.close();
			dis.close();
			
		    return uid;
		  }
	    /**
	     * Counts only the 64 UID bytes, not the 4-byte head that serialize writes before them.
	     */
	    public static int GetStructSize(){
	    	return
	    	    		64;
	    }
	    
	    /**
	     * t must be set before this is called, and UID must hold at least 64 bytes.
	     */
	    public byte[] serialize()throws IOException{
	    	
	    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    	 DataOutputStream dos = new DataOutputStream(baos);
	    	 
			dos.write(t.serialize(),0,RCFG_TLV_HEAD.GetStructSize());
			dos.write(UID,0,64);
		
			baos.close();
    		dos.close();
    		
    		return baos.toByteArray();
	    }

}
