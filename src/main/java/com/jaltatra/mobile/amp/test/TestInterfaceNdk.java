package com.jaltatra.mobile.amp.test;

/**
 * The engine's test library: Initialize registers its categories and cases, each with the handle
 * of its procedure, into the tester.
 */
public class TestInterfaceNdk {
	/**
	 * This is a native method, so calling it before its library is loaded throws
	 * UnsatisfiedLinkError.
	 */
	public static native void Initialize(AmpTester tester);
}
