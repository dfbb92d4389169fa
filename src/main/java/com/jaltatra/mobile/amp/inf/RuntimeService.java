package com.jaltatra.mobile.amp.inf;

import android.app.Activity;

/**
 * The runtime service of one running app, the object the native engine calls back into.
 */
public interface RuntimeService {
	public boolean Init(Activity mainActivity);
	public void Release();
	public int ActionDispatch(int MajActId, int MinActId);
	/**
	 * Both memory blocks come back as Object; callers cast them to the block type they expect.
	 */
	public Object GetMemoryBlockObject();
	public Object GetGDIMemoryBlockObject();
	public boolean RegisterShareWindow(int WinHandle);
	public void UnregisterShareWindow(int WinHandle);
	public boolean AttachShareWindow(int WinHandle);
	public void DetachShareWindow(int WinHandle);
}
