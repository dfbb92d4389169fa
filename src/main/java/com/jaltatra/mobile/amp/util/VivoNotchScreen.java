/*
 * Notch queries that always report no notch and zero height; dp2px converts density-independent
 * pixels using the display metrics, e.g. 24 dp at density 3 gives 72 px.
 */
package com.jaltatra.mobile.amp.util;

import android.content.Context;
import android.util.TypedValue;

class VivoNotchScreen {

    /**
     * 是否有刘海屏
     */
    public static final int NOTCH_IN_SCREEN_VOIO = 0x00000020;//是否有凹槽

    public static boolean hasNotchInScreen(Context context) {
        return false;
    }

    /**
     * 获取刘海高度
     */
    public static int getNotchHeight(Context context) {
        return 0;
    }

    /**
     * dp 转 px
     */
    private static int dp2px(Context context, int dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }
}
