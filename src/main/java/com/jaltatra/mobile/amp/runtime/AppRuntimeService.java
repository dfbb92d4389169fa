/*
 * Routes numbered actions from the app to a window provider (slot 0) and a GDI provider (slot 1).
 * Init builds both around one handle map, ViewMapHandle, and two MemoryBlock exchange buffers.
 * Windows are kept in windowsGather, keyed by an Index that wraps an integer handle, and shared
 * windows pass between apps through MobServiceApp. CreateDesktopWindow posts view work to the main
 * looper and blocks on the ViewMapHandle monitor until each posted step notifies, then records the
 * calling thread's ID on the desktop. Init must run before any handle lookup, because it creates
 * the map.
 */
package com.jaltatra.mobile.amp.runtime;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;

import com.jaltatra.mobile.amp.JaltatraActivity;
import com.jaltatra.mobile.amp.gdi.GDI;
import com.jaltatra.mobile.amp.gdi.GdiActionProvider;
import com.jaltatra.mobile.amp.inf.ActionProvider;
import com.jaltatra.mobile.amp.inf.NDKAppFunction;
import com.jaltatra.mobile.amp.inf.RuntimeService;
import com.jaltatra.mobile.amp.wnd.AMDesktopView;
import com.jaltatra.mobile.amp.wnd.AMWindow;
import com.jaltatra.mobile.amp.wnd.WindowActionProvider;

import de.sf.komvor.R;

import java.util.HashMap;

public class AppRuntimeService implements RuntimeService {
	private Activity MainActivity;
	private ObjectToIndexMap ViewMapHandle;
	private ActionProvider[] mActsProvider=new ActionProvider[3];//0 为Window,1为GDI，2为GDIPlus
	private MemoryBlock AppMB;//应用操作使用的公共箱子
    private MemoryBlock AppGDIMB; //应用操作使用的公共箱子，GDI/GDIPlus
	GDI mGdi_Action=null;//GDI/GDIPlus通用画图类设置本实例
	private HashMap<ObjectToIndexMap.Index, AMWindow> windowsGather = new HashMap<ObjectToIndexMap.Index, AMWindow>();
	
	/**
	 * Returns null when no window is stored under the handle.
	 */
	public AMWindow GetWindow(int WinHandle) {
		return windowsGather.get(ViewMapHandle.new Index(WinHandle));
	}
	
	public void SetDragBitmap(Bitmap bitmap) {
		((WindowActionProvider)mActsProvider[0]).SetDragBitmap(bitmap);
	}
	
	/**
	 * Works before or after Init: the object is kept in mGdi_Action for Init to pass on, and any
	 * provider that already exists gets it at once.
	 */
	public void setGdiActionObject(GDI obj)
	{
		mGdi_Action=obj;
		if(mActsProvider[0]!=null)
			((WindowActionProvider)mActsProvider[0]).setGdiActionObject(obj);
		if(mActsProvider[1]!=null)
			((GdiActionProvider)mActsProvider[1]).setGdiObject(obj);
	}
	
	@Override
	public boolean Init(Activity mainActivity) {
		MainActivity=mainActivity;
		ViewMapHandle=new ObjectToIndexMap(256);
		AppMB=new MemoryBlock();
		WindowActionProvider winActProvider=new WindowActionProvider(MainActivity,AppMB,windowsGather,ViewMapHandle);
		mActsProvider[0]=winActProvider;
		winActProvider.setGdiActionObject(mGdi_Action);
		AppGDIMB=new MemoryBlock();
		GdiActionProvider gdiActProvider=new GdiActionProvider(MainActivity,AppGDIMB,ViewMapHandle);
		mActsProvider[1] = gdiActProvider;
		gdiActProvider.setGdiObject(mGdi_Action);
		mActsProvider[2]=null;//暂时没用。
		return true;
	}

	@Override
	public void Release() {
		// Each non-null provider is released and its slot cleared.
		for(int i=0;i<mActsProvider.length;i++)
		{
			if(mActsProvider[i]!=null)
			{
				mActsProvider[i].Release();
				mActsProvider[i]=null;
			}
		}
		windowsGather = null;
		// The app's desktop, the first view put into the map, leaves MainView with the app.
		final ContainerView OrgDesktop=(ContainerView) ViewMapHandle.GetFirstObject();
		// View removal is posted to the main looper because the view hierarchy may only be changed
		// on the UI thread. The container with id 255 is the main view that CreateDesktopWindow
		// added the desktop to.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() 
			{
				ContainerView MainView = (ContainerView)MainActivity.findViewById(255);
				MainView.removeView(OrgDesktop);
			}});
		// 清理notification
		NotificationManager cancelNotifiMng = (NotificationManager) MainActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		cancelNotifiMng.cancelAll();
	}

	@Override
	public int ActionDispatch(int MajActId,int MinActId) {
		// Major ids outside 0..2 return 0 without dispatching; the chosen provider interprets the
		// minor id.
		if(MajActId<0||MajActId>=mActsProvider.length)
			return 0;
		return mActsProvider[MajActId].ActionDispatch(MinActId);
	}
	
	@Override
	public Object GetMemoryBlockObject() {
		return AppMB;
	}
	
	@Override
	public Object GetGDIMemoryBlockObject() {
		return AppGDIMB;
	}
	
	@Override
	public boolean RegisterShareWindow(int WinHandle) {
		// Only a window this runtime already holds can be registered; an unknown handle returns
		// false without contacting MobServiceApp.
		AMWindow winObj = windowsGather.get(ViewMapHandle.new Index(WinHandle));
		if(winObj == null)
			return false;
		
		return MobServiceApp.Instance().RegisterSharedView(WinHandle, winObj);
	}
	
	@Override
	public void UnregisterShareWindow(int WinHandle) {
		MobServiceApp.Instance().UnregisterSharedView(WinHandle);
	}
	
	@Override
	public boolean AttachShareWindow(int WinHandle) {
		boolean result = false;
		// A handle that is already present, or one MobServiceApp has no window for, leaves state
		// unchanged and returns false. Otherwise the window's view is put into the map, which is
		// expected to give back the same handle, and the window is stored under it.
		if (!windowsGather.containsKey(ViewMapHandle.new Index(WinHandle))) {
			AMWindow winObj = MobServiceApp.Instance().GetShareViewObject(WinHandle);
			if(winObj != null) {
				int winKey = ViewMapHandle.Put(winObj.view);
				assert winKey == WinHandle;
				windowsGather.put(ViewMapHandle.new Index(winKey), winObj);
				result = true;
			}
		}
		
		return result;
	}
	
	@Override
	public void DetachShareWindow(int WinHandle) {
		// Drops both the window table entry and the handle map entry for the handle.
		windowsGather.remove(ViewMapHandle.new Index(WinHandle));
		ViewMapHandle.Remove(WinHandle);
	}
	
	public void onAppLoaded() {
		// Posting makes the activity callback run on the UI thread, whatever thread calls this.
		Handler MainThreadHandler=new Handler(Looper.getMainLooper());
		MainThreadHandler.post(new Runnable() {
			public void run() 
			{
				JaltatraActivity  activity=(JaltatraActivity)MainActivity;
				activity.onAppLoaded();
				}});	
	}
	
	public int CreateDesktopWindow()
	{ 
		Handler MainThreadHandler=new Handler(Looper.getMainLooper());
        // The monitor is held while posting, so the UI runnable's notify cannot run before this
        // thread is inside wait, which releases the monitor. Calling this on the main thread would
        // block the very looper the runnable needs.
        synchronized(ViewMapHandle)
		{
			MainThreadHandler.post(new Runnable() {
				public void run() 
				{
					JaltatraActivity  activity=(JaltatraActivity)MainActivity;
					ContainerView  MainView = (ContainerView)activity.findViewById(255);
					// The desktop is an opaque white AMDesktopView sized WRAP_CONTENT, which
					// ContainerView.onMeasure turns into the full size the main view offers.
					ContainerView OrgDesktop=new AMDesktopView(MainActivity); 	 
			    	OrgDesktop.setBackgroundColor(0xffffffff);
			    	OrgDesktop.setAlpha(1.0f);
			    	OrgDesktop.setVisibility(ContainerView.VISIBLE);
					MainView.addView(OrgDesktop);
					activity.updateSplash();
					ContainerView.LayoutParams lp=(ContainerView.LayoutParams) OrgDesktop.getLayoutParams();
		    		lp.width=ContainerView.LayoutParams.WRAP_CONTENT;
		    		lp.height=ContainerView.LayoutParams.WRAP_CONTENT;

		    		OrgDesktop.setLayoutParams(lp);
		    		
					ViewMapHandle.Put(OrgDesktop);
		    		synchronized(ViewMapHandle)
					{
						ViewMapHandle.notify();
					}
				   }}
			);
		    try {
					ViewMapHandle.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
					return 0;
				}
		}
		synchronized(ViewMapHandle)
		{  
			MainThreadHandler.post(new Runnable() {
				public void run()
				{
					ContainerView OrgDesktop=(ContainerView) ViewMapHandle.GetFirstObject();
					// 0xff888888 is the same value as the signed int -7829368 noted inline.
					AMWindow winObj = new AMWindow(OrgDesktop,0xff888888/*-7829368*/,true);
					winObj.parent=0;  
					Rect rect = new Rect();
					Window win = MainActivity.getWindow();
					// The desktop window takes the activity's visible display frame. For example,
					// a frame of (0,48)-(1080,1920) gives x 0, y 48, width 1080 and height 1872.
					win.getDecorView().getWindowVisibleDisplayFrame(rect);
					winObj.x=rect.left; 
					winObj.y=rect.top;
					winObj.width=rect.width();  
					winObj.height=rect.height();
					winObj.IsDesktopView = true;
					// The tag carries winObj from the UI thread to the waiting caller, which reads
					// it and clears it after wait returns.
					OrgDesktop.setTag(ContainerView.Tag_WindowObj,winObj);
		    		synchronized(ViewMapHandle) //等待值设上
					{ 
						ViewMapHandle.notify();
					}
		    }});	
			try  {
				ViewMapHandle.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
				return 0;
			}
            
		}	
		ContainerView OrgDesktopWindowView=(ContainerView) ViewMapHandle.GetFirstObject();
		AMWindow winObj = (AMWindow) OrgDesktopWindowView.getTag(ContainerView.Tag_WindowObj);
		OrgDesktopWindowView.setTag(ContainerView.Tag_WindowObj, null);
		// The calling thread's ID is stored on the view so that ContainerView.onDraw can post a
		// message to this thread.
		winObj.ThreadID=NDKAppFunction.JavaGetCurrentThreadId();//记录当前Thread ID
		OrgDesktopWindowView.setTag(ContainerView.Tag_ThreadID, winObj.ThreadID);

		OrgDesktopWindowView.SetDesktopFlag();
		// The view's hashCode is the desktop's handle, used both as the windowsGather key and as
		// the return value.
		windowsGather.put(ViewMapHandle.new Index(OrgDesktopWindowView.hashCode()), winObj);
		int hashCode = OrgDesktopWindowView.hashCode();
		((WindowActionProvider)mActsProvider[0]).SetDesktopWindow(hashCode);//保存当前hashCode到WindowActionProvider中
		MobServiceApp.Instance().SetAWSDesktopWindow(winObj);
		return hashCode;
	}
}
