/*
 * Parses a software version TLV: the 4-byte head followed by 32 raw version bytes, 36 in all as
 * GetStructSize reports. deserialize skips iReadBefore bytes, decodes the head through
 * RCFG_TLV_HEAD and copies the version bytes without decoding them.
 */
package com.pritevo.anycam;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

class RCFG_TLV_VERSION_t {

	/**
	 * TLV格式定义
	 */

		RCFG_TLV_HEAD t ;  /* 数据头*/
		    
		byte[]      sw_version    = new byte[32];      /**注 软件版本号*/

	    public static RCFG_TLV_VERSION_t deserialize(byte[] data,int iReadBefore) throws IOException 
		  {
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bais);
			RCFG_TLV_VERSION_t version=new RCFG_TLV_VERSION_t();
			

	        
			dis.read(data, 0, iReadBefore);
			byte[] testbyte=new byte[4];
			
			dis.read(testbyte,0,4);
			version.t=RCFG_TLV_HEAD.deserialize(testbyte, 0);
			dis.read(version.sw_version ,0,32);

			bais.close();
			dis.close();
			
		    return version;
		  }
	    public static int GetStructSize(){
	    	return
	    	    		RCFG_TLV_HEAD.GetStructSize()
	    	    		+32;
	    }

}
