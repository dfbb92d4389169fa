package com.jaltatra.mobile.amp.inf;

/**
 * Handles the minor action ids of one major id of AppRuntimeService.ActionDispatch. The arguments
 * and results travel through the provider's MemoryBlock.
 */
public interface ActionProvider {
	/**
	 * minorId picks the action within this provider's major id; all data travels through the
	 * MemoryBlock.
	 */
	public int ActionDispatch(int minorId);
	public void Release();
}
