package com.jaltatra.mobile.amp.engine;

import android.util.Log;

import com.jaltatra.mobile.amp.test.AmpTester;
import com.jaltatra.mobile.amp.test.TestInterfaceNdk;
import com.jaltatra.mobile.amp.test.TestInvokeNativeAPI;
import com.jaltatra.mobile.amp.test.TestInvokeNativeAPI2;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.function.BooleanSupplier;

/**
 * Stand-in for the native engine's test library (not part of this project): Initialize registers
 * the test cases the stand-in can run, each under the handle of its procedure; AppMain runs the
 * procedure of a handle on the app thread. A procedure calls into the Java fixtures the way the
 * engine does through JNI and tells whether the results were the expected ones.
 */
@Implements(TestInterfaceNdk.class)
public class ShadowTestInterfaceNdk {
	private static final String CATEGORY = "Invoke Java";
	private static final String[] TITLES = {"TestInvokeNativeAPI", "TestInvokeNativeAPI2"};
	private static final String[] DESCRIPTIONS = {
		"Calls the three FunTest1 overloads of TestInvokeNativeAPI.",
		"Calls FunTest1(int), which TestInvokeNativeAPI2 hides, and FunTest2."};
	/** The procedures; the handle of procedure i is i + 1. */
	private static final BooleanSupplier[] PROCEDURES = {
		() -> TestInvokeNativeAPI.FunTest1() == 10 && TestInvokeNativeAPI.FunTest1(0) == 11
				&& new TestInvokeNativeAPI().FunTest1("") == 12,
		() -> TestInvokeNativeAPI2.FunTest1(0) == 21 && new TestInvokeNativeAPI2().FunTest2(0) == 22};

	@Implementation
	protected static void Initialize(AmpTester tester) {
		tester.registerCategory(CATEGORY);
		for (int i = 0; i < PROCEDURES.length; i++)
			tester.registerTestCase(CATEGORY, TITLES[i], DESCRIPTIONS[i], i + 1);
	}

	/** Runs the procedure of a handle; false for an unknown handle or a failed case. */
	public static boolean RunProcedure(long handle) {
		boolean passed = handle > 0 && handle <= PROCEDURES.length && PROCEDURES[(int) handle - 1].getAsBoolean();
		Log.i("TestInterfaceNdk", "test case " + handle + (passed ? " passed" : " failed"));
		return passed;
	}
}
