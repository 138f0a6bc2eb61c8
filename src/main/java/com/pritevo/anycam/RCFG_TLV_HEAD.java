/*
 * Holds the 4-byte TLV head (2-byte type, 2-byte value length) used by the RCFG_TLV_* structures,
 * which parse their first four bytes through deserialize. serialize writes type then len, each
 * passed through MyUtil.ChangeByteOrder, a step deserialize does not apply.
 */
package com.pritevo.anycam;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class RCFG_TLV_HEAD 
{
	short type; /* TLV类型 */
	
	short len; /* value长度 */
	

    public static RCFG_TLV_HEAD deserialize(byte[] data,int iReadBefore) throws IOException 
	{
    		ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			
			RCFG_TLV_HEAD head=new RCFG_TLV_HEAD();
	        
			MyUtil m_util=new MyUtil();
	        
			// Skips iReadBefore bytes; the bytes copied into data are the ones already there, so
			// data is left as it was.
			dis.read(data, 0, iReadBefore);
			
			byte[] testbyte=new byte[2];
			
			dis.read(testbyte,0,2);
			head.type=m_util.bytes2short(testbyte);
			dis.read(testbyte,0,2);
			head.len=m_util.bytes2short(testbyte);
			
			bais.close();
			dis.close();
			
		    return head;
   }

    public static int GetStructSize(){
    	return
    	    		    		2+
    	    		    		2;
    }
    
    public byte[] serialize() throws IOException{
		  
	    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    	 DataOutputStream dos = new DataOutputStream(baos);
	    	 
	 	 MyUtil m_util=new MyUtil();

	 	   
				 dos.write(m_util.ChangeByteOrder(m_util.short2bytes(type), 2), 0, 2);
				 dos.write(m_util.ChangeByteOrder(m_util.short2bytes(len), 2), 0, 2);
				 
			    // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
			    // four written bytes.
			    baos.close();
	    		dos.close();
	    		 
	    		 return baos.toByteArray();
	    }

}
