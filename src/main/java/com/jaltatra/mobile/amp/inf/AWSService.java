package com.jaltatra.mobile.amp.inf;

/**
 * The app workspace service: starts apps, brings an app's desktop to the front and updates the
 * runtime package.
 */
public interface AWSService {
	/**
	 * Returns the app's desktop handle; JaltatraActivity treats 0 as no desktop yet.
	 */
	public int CreateApp(String AppURL, long CreateArgu);
	public void SwitchApp(int AppDesktopHandle);
	public void ReleaseApp(String AppURL);
	public int AWSUpdate(String strURL);
}
