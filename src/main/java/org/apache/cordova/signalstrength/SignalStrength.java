/*
 * Answers a Cordova "getSignalInfo" call with one reading of the cellular signal. execute
 * registers a signal-strength listener with the TelephonyManager, and the listener's first
 * callback unregisters itself, builds a JSON result through getSignalInfo and completes the
 * JavaScript callback with success or error. The tm and listener fields are set in execute and
 * read later on the callback, so execute must run first. Reflection reads the dBm value and the
 * network type name, and error results carry the method name and one of the numeric codes below.
 */
package org.apache.cordova.signalstrength;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignalStrength extends CordovaPlugin {
    private SignalStrengthStateListener listener = null;
    private CallbackContext callbackContext = null;
    /**
     * Set on each getSignalInfo call and read later by the listener and getSignalInfo; null before
     * the first call.
     */
    private TelephonyManager tm = null;

    /**
     * Sent as "errorcode" in error results built by packErrorMessage.
     */
    public static final int DBM_UNKNOWNERROR = 1; //Unknown error
    public static final int DBM_NOSERVICE = 2; //No cellular service connection
    public static final int DBM_UNKNOWNNETWORKTYPE = 3; //Unable to detect cellular service on this device

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // Each listener takes the context current when it is made, so overlapping calls each
        // get their own answer.
        this.callbackContext = callbackContext;
        // Returning true leaves the reply for the listener to send later; any other action returns
        // false, which Cordova reports as an invalid action.
        if (action.equals("getSignalInfo")) {
            listener = new SignalStrengthStateListener();
            tm = (TelephonyManager) cordova.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            return true;
        }

        return false;
    }

    class SignalStrengthStateListener extends PhoneStateListener {
        /**
         * The initializer runs when execute creates the listener, after the outer field has been
         * set, so it keeps that call's context.
         */
        private final CallbackContext callbackContext = SignalStrength.this.callbackContext;

        @Override
        public void onSignalStrengthsChanged(android.telephony.SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);

            // Unregistering on the first callback makes each request answer once; otherwise every
            // later signal change would complete the same callback again.
            tm.listen(this, PhoneStateListener.LISTEN_NONE); //后使用停掉监听
            listener = null;

            SignalInfo info = getSignalInfo(signalStrength);
            // isSuccess is false only for results from packErrorMessage.
            if (info.isSuccess) {
                callbackContext.success(info.object);
            } else {
                callbackContext.error(info.object);
            }
        }
    }

    /**
     * 为了可以使用JSONObject不得已做的一个封装类
     */
    class SignalInfo {
        public JSONObject object;
        public boolean isSuccess = false;

        SignalInfo(JSONObject obj, boolean isSuccess) {
            this.object = obj;
            this.isSuccess = isSuccess;
        }
    }

    /**
     * A null value becomes JSONObject.NULL, so the key is still written, e.g. "dbm": null when the
     * reflective read fails.
     */
    private void addProperty(JSONObject obj, String key, Object value) {
        try {
            if (value == null)
                obj.put(key, JSONObject.NULL);
            else
                obj.put(key, value);
        } catch (JSONException e) {
            // Never happens
        }
    }

    /**
     * 检查网络是否可用
     * 注意还需要在manifest中加权限
     * <uses-permission android:name="android.permission.ACCESS_NETWORK_STATE" />
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        // With no active network getActiveNetworkInfo returns null, which counts as not connected.
        if (mNetworkInfo != null) {
            return mNetworkInfo.isConnected();
        }
        return false;
    }

    /**
     * 通过反射调用SignalStrength的无参方法，失败时返回null
     */
    private Object invokeClassMethod(android.telephony.SignalStrength signalStrength, String funcName) {
        Object object = null;
        Method method = null;
        try {
            // getMethod finds public methods, inherited ones included; any failure in lookup or
            // invocation is printed and yields null.
            method = signalStrength.getClass().getMethod(funcName);
            object = method.invoke(signalStrength);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * 通过反射调用静态方法
     * android.telephony.TelephonyManager.getNetworkTypeName(int)
     *
     * @param networkType int 通过序号判定网络类型
     * @return String 网络类型名
     * @throws Exception
     */
    public String getNetworkTypeName(int networkType) throws Exception {
        // The static method is looked up by name at run time and invoked with a null receiver; if
        // it is missing, the exception reaches the caller, which leaves the type name empty.
        Class<?> theClass = Class.forName("android.telephony.TelephonyManager");
        Method method = theClass.getMethod("getNetworkTypeName", new Class[]{int.class});
        return (String) method.invoke(null, networkType);
    }


    /**
     * For example, ("getSignalInfo", DBM_NOSERVICE) gives
     * {"method":"getSignalInfo","errorcode":2}, which the listener sends through error().
     */
    private SignalInfo packErrorMessage(String method, int errorcode) {
        JSONObject rtnObj = new JSONObject();
        addProperty(rtnObj, "method", method);
        addProperty(rtnObj, "errorcode", errorcode);
        return new SignalInfo(rtnObj, false);
    }

    private SignalInfo getSignalInfo(android.telephony.SignalStrength signalStrength) {
        SignalInfo retInfo = null;
        // Cellular service decides, not data: the phone may be registered with mobile data off.
        // Before API 26, or with no service state, an active network of any kind counts.
        ServiceState serviceState = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getServiceState() : null;
        // With a service state, anything other than STATE_IN_SERVICE is an error; without one, the
        // result depends only on the active network.
        if (serviceState != null ? serviceState.getState() != ServiceState.STATE_IN_SERVICE
                : !isNetworkConnected(cordova.getActivity())) {
            retInfo = packErrorMessage("getSignalInfo", DBM_NOSERVICE);
        } else {
            int networkType = tm.getNetworkType();
            String networkTypeString = "";
            // Only the listed cellular types produce a reading; any other value, such as
            // NETWORK_TYPE_UNKNOWN, falls to the default and reports DBM_UNKNOWNNETWORKTYPE.
            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_GSM:
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                case TelephonyManager.NETWORK_TYPE_NR:
                    // A null here, from a failed reflective call, is written as a JSON null dbm,
                    // and the result still counts as success.
                    Integer dbm = (Integer)invokeClassMethod(signalStrength, "getDbm");

                    try {
                        networkTypeString = getNetworkTypeName(networkType);
                    } catch (Exception e) { //Unsupported network type
                    }

                    JSONObject rtnObj = new JSONObject();
                    addProperty(rtnObj, "method", "getSignalInfo");
                    addProperty(rtnObj, "dbm", dbm);
                    addProperty(rtnObj, "networktype", networkTypeString);
                    // The raw type number is always included, so the caller can tell the type
                    // apart even when the name lookup failed and networktype is "".
                    addProperty(rtnObj, "networktypeid", networkType);

                    retInfo = new SignalInfo(rtnObj, true);
                    break;
                default:
                    retInfo = packErrorMessage("getSignalInfo", DBM_UNKNOWNNETWORKTYPE);
                    break;
            }
        }
        return retInfo;
    }

}
