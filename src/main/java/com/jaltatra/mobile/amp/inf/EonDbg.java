/*
 * Static debug helpers that write lines to the Android log under one fixed tag. test reads the
 * first 16 bytes of a ByteBuffer, turns them into a string and logs it next to a fixed literal.
 */
package com.jaltatra.mobile.amp.inf;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class EonDbg {
   static public void Log(String msg){
    	android.util.Log.d("JaltatraMobile",msg);
    }
    
    /**
     * Each argument is written as <text>, with a trailing comma; a null argument throws when
     * toString is called on it.
     */
    static public void Log(Object ...objs){
    	String msg=new String();
    	for (int i=0;i<objs.length;i++)
    		msg+="<"+objs[i].toString()+">,";
    	android.util.Log.d("JaltatraMobile",msg);
    }

    static public void test(Object o){
    	// o must be a ByteBuffer with at least 16 bytes remaining; they are decoded with the
    	// platform default charset.
    	ByteBuffer buffer=(ByteBuffer)o;
    	buffer.order(ByteOrder.LITTLE_ENDIAN);
    	byte dest[]=new byte[19];
    	buffer.get(dest, 0, 16);
    	String s1="ab\u597de\u73a9gi";
    	String s=new String(dest,0,16);
		Log(s+"   "+s1);
    }
}
