/*
 * Holds a fixed-size bitmap filled with an initial colour whose pixels can be moved out to a
 * native buffer with doSwap and restored with doReload, under a lock. A nonzero mNativeBuf marks
 * pixels held natively.
 */
package com.jaltatra.mobile.amp.gdi;

import android.util.Log;

import java.util.concurrent.locks.ReentrantLock;

public final class MemBitmap extends BitmapEx
{
	private int mInitColor = 0;
	/**
	 * Native buffer handle; 0 means no pixels are held natively.
	 */
	private long mNativeBuf = 0;
	private final ReentrantLock mLock = new ReentrantLock();
	
	/**
	 * doSwap calls it with a bitmap and 0 and treats a 0 result as failure; freeSwap calls it with
	 * null and a handle, then drops the handle.
	 */
	private native long nativeSwap(Object bmp, long nativeBuf);	
	
	public MemBitmap(int w, int h, int initColor)
	{
		mWidth = w;
		mHeight = h;
		mInitColor = initColor;
	}
	
	public boolean hasInited()
	{
		return mBitmap != null                                   
				|| mNativeBuf != 0;
	}
	
	@Override
	protected void freeSwap()
	{
		if(mNativeBuf != 0)
		{
			nativeSwap(null, mNativeBuf);
			mNativeBuf = 0;
		}
	}
	
	@Override
	protected boolean doSwap(GDI gdiAction)
	{

		mNativeBuf = nativeSwap(mBitmap, 0);
		if(mNativeBuf == 0)
		{
			Log.e("BitmapEx", "swap bitmap to native buffer failed!");
			return false;
		}
		return true;
	}
		
	@Override
	protected boolean doReload(GDI gdiAction, boolean bCreateNeeded)
    {
		try {
			mLock.lock();
			
			// With nothing native to restore and no creation requested, this succeeds without
			// allocating.
			if(!bCreateNeeded && mNativeBuf == 0)
				return true;
			
			mBitmap = gdiAction.createBitmap(mWidth, mHeight, false);
			if(mBitmap == null)
				return false;
			
			if(mNativeBuf != 0)
			{
				mNativeBuf = nativeSwap(mBitmap, mNativeBuf);
				if(mNativeBuf != 0)
				{
					Log.e("BitmapEx", "swap bitmap from native buffer failed!");
					mNativeBuf = 0;
					recycle();
				}
			}
			else if(mInitColor != 0)
				mBitmap.eraseColor(mInitColor);
			
		}finally {
			mLock.unlock();
		}
		return true;
	}	
}
