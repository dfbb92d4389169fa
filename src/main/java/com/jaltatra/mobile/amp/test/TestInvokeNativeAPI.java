/*
 * Offers fields with preset values, plus static and instance methods whose results are either
 * fixed numbers or their own arguments, so each call or field read can be checked against a known
 * value.
 */
package com.jaltatra.mobile.amp.test;

import android.util.Log;

public class TestInvokeNativeAPI {

	public int x1 = 101;
	public int x2 = 102;
	int        x3 = 103;
	private int x4 = 101;
	protected int x5 = 105;
	
	public TestInvokeNativeAPI() {
		
	}
	
	public static int FunTest1() {
		Log.w("TestInvokeNativeAPI::FunTest1:", "Jaltatra-Java");
		return 10;
	}
	/**
	 * The FunTest1 overloads differ only in parameters and each returns its own constant (10, 11,
	 * 12), so the result shows which overload ran.
	 */
	public static int FunTest1(int x) {
		Log.w("TestInvokeNativeAPI::FunTest1 int:", "Jaltatra-Java");
		return 11;
	}
	public int FunTest1(String x) {
		Log.w("FunTest1 String:", "Jaltatra-Java");
		return 12;
	}

	//基本类型
	public byte b1 = 23;
	public char c2 = 'p';
	public boolean b3 = true;
	public short si4 = 111;
	public int i5 = 22334455;
	public long l6 = 66667777;
	public float f7 = 12.456789f;
	public double d8 = 99.7890123456;
	
	public String s9 = "abc";
	/**
	 * Each FunTestb method returns its argument unchanged, so a round trip through it must give
	 * back the value passed in.
	 */
	public static byte FunTestb1(byte b) {return b;}
	public static char FunTestb2(char c) {return c;}
	public static boolean FunTestb3(boolean b) {return b;}
	public static short FunTestb4(short si) {return si;}
	public static int FunTestb5(int i) {return i;}
	public static long FunTestb6(long l) {return l;}
	public static float FunTestb7(float f) {return f;}
	public static double FunTestb8(double d) {return d;}
	public static String FunTestb9(String s) {return s;}
}
