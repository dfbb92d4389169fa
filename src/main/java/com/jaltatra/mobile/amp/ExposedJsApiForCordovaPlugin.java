/*
 * Lets JavaScript in the web view reach worker threads. A FIFO string queue holds outgoing
 * messages, which the page pulls one at a time through PopMessage. Two handlers split a
 * "threadID.index" key. They either hand a reply to the worker thread waiting on that ID, or
 * forward a named event to native code with the thread ID and index.
 */
package com.jaltatra.mobile.amp;

import com.jaltatra.mobile.amp.inf.NDKAppFunction;
import com.jaltatra.mobile.amp.runtime.MobServiceApp;

import java.util.ArrayList;

import org.apache.cordova.CordovaActivity;

class ExposedJsApiForCordovaPlugin {
	private CordovaActivity Activity = null;
	/**
	 * Used as a FIFO: PushMessage appends, and PopMessage removes from index 0.
	 */
	private ArrayList<String> MessageQueue = null;
	
	public ExposedJsApiForCordovaPlugin(CordovaActivity CA){
		Activity = CA;
		MessageQueue = new ArrayList<String>();
	}
	
	public void PushMessage(String msg){
		MessageQueue.add(msg);
	}
	
	public String PopMessage(){
		// An empty queue yields "", so an empty message and no message look the same to the
		// caller.
		String str = "";
		if(!MessageQueue.isEmpty()){
			str = MessageQueue.remove(0);
		}
		return str;
	}
	
	public boolean CallFunctionWithRet(String key, String CallID, String Ret){
		boolean result = false;
		long threadID = 0;
		int CordovaPluginObjIndex = 0;
		
		// Key "12.3" gives threadID 12 and index 3. A key without a dot leaves both 0, so the
		// method returns false; non-numeric parts throw NumberFormatException.
		int pos = key.indexOf('.');
		if(pos!=-1){
			threadID = Long.parseLong(key.substring(0,pos));
			CordovaPluginObjIndex = Integer.parseInt(key.substring(pos+1));
		}
		if(threadID!=0 && CordovaPluginObjIndex!=0){
			long lCallID = Long.parseLong(CallID);
			long orglCallID = MobServiceApp.Instance().GetPBWorkerLTag(threadID);
			// A reply whose CallID is below the thread's stored tag is ignored, yet result is
			// still true. Otherwise the reply is stored before the thread is unlocked.
			if(lCallID>=orglCallID){
				MobServiceApp.Instance().SetPBWorkerMsg(threadID, Ret);
				MobServiceApp.Instance().UnlockPBWorkerThread(threadID);
			}
			result = true;
		}
		return result;
	}
	
	public String CallbackEvent(String key, String PBEventName, String CallID, String Argu1){
		long threadID = 0;
		int CordovaPluginObjIndex = 0;
		
		int pos = key.indexOf('.');
		if(pos!=-1){
			threadID = Long.parseLong(key.substring(0,pos));
			CordovaPluginObjIndex = Integer.parseInt(key.substring(pos+1));
		}
		if(threadID!=0 && CordovaPluginObjIndex!=0){
			// An empty event name marks a reply to a waiting worker, handled as in
			// CallFunctionWithRet. A named event is passed on to native code.
			if(PBEventName.isEmpty()){
				long lCallID = Long.parseLong(CallID);
				long orglCallID = MobServiceApp.Instance().GetPBWorkerLTag(threadID);
				if(lCallID>=orglCallID){
					MobServiceApp.Instance().SetPBWorkerMsg(threadID, Argu1);
					MobServiceApp.Instance().UnlockPBWorkerThread(threadID);
				}
			}
			else{
				NDKAppFunction.JavaCallPBEventForCordovaPlugin(threadID, CordovaPluginObjIndex, PBEventName, Argu1);
			}
		}
		// Always returns "", which becomes the prompt's answer.
		return "";
	}
}
