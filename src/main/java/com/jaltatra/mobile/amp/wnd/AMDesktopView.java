/*
 * Detects whether the activity window covers the whole physical screen and tells native code when
 * that changes. On each layout it compares the decor view size with the real display size, both
 * put in landscape order. When the shared statusBarHide flag flips, it posts message 1335 to the
 * native thread, but only if mThreadId is non-zero.
 */
package com.jaltatra.mobile.amp.wnd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;

import com.jaltatra.mobile.amp.JaltatraActivity;
import com.jaltatra.mobile.amp.inf.NDKAppFunction;
import com.jaltatra.mobile.amp.runtime.ContainerView;
import com.jaltatra.mobile.amp.runtime.MobServiceApp;

public class AMDesktopView extends ContainerView 
{	
	public AMDesktopView(Context context) 
	{
		super(context);
	}
	
	@Override
	@SuppressLint({ "DrawAllocation", "NewApi" })
	protected void onLayout(boolean changed, int l, int t, int r, int b) 
	{
		super.onLayout(changed, l, t, r, b);
		
		Activity activity = MobServiceApp.Instance( ).getMainActivity( );
		
		Point pt = new Point( );
		
		// The real display size is stored in the static fields on the first layout only, and later
		// layouts reuse it.
		if( screenWidth == 0 )
		{
			activity.getWindowManager().getDefaultDisplay().getRealSize(pt);
			
			screenWidth  = pt.x;
			screenHeight = pt.y;
			
			if( screenWidth < screenHeight )
			{
				int temp = screenWidth;
				screenWidth = screenHeight;
				screenHeight = temp;
			}
        }		
		
		int rootWidth  = activity.getWindow( ).getDecorView( ).getWidth( );
		int rootHeight = activity.getWindow( ).getDecorView( ).getHeight( );
		
		if( rootWidth < rootHeight )
		{
			int temp = rootWidth;
			rootWidth = rootHeight;
			rootHeight = temp;
		}
		
		// A message is posted only when the flag changes, not on every layout.
		if( rootWidth == screenWidth && rootHeight == screenHeight )
		{
			if( !statusBarHide )
			{
				statusBarHide = true;
				if (JaltatraActivity.mThreadId != 0)
					NDKAppFunction.JavaPostThreadMessage(JaltatraActivity.mThreadId, 0, 1335, 0, 0L, 0, 0);
			}
		}
		else
		{
			if( statusBarHide )
			{
				statusBarHide = false;
				if (JaltatraActivity.mThreadId != 0)
					NDKAppFunction.JavaPostThreadMessage(JaltatraActivity.mThreadId, 0, 1335, 0, 0L, 0, 0);
			}
		}
	}
	
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	
	public static boolean statusBarHide = false;
}
