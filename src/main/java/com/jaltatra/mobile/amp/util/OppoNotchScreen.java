package com.jaltatra.mobile.amp.util;

import android.content.Context;

/**
 * OPPO Notch helper
 *
 * Always reports no notch on OPPO devices
 */
class OppoNotchScreen {

    /**
     * Whether there is notch method
      * @param context context.
     * @return boolean
     */
    public static boolean hasNotchInScreen(Context context) {
        return false;
    }

    /**
      * Notch height method
      * @param context context.
      * @return int
     */
    public static int getNotchHeight(Context context) {
        // hasNotchInScreen always returns false, so this always returns 0.
        return hasNotchInScreen(context) ? 80 : 0;
    }
}
