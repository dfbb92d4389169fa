/*
 * Starts, switches and quits apps for the AWSService interface, and runs app updates. CreateApp
 * posts a launcher to the main thread, and the launcher starts a dedicated app thread that
 * registers itself, initialises its AppRuntimeService, wakes CreateApp and then runs
 * NDKAppFunction.AppMain until the app ends. RunningApps maps each launch URL to its thread id, so
 * ReleaseApp can post WM_QUIT to that thread.
 */
package com.jaltatra.mobile.amp.runtime;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.jaltatra.mobile.amp.JaltatraActivity;
import com.jaltatra.mobile.amp.inf.AWSService;
import com.jaltatra.mobile.amp.inf.NDKAppFunction;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AppAWSService implements AWSService {
	/**
	 * Message code posted to an app thread to make it quit.
	 */
	private static final int WM_QUIT = 18;
	/**
	 * The thread of each running app, by the URL it was started under.
	 */
	private static final Map<String, Long> RunningApps = Collections.synchronizedMap(new HashMap<String, Long>());

	/**
	 * Blocks until the new app thread has initialised its runtime service, then reads the desktop
	 * window handle from that service's memory block; it must not be called on the main thread,
	 * where the posted launcher could never run.
	 */
	public int CreateApp(String AppURL,long CreateArgu)
	{
		Handler LaunchAppHandler; 
		AppRuntimeService AppRS=new AppRuntimeService();
		MemoryBlock AppMB=null;
		LaunchAppHandler=new Handler(Looper.getMainLooper());
		
		synchronized (LaunchAppHandler) {
			LaunchAppHandler.post(new LaunchAppRunable(AppURL, 
													CreateArgu, 
													AppRS,
													LaunchAppHandler 
													));
			try {
				// Holding the handler's lock across post keeps the app thread's notify from firing
				// before this wait starts.
				LaunchAppHandler.wait();
				AppMB=(MemoryBlock)AppRS.GetMemoryBlockObject();
				AppRS.ActionDispatch(0, 7);
				AppMB.Reset();
				int AppDesktopWindowHandle=AppMB.getInt();
				// The assert is checked only when assertions are enabled; otherwise a 0 handle is
				// returned as is.
				assert(AppDesktopWindowHandle!=0);
				return AppDesktopWindowHandle;
			} catch (InterruptedException e) {
				e.printStackTrace();
				return 0;
			}
		}
	}
	
	public void SwitchApp(int AppDesktopHandle)
	{
        Handler SwitchAppHandler = new Handler(Looper.getMainLooper()); 
        SwitchAppHandler.post(new SwitchAppRunable(AppDesktopHandle));
	}
	
	class SwitchAppRunable implements Runnable
	{
		private int AppDesktopHandle;
		public SwitchAppRunable(int appDesktopHandle)
		{
			this.AppDesktopHandle=appDesktopHandle;
		}
		public void run(){
			JaltatraActivity activity=(JaltatraActivity)MobServiceApp.Instance().getMainActivity();
			ContainerView MainView=(ContainerView)activity.findViewById(activity.getIdByName("MainView"));
			assert(MainView!=null);
			
			int ChildCount = MainView.getChildCount();
			for(int i=0;i<ChildCount;i++){
				View child = MainView.getChildAt(i);
				// A desktop handle is the child view's hashCode; the first matching child is
				// raised, and a handle with no match changes nothing.
				if(child.hashCode()==AppDesktopHandle){
					MainView.bringChildToFront(child);
					break;
				}
			}
			
		}
		
	}
	
	class LaunchAppRunable implements Runnable
	{
		private String	AppURL;
		private long 	CreateArgu;
		private AppRuntimeService AppRS;
		private Object   	CreateAppLock;
		public LaunchAppRunable(String pAppURL,long pCreateArgu,AppRuntimeService appRS,Object createAppLock)
		{
			this.AppURL=pAppURL;
			this.CreateArgu=pCreateArgu;
			this.CreateAppLock=createAppLock;
			this.AppRS=appRS;
		}
		public void run(){
			// The main thread only starts this thread, so AppMain, which runs for the app's whole
			// life, never blocks the UI.
			Thread thdObj = new Thread() {
			    public void run() {
					MobServiceApp.Instance().InsertPBWorker(NDKAppFunction.JavaGetCurrentThreadId(),this,AppRS);
					// The URL is registered before CreateApp is woken, so ReleaseApp can find the
					// thread as soon as CreateApp returns.
					RunningApps.put(AppURL, NDKAppFunction.JavaGetCurrentThreadId());
					//设置线程优先级略高于默认优先级
					android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);
			    	AppRS.Init(MobServiceApp.Instance().getMainActivity());
			    	
					// Notified only after Init, so CreateApp reads the memory block of a service
					// that is already set up.
					synchronized (CreateAppLock) {
							CreateAppLock.notify();
					}

					MobServiceApp.Instance().LockWifi();
					NDKAppFunction.AppMain(AppURL,CreateArgu,AppRS);
					// The two-argument remove drops the entry only while it still maps to this
					// thread, so a later launch under the same URL keeps its own entry.
					RunningApps.remove(AppURL, NDKAppFunction.JavaGetCurrentThreadId());
					MobServiceApp.Instance().UnlockWifi();
					MobServiceApp.Instance().RemovePBWorker(NDKAppFunction.JavaGetCurrentThreadId());
					AppRS.Release();
			    }
			};
			thdObj.start();
		}
	}

	/**
	 * Quits the app started under AppURL; on its way out AppRuntimeService.Release takes its
	 * desktop off MainView. An URL that no running app has changes nothing.
	 */
	public void ReleaseApp(String AppURL) {
		Long ThreadId=RunningApps.get(AppURL);
		if(ThreadId!=null)
			NDKAppFunction.JavaPostThreadMessage(ThreadId, 0, WM_QUIT, 0, 0, 0, 0);
	}
	/**
	 * Posts the download to the main thread and waits on the handler until AWSPackageDownload
	 * wakes it; an interrupted or failed wait is only printed, and the result is read anyway.
	 */
	public int AWSUpdate(String strURL){
		Handler LoadHandler; 
		AWSPackageDownload AWSDownload;
		LoadHandler 	  =   new Handler(Looper.getMainLooper());
		AWSDownload 	  = 	new AWSPackageDownload(strURL, LoadHandler);
		synchronized (LoadHandler) {
			LoadHandler.post(AWSDownload);
			try{
			LoadHandler.wait();
		
			}
			catch (Exception e){
				e.printStackTrace();
			}
		}
		return AWSDownload.GetResult();
	}
}
