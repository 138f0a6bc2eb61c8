/*
 * Holds a TLV header made of a 2-byte type and a length. serialize writes both as 2-byte fields
 * through MyUtil.ChangeByteOrder; deserialize skips iReadBefore bytes, reads the type through
 * MyUtil and rebuilds the length bit by bit with getBit as an unsigned value, first byte low.
 */
package com.pritevo.anycam;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class TLV_HEADER {
	
	 short tlv_type;     /* TLV类型 */
	    
	    int	tlv_len;   /* TLV消息体的长度 */

	    public static int GetStructSize(){
	    	return
	    	    		2+
	    	    		2;
	    	    }

	    public byte[] serialize() throws IOException{
		  
	    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    	 DataOutputStream dos = new DataOutputStream(baos);
	    	 
		 	 MyUtil m_util=new MyUtil();
		 	   
					 dos.write(m_util.ChangeByteOrder(m_util.short2bytes(tlv_type), 2), 0, 2);
					 // The cast keeps only the low 16 bits, so a tlv_len of 70000 is written as
					 // 4464.
					 dos.write(m_util.ChangeByteOrder(m_util.short2bytes((short)tlv_len), 2), 0, 2);
					 
				    baos.close();
		    		dos.close();
		    		 
		    		 return baos.toByteArray();
		    }

	    /**
	     * Returns bit pos of a, 0 being the lowest; for a = 5 (binary 101), pos 2 gives 1 and pos
	     * 1 gives 0. A pos outside 0 to 7 leaves mask at 0, so the result is 0.
	     */
	    public static int getBit(byte a,int pos) 
	    {
	    	 int mask = 0x00000001;
	    	 switch(pos){
	    	 case 0:mask=mask<<0;
	    	 break;
	    	 case 1:mask=mask<<1;
	    	 break;
	    	 case 2:mask=mask<<2;
	    	 break;
	    	 case 3:mask=mask<<3;
	    	 break;
	    	 case 4:mask=mask<<4;
	    	 break;
	    	 case 5:mask=mask<<5;
	    	 break;
	    	 case 6:mask=mask<<6;
	    	 break;
	    	 case 7:mask=mask<<7;
	    	 break;
	    	 default:mask=0;
	    	 break;
	    	 }
	    	 
	    	 if((a&mask)==0)
	    	 return 0;
	    	 else
	    	 return 1;
	    }
	    
	    public static TLV_HEADER deserialize(byte[] data,int iReadBefore) throws IOException 
	  	{
	    		ByteArrayInputStream bais = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bais);
				
	  			TLV_HEADER header=new TLV_HEADER();
	  	        
	  			MyUtil m_util=new MyUtil();
	  	        
	  			dis.read(data, 0, iReadBefore);
	  			
	  			byte[] testbyte=new byte[2];
	  			
	  			dis.read(testbyte,0,2);
	  			header.tlv_type=m_util.bytes2short(testbyte);
	  			dis.read(testbyte,0,2);
	  			header.tlv_len=m_util.bytes2short(testbyte);
			
	  			// the length is rebuilt bit by bit, first byte low, second byte high
	  			int len1 = 0;
	  			byte[] len1ints = new byte[8];
	  			for (int i = 0;i < 8 ; i++) {  
	  				len1ints[i] = (byte)getBit(testbyte[0], 7-i);  
		        }  
	  			
	  			for (int i = 0;i < 8 ; i++) {  
	  				// len1ints holds bits from high to low, so index 7-i is bit i, weighted by
	  				// 2^i; len1 ends as the first byte read unsigned, 0 to 255.
	  				len1 += len1ints[7-i]* Math.pow(2, i);  
		        }  
	  			
	  			int len2 =0;
	  			byte[] len2ints = new byte[8];
	  			for (int i = 0;i < 8 ; i++) {  
	  				len2ints[i] = (byte)getBit(testbyte[1],7-i);  
	  		        }
	  			
	  			for (int i = 0;i < 8 ; i++) {  
	  				len2 += len2ints[7-i]* Math.pow(2, 8+i);  
	  		        }  
	  			
	  			// Example: bytes 0x10, 0x01 give 16 + 256 = 272; bytes 0xFF, 0xFF give 65535,
	  			// which stays positive in the int.
	  			header.tlv_len=len1+len2;
	  			
	  			bais.close();
	  			dis.close();
				
	  		    return header;
	  	  }
}
