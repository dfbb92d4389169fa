/*
 * Notch queries that always report no notch and a height of zero.
 */
package com.jaltatra.mobile.amp.util;

import android.content.Context;

class XiaomiNotchScreen {

	/*
	* 是否有刘海屏
	*/
	public static boolean hasNotchInScreen(Context context) {
		return false;//miui
	}

	/*
	 * 获取刘海高度
	 */
	public static int getNotchHeight(Context context) {
		return 0;//miui
	}
}
