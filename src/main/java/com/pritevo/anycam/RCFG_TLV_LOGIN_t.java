/*
 * Parses a login TLV: the 4-byte head, then a 16-byte user name and a 16-byte password copied as
 * raw bytes, 36 bytes in all as GetStructSize reports. deserialize first skips iReadBefore bytes
 * of data, then passes the head bytes to RCFG_TLV_HEAD.
 */
package com.pritevo.anycam;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

class RCFG_TLV_LOGIN_t {

	/**
	 * TLV格式定义
	 */

		RCFG_TLV_HEAD t ;  /* 数据头*/
		    
		byte[]      login_username    = new byte[16];  /**注 用户名*/
		byte[]      login_password    = new byte[16];      /**注 密码*/

	    public static RCFG_TLV_LOGIN_t deserialize(byte[] data,int iReadBefore) throws IOException 
		  {
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bais);
			RCFG_TLV_LOGIN_t login=new RCFG_TLV_LOGIN_t();
			

	        
			dis.read(data, 0, iReadBefore);
			byte[] testbyte=new byte[4];
			
			dis.read(testbyte,0,4);
			login.t=RCFG_TLV_HEAD.deserialize(testbyte, 0);
			dis.read(login.login_username ,0,16);
			dis.read(login.login_password,0,16);

			bais.close();
			dis.close();
			
		    return login;
		  }
	    public static int GetStructSize(){
	    	return
	    	    		RCFG_TLV_HEAD.GetStructSize()
	    	    		+16
	    	    		+16;
	    }

}
