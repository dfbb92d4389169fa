/*
 * Runs ImplAction objects on the looper's thread, either posting and returning at once or blocking
 * the caller until the action has run.
 */
package com.jaltatra.mobile.amp.gdi;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jaltatra.mobile.amp.inf.ImplAction;

class GdiActionHandler extends Handler 
{
	public GdiActionHandler(Looper looper)
	{
		super(looper);
	}
	
	public void HandleMessage(Message msg)
	{
	}
	
	public int SendActionToThread(final ImplAction doAct)
	{
		if(!doAct.MustSyncCall())
		{
			post(doAct);
			return 1;
		}
		// post the action and block until it has run
		synchronized(doAct)
		{	
			try {
				post(doAct);
				doAct.wait();
			}catch (InterruptedException e) {
				e.printStackTrace();
				removeCallbacks(doAct);
				Thread.currentThread().interrupt();
				return 0;
			}
		}
		doAct.Return();
		
		return 1;
	}
}
