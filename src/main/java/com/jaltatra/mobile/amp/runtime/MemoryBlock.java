/*
 * An exchange box: a 256-byte direct ByteBuffer in native byte order holds primitive values, and
 * an 8-slot object table holds strings passed by index. Reads and writes share one buffer
 * position, so callers Reset before writing and again before reading back.
 */
package com.jaltatra.mobile.amp.runtime;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MemoryBlock {
	
	private Object[] stringArray;
	private ByteBuffer byteBuffer;
	public static final int STRING_BUFFER_SIZE = 256;
	public static final int BYTE_BUFFER_SIZE = 256;
	public MemoryBlock() {
		// String slot indexes must be 0 to 7.
		stringArray = new Object[8];
		// Going past 256 bytes without Reset throws an overflow or underflow exception: 32 longs
		// fit, 33 do not.
		byteBuffer = ByteBuffer.allocateDirect(BYTE_BUFFER_SIZE);
		byteBuffer.order(ByteOrder.nativeOrder());	
	}
   public void Reset(){
	   ((Buffer) byteBuffer).position(0);
   }
   public int Position()
   {
	 
	    return byteBuffer.position();
   }
	public char getChar() {
		return byteBuffer.getChar();
	}
	
	public void putChar(char value){
		byteBuffer.putChar(value);
	}
	
	public short getShort() {
		return byteBuffer.getShort();
	}
	
	public void putShort(short value){
		byteBuffer.putShort(value);
	}
	
	public int getInt() {	
		return byteBuffer.getInt();
	}
	
	public void putInt(int value){
		byteBuffer.putInt(value);
	}
	
	public long getLong() {
		return byteBuffer.getLong();
	}
	
	public void putLong(long value){
		byteBuffer.putLong(value);
	}
	
	public float getFloat() {
		return byteBuffer.getFloat();
	}
	
	public void putFloat(float value){
		byteBuffer.putFloat(value);
	}
	
	public double getDouble() {
		return byteBuffer.getDouble();
	}
	
	public void putDouble(double value){
		byteBuffer.putDouble(value);
	}
	
	public String getString() {		
		// Reads an int slot index from the buffer, so it pairs with JavaPutString, which stores
		// the object and writes its index. putString fills a slot without writing any index.
		int Index=byteBuffer.getInt();
		return (String) stringArray[Index];
	}
	public void JavaPutString(int index, Object str)
	{
		stringArray[index]=str;		
		byteBuffer.putInt(index);
	}
	
	public void putString(int index,String str){
		stringArray[index]=str;
	}
	
	public Object getString(int stringIndex) {
		return stringArray[stringIndex];
	}
	
	public Object getByteBufferObject() {
		return byteBuffer;
	}
}
