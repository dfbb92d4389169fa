/*
 * Builds and posts status-bar notifications whose form depends on the SDK level and the device
 * brand, and records each id it issues so the notification can be cancelled later. The constructor
 * must get an Activity that is a JaltatraActivity, because it takes the default icon from it.
 * showNotification creates the channel where needed, builds the notification through
 * getChannelNotification, adds light settings, posts it and returns its id. The ids come from a
 * static counter shared by all instances.
 */
package com.jaltatra.mobile.amp.wnd;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.jaltatra.mobile.amp.JaltatraActivity;
import com.jaltatra.mobile.amp.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Posts status-bar notifications for the hosting activity and keeps the ids it issued so they can
 * be cancelled later. The context must be an JaltatraActivity.
 */
class AMNotification {
	
	//channel 相关
	private static final String id = "channel_1";
	/**
	 * Channel id and name are used only on API 26 and above, where every notification must belong
	 * to a channel.
	 */
	private static final String name = "channel_jaltatra_1";
	
	private Activity mActivity = null;
	private NotificationManager mNotifiMng = null;
	private int mNotifyIcon = 0;
	/**
	 * Being static, the counter is shared by all instances in the process, starting at 1, so their
	 * ids never collide. It is also the PendingIntent request code.
	 */
	private static int mNotifyIndex = 1;
	/**
	 * Holds only the ids issued by this instance, which are the only ones deleteNotification
	 * accepts.
	 */
	private ArrayList<Integer> mNotificationList = null;
	
	private boolean bInit = false;
	
	/**
	 * Compared against the lowercased Build.BRAND, so a brand of "Google" also matches.
	 */
	private final String mobiletypename = "google";
	private final String smallcolor = "#1C86EE";
	
	public AMNotification(Context context) {
		// Throws ClassCastException if the context is not an Activity.
		mActivity = (Activity)context;
		
		mNotificationList = new ArrayList<Integer>();
		mNotifiMng = getManager();
		mNotifyIcon = ((JaltatraActivity)mActivity).getApplicationIcon();
		bInit = true;
	}
	
	private NotificationManager getManager() {
		if(mNotifiMng == null) {
			mNotifiMng = (NotificationManager) mActivity.getSystemService(
					Context.NOTIFICATION_SERVICE);
		}
		return mNotifiMng;
	}
	
	//通知栏Notification
	//API levels 26 及其以上的 SDK
	@TargetApi(Build.VERSION_CODES.O)
	private void createNotificationChannel() {
		// Running this before every notification is harmless, because re-creating a channel with
		// an existing id does not reset it.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel mChannel = new NotificationChannel(id, name, importance);
			getManager().createNotificationChannel(mChannel);
		}
	}
	
	/**
	 * Matching brands on API 21 and above get launcher_small_icon, plus the accent colour on API
	 * 26 and above. Everything else uses the icon argument. For example, API 30 with brand
	 * "Google" gets the fixed icon coloured #1C86EE.
	 */
	private Notification getChannelNotification(String title, String content, int icon, PendingIntent inent) {
		Notification notification = null;
		//API levels 26 及其以上的 SDK
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String strMobileType = Build.BRAND;
			//for Google-branded devices.
			if(strMobileType.toLowerCase().equals(mobiletypename)) {
				notification = new Notification.Builder(mActivity, id)
				.setContentTitle(title)
				.setContentText(content)
				.setContentIntent(inent)
				.setSmallIcon(R.drawable.launcher_small_icon)
				.setAutoCancel(true)
				.setColor(Color.parseColor(smallcolor))
				.build();
			} else {
				notification = new Notification.Builder(mActivity, id)
				.setContentTitle(title)
				.setContentText(content)
				.setContentIntent(inent)
				.setSmallIcon(icon)
				.setAutoCancel(true)
				.build();
			}
		} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			//21 级以上
			
			String strMobileType = Build.BRAND;
			//for Google-branded devices.
			if(strMobileType.toLowerCase().equals(mobiletypename)) {
				notification = new NotificationCompat.Builder(mActivity)
				.setContentTitle(title)
				.setContentText(content)
				.setSmallIcon(R.drawable.launcher_small_icon)
				.setContentIntent(inent)
				.setAutoCancel(true)
				.build();
			} else {
				notification = new Notification.Builder(mActivity)
				.setContentTitle(title)
				.setContentText(content)
				.setContentIntent(inent)
				.setSmallIcon(icon)
				.setAutoCancel(true)
				.build();
			}
			
		} else {
			//21 级以下
			notification = new Notification.Builder(mActivity)
			.setContentTitle(title)
			.setContentText(content)
			.setContentIntent(inent)
			.setSmallIcon(icon)
			.setAutoCancel(true)
			.build();
		}
		return notification;
	}
	
	public void setIcon(int iIcon) {
		mNotifyIcon = iIcon;
	}
	
	/**
	 * Returns the new notification id, or -1 if the object is not initialised. An icon of 0 or
	 * less falls back to mNotifyIcon, and an empty title becomes "Jaltatra Mobile"; a null title
	 * throws from isEmpty.
	 */
	public int showNotification(String strTitle, String strContent, int iIcon) {
		int iResult = -1;
		if(bInit == false)
			return iResult;
		
		int iNotifyIcon = iIcon;
		if(iNotifyIcon <= 0)
			iNotifyIcon = mNotifyIcon;
		
		String strNotifyTitle = "";
		if(strTitle.isEmpty())
			strNotifyTitle = "Jaltatra Mobile";
		else
			strNotifyTitle = strTitle;
		
		Intent notificationIntent = new Intent(mActivity, NotificationReceiver.class);
		// The per-notification request code gives each notification its own PendingIntent instead
		// of updating one shared intent.
		PendingIntent contentIntent = PendingIntent.getBroadcast(mActivity, mNotifyIndex, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Notification notification = null;
		
		//通知栏Notification
		createNotificationChannel();
		
		notification = getChannelNotification(strNotifyTitle, strContent, iNotifyIcon, contentIntent);
		
		// Lights are a hint on devices before API 26; from API 26 on, light settings come from the
		// channel. The default lights are off, else the system ignores the colour and time below.
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.defaults &= ~Notification.DEFAULT_LIGHTS;
		notification.ledARGB = Color.BLUE;
		notification.ledOnMS = 5000;
		mNotifiMng.notify(mNotifyIndex, notification); 
		mNotificationList.add(mNotifyIndex);
		// For example, the first call returns 1 and the next returns 2, even when they come from
		// different instances.
		iResult = mNotifyIndex;
		mNotifyIndex ++;
		
		return iResult;
	}
	
	/**
	 * Returns 1 and cancels the notification if this instance issued the id, otherwise returns -1.
	 */
	public int deleteNotification(int iIndex) {
		int iRet = -1;
		// Boxing makes remove(Object) delete the value rather than the element at position iIndex.
		Integer index = iIndex;
		if(mNotificationList.contains(index)) {
			mNotificationList.remove(index);
			mNotifiMng.cancel(iIndex);
			iRet = 1;
		}
		return iRet;
	}
	
	/**
	 * Cancels each id this instance recorded.
	 */
	public void deleteAllNotification() {
		Iterator<Integer> iter = mNotificationList.iterator();
		while(iter.hasNext()) {
			Integer index = iter.next();
			mNotifiMng.cancel(index);
		}
	}
}
