/*
 * Asks a vendor display-cutout helper, found by reflection, whether the screen has a notch and how
 * tall it is, so the class still loads on devices without that helper. Both methods load the
 * helper through the context's class loader, call a static no-argument method on it, and log and
 * fall back to false or 0 when lookup or the call fails.
 */
package com.jaltatra.mobile.amp.util;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

/**
 *  Hua wei cut off screen tool class.
 */
class HuaweiNotchScreen {

    /**
     * Determine whether there is cut out.
      * @param context context.
     * @return boolean.
     */
    public static boolean hasNotchInScreen(Context context){
        boolean ret = false;

        try {
            ClassLoader CL = context.getClassLoader();
            Class HwNotchSizeUtil = CL.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // For a static method the receiver passed to invoke is ignored; a null result fails on
            // unboxing and lands in the generic catch, leaving false.
            ret = (Boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("ScreenUtility", "Huawei: hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("ScreenUtility", "Huawei: hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e("ScreenUtility", "Huawei: hasNotchInScreen Exception");
        } finally {
            // Returning from finally also discards any Error thrown above, so callers never see an
            // exception.
            return ret;
        }
    }

    /**
     * Get the cut out height.
      * @param context context.
     * @return int
     */
    public static int getNotchHeight(Context context){
        int ret = 0;
        try {
            ClassLoader CL = context.getClassLoader();
            Class HwNotchSizeUtil = CL.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            // getNotchSize returns {width, height}
            ret = ((int[]) get.invoke(HwNotchSizeUtil))[1];
        } catch (ClassNotFoundException e) {
            Log.e("ScreenUtility", "Huawei: getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("ScreenUtility", "Huawei: getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            // This also catches a result that is not an int array or has fewer than two elements,
            // leaving the height at 0.
            Log.e("ScreenUtility", "Huawei: getNotchSize Exception");
        } finally {
            return ret;
        }
    }
}
