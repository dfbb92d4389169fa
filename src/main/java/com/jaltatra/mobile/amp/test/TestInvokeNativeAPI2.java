/*
 * Extends TestInvokeNativeAPI with more checkable members: a field and a static method that hide
 * parent members, and methods with many or object-typed parameters. It adds methods that return
 * fixed arrays or echo arrays of each primitive type and its boxed form, plus enum, list and
 * Handler cases and one method that can throw. Most methods log a tag and return either a constant
 * or the argument they received, so a caller can tell which one ran and whether values passed
 * through unchanged.
 */
package com.jaltatra.mobile.amp.test;

import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;

public class TestInvokeNativeAPI2 extends TestInvokeNativeAPI {
	/**
	 * Hides the inherited x1: a TestInvokeNativeAPI2 reference reads 2101, while a
	 * TestInvokeNativeAPI reference to the same object reads 101.
	 */
	public int x1 = 2101;
	public static int z1 = 301;
	
	public int y1 = 201;
	public int y2 = 202;
	
	/**
	 * Each instance builds its own parent-type object, giving a reachable field of object type.
	 */
	public TestInvokeNativeAPI o20 = new TestInvokeNativeAPI();
	
	public TestInvokeNativeAPI2() {
		
	}
	/**
	 * Takes arguments but sets nothing, so all fields keep their initial values.
	 */
	public TestInvokeNativeAPI2(TestInvokeNativeAPI t0,int x) {
	}
	
	/**
	 * Being static, it hides rather than overrides the parent's FunTest1(int); the class named at
	 * the call decides between 21 and 11.
	 */
	public static int FunTest1(int x) {
		Log.w("TestInvokeNativeAPI2::FunTest1 int:", "Jaltatra-Java");
		return 21;
	}
	public int FunTest2(int x) {
		Log.w("TestInvokeNativeAPI2::FunTest2 int:", "Jaltatra-Java");
		return 22;
	}
	
	public int FunTestc10(byte x1,char x2, boolean x3, short x4, int x5, long x6, float x7,double x8,String x9,TestInvokeNativeAPI t10) {
		Log.w("FunTest1 1-10:", "Jaltatra-Java");
		return 30;
	}
	
	/**
	 * Returns the first argument as an Object and ignores x.
	 */
	public Object FunTestc20(TestInvokeNativeAPI t0,int x) {return t0;}
	
	/**
	 * Each call builds a fresh array with fixed contents.
	 */
	public static String[] FunTest23() {
		Log.w("TestInvokeNativeAPI2::FunTest23:", "Jaltatra-Java");
		String aa[]=  {"111","aaa"};
		return aa;
	}
	public static int[] FunTest24() {
		Log.w("TestInvokeNativeAPI2::FunTest24:", "Jaltatra-Java");
		int aa[]=  {11,22};
		return aa;
	}
	public static Integer[] FunTest25() {
		Log.w("TestInvokeNativeAPI2::FunTest25:", "Jaltatra-Java");
		Integer aa[]=  {33,44};
		return aa;
	}
	
	//对象数组
	public static byte[]    FunTest2511(byte[] aa) {Log.w("TestInvokeNativeAPI2::FunTest2511:", "Jaltatra-Java");return aa;}
	public static Byte[]    FunTest2512(Byte[] aa) {Log.w("TestInvokeNativeAPI2::FunTest2512:", "Jaltatra-Java");return aa;}
	
	public static char[]    FunTest2521(char[] aa) {Log.w("TestInvokeNativeAPI2::FunTest2521:", "Jaltatra-Java");return aa;}
	public static Character[]    FunTest2522(Character[] aa) {Log.w("TestInvokeNativeAPI2::FunTest2522:", "Jaltatra-Java");return aa;}
	
	public static boolean[] FunTest2531(boolean[] aa) {Log.w("TestInvokeNativeAPI2::FunTest2531:", "Jaltatra-Java");return aa;}
	public static Boolean[] FunTest2532(Boolean[] aa) {Log.w("TestInvokeNativeAPI2::FunTest2532:", "Jaltatra-Java");return aa;}

	public static short[]  FunTest2541(short[] aa) {Log.w("TestInvokeNativeAPI2::FunTest2541:", "Jaltatra-Java");return aa;}
	public static Short[]  FunTest2542(Short[] aa) {Log.w("TestInvokeNativeAPI2::FunTest2542:", "Jaltatra-Java");return aa;}
	
	public static int[]  FunTest2551(int[] aa) {Log.w("TestInvokeNativeAPI2::FunTest2551:", "Jaltatra-Java");return aa;}
	public static Integer[] FunTest2552(Integer[] aa) {Log.w("TestInvokeNativeAPI2::FunTest2552:", "Jaltatra-Java");return aa;}

	public static long[]  FunTest2561(long[] aa) {Log.w("TestInvokeNativeAPI2::FunTest2561:", "Jaltatra-Java");return aa;}
	public static Long[]  FunTest2562(Long[] aa) {Log.w("TestInvokeNativeAPI2::FunTest2562:", "Jaltatra-Java");return aa;}
	
	public static float[]  FunTest2571(float[] aa) {Log.w("TestInvokeNativeAPI2::FunTest2571:", "Jaltatra-Java");return aa;}
	public static Float[]  FunTest2572(Float[] aa) {Log.w("TestInvokeNativeAPI2::FunTest2572:", "Jaltatra-Java");return aa;}

	public static double[] FunTest2581(double[] aa) {Log.w("TestInvokeNativeAPI2::FunTest2581:", "Jaltatra-Java");return aa;}
	public static Double[] FunTest2582(Double[] aa) {Log.w("TestInvokeNativeAPI2::FunTest2582:", "Jaltatra-Java");return aa;}
	
	public static String[]  FunTest2591(String[] aa) {Log.w("TestInvokeNativeAPI2::FunTest2591:", "Jaltatra-Java");return aa;}
	
	public static Object[]  FunTest25101(Object[] aa) {Log.w("TestInvokeNativeAPI2::FunTest25101:", "Jaltatra-Java");return aa;}
	
	/**
	 * These take arrays but ignore their contents: FunTest26 and FunTest261 return 26 and 261, and
	 * FunTest262 returns the array itself.
	 */
	public static int  FunTest26(int[] aa) {Log.w("TestInvokeNativeAPI2::FunTest26:", "Jaltatra-Java");return 26;}
	public static int FunTest261(Integer[] aa) {Log.w("TestInvokeNativeAPI2::FunTest261:", "Jaltatra-Java");return 261;}
	public static int[] FunTest262(int[] aa) {Log.w("TestInvokeNativeAPI2::FunTest262:", "Jaltatra-Java");return aa;}
	
	public static enum EnumTest {MON,TUE,WND};
	/**
	 * MON gives 26301 and TUE or WND gives 263; a null argument compares unequal to MON and also
	 * gives 263.
	 */
	public static int  FunTest263(EnumTest e) {Log.w("TestInvokeNativeAPI2::FunTest263:", "Jaltatra-Java");return e == EnumTest.MON? 26301:263;}
	
	public static int  FunTest27(ArrayList aa) {Log.w("TestInvokeNativeAPI2::FunTest27:", "Jaltatra-Java");return 27;}
	public static ArrayList  FunTest28(ArrayList aa) {Log.w("TestInvokeNativeAPI2::FunTest28:", "Jaltatra-Java");return aa;}

	/**
	 * Creates a Handler on the calling thread; the no-argument Handler constructor throws if that
	 * thread has no Looper.
	 */
	public static Handler FunTest31() {
		Handler h;
		Log.w("TestInvokeNativeAPI2::FunTest31:", "Jaltatra-Java");
		h = new Handler();
		
		return h;
	}
	/**
	 * Ignores the handler and always returns 31.
	 */
	public static int FunTest32(Handler h) {
		Log.w("TestInvokeNativeAPI2::FunTest32:", "Jaltatra-Java");
		
		return 31;
	}
	
	/**
	 * The value of n selects the outcome: 1 returns a new Handler; 2 divides by zero, so
	 * ArithmeticException is thrown after the first log line and nothing is returned; any other
	 * value returns null.
	 */
	public static Handler FunTest33(int n) {
		Handler h=null;
		
		Log.w("TestInvokeNativeAPI2::FunTest33:", "Jaltatra-Java");
		if (n == 1) {
			h = new Handler();
			Log.w("TestInvokeNativeAPI2::FunTest331:", "Jaltatra-Java");
		}
		else if (n == 2){
			int k=0;
			
			Log.w("TestInvokeNativeAPI2::FunTest332a:", "Jaltatra-Java");
			k = 1/k;
			Log.w("TestInvokeNativeAPI2::FunTest332b:", "Jaltatra-Java");
			
		}
		else  {
			Log.w("TestInvokeNativeAPI2::FunTest339:", "Jaltatra-Java");
		}
		
		return h;
	}
}
