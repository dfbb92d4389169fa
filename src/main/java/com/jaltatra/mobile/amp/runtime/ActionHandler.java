/*
 * A Handler bound to the main looper that runs ImplAction objects on the UI thread. Synchronous
 * actions block the caller until ImplAction.run notifies on the action's monitor, and then Return
 * runs on the caller's thread.
 */
package com.jaltatra.mobile.amp.runtime;

import android.os.Handler;
import android.os.Looper;

import com.jaltatra.mobile.amp.inf.ImplAction;

public class ActionHandler extends Handler {

	public ActionHandler() {
		//绑定到主线程的 Looper
		super(Looper.getMainLooper());
	}
	public int SendActionToUIThread(ImplAction doAct){
		if (doAct.MustSyncCall()){
			// The lock is held across post so that the UI thread's notify cannot fire before wait
			// releases it; calling this from the main thread would deadlock, because the action
			// could never run.
			synchronized (doAct) {
				try {
					post(doAct);
					doAct.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
					// An interrupted wait returns 0 and skips Return.
					return 0;
				}
				
			}
			doAct.Return();
		}else{
			post(doAct);
		}
		
		
		return 1;
		
		
	}
	/**
	 * Notifies on itself, not on the action, so a caller must wait on the CallAction instance.
	 */
	class CallAction implements Runnable{
		ImplAction DoAct;

		public CallAction(){
		}
		public void setActionObject(ImplAction doAct){
			DoAct=doAct;
		}
		public void run(){
			if (DoAct!=null){
				DoAct.DoAction();
				if(DoAct.MustSyncCall()){
					synchronized (this) {
						notify();
					}			
				}

			}
				
		}
		
	}

}
