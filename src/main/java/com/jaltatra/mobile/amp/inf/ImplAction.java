package com.jaltatra.mobile.amp.inf;

/**
 * Unit of work posted to the UI thread. Subclasses must override DoAction, Return and clone,
 * because the base versions throw.
 */
public class ImplAction  implements Cloneable ,Runnable {
	 protected boolean StrideThread;
	 protected boolean MustSyncCall;
	 //Constructor
	 public ImplAction(boolean MustStrideThread,boolean mustSyncCall) {
	  StrideThread = MustStrideThread;
	  MustSyncCall = mustSyncCall;
	 }
	 //Whether to call across a thread
	 public boolean StrideThread() {
	  return StrideThread;
	 }
	 //Call (delivery) mode: Synchronous/Asynchronous
	 public boolean MustSyncCall() {
	  return MustSyncCall;
	 }

	 
	 //The pre-processing action is referred to Prepare and DoAction. If the method returns True, it means that the pre-processing operation has been performed, otherwise the DoAction operation will be performed.
	 public boolean Prepare() {
	  return false;
	 }
	 public int DoAction(){
		 throw new RuntimeException("Derived class must support!");
	 }
	 public void Return(){
		 throw new RuntimeException("Derived class must support!");
	 }

	 public void run(){
		 DoAction();
		 	// For a synchronous call this wakes the thread that is waiting on this same object in
		 	// ActionHandler.SendActionToUIThread.
		 	if(MustSyncCall){
			 	synchronized (this) {
					 notify();
				}			
		 	}
	     }
	 	public ImplAction clone(){
		 throw new RuntimeException("Derived class must support clone!");
	 }


}
