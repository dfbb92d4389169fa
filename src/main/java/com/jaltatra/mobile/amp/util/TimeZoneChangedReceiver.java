/*
 * Keeps native code up to date with the current UTC offset. The offset is sent once when the class
 * loads, and again on each time-zone-change broadcast once RegisterTo has registered an instance;
 * UnRegisterFrom removes the instance registered last.
 */
package com.jaltatra.mobile.amp.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Date;
import java.util.TimeZone;

public class TimeZoneChangedReceiver extends BroadcastReceiver
{
	private static TimeZoneChangedReceiver mTzcr = null;
	private static native void UpdateOffset(int toff);
	
	static
	{
		Update();
	}
	
    public void onReceive(Context context, Intent intent) 
    {
        Update();
    }

    public static void RegisterTo(Context act)
    {
		IntentFilter rf = new IntentFilter();
		mTzcr = new TimeZoneChangedReceiver();
    	rf.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        act.registerReceiver(mTzcr, rf);
    }

    public static void UnRegisterFrom(Context act)
    {
    	act.unregisterReceiver(mTzcr);  
    }

    private static void Update()
	{
	    long time = new Date().getTime();  
	    TimeZone tz = TimeZone.getDefault();
	    // The offset is in seconds and includes daylight saving at the current instant, e.g.
	    // UTC+05:30 gives 19800.
	    int offset = tz.getOffset(time) / 1000; 
	    UpdateOffset(offset);
	}
    
}
