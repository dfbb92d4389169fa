/*
 * Base class for a bitmap whose pixels can be swapped out of memory and reloaded on demand.
 * Subclasses provide doReload, doSwap and freeSwap. A null mBitmap means swapped out or never
 * loaded, and -1 sizes mean not ready. getBitmap reloads, asking the GDI manager to free space
 * between failed attempts. swap lets the manager evict this bitmap unless lock(true) is set.
 */
package com.jaltatra.mobile.amp.gdi;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

public abstract class BitmapEx {
	protected static final String Tag = "BitmapEx";
	protected int mWidth = -1;
	protected int mHeight = -1;
	protected Bitmap mBitmap = null;
	private boolean mDisableSwap = false;
	private boolean mDelayRelease = false;
	
	Bitmap getBitmapDirect() {
		return mBitmap;
	}
	
	boolean isReady() {
		return mWidth > -1 && mHeight > -1;
	}
	
	int getWidth() {
		return mWidth;
	}
	
	int getHeight() {
		return mHeight;
	}
	
	int getBytes() {
		// Assumes 4 bytes per pixel: 100 x 50 gives 20000. Before sizes are known, -1 x -1 gives
		// 4.
		return mWidth * mHeight * 4;
	}
	
	protected abstract boolean doReload(GDI manager, boolean bCreateNeeded);
	
	protected abstract boolean doSwap(GDI manager);
	
	protected abstract void freeSwap();
	
	boolean isSwaped() {
		return mBitmap == null;
	}
	
	void lock(boolean v) {
		mDisableSwap = v;
	}
	
	public void SetDelayRelease(boolean DelayRelease)
	{
		mDelayRelease = DelayRelease;
	}
	
	public boolean GetDelayRelease()
	{
		return mDelayRelease;
	}
	
	void recycle() {
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		} else {
			freeSwap();
		}
	}
	
	int swap(GDI manager) {
		if (mBitmap == null || mDisableSwap) return 0;
		
		if (doSwap(manager)) {
			// The bitmap is recycled only after doSwap succeeds, so the pixels are kept elsewhere
			// first. The return value is the number of bytes freed.
			recycle();
			
			return getBytes();
		}
		
		return 0;
	}
	
	public Bitmap getBitmap(GDI manager, boolean bCreateNeeded) {
		if (mBitmap != null) return mBitmap;
		
		// Up to five reload attempts, each failure asking the manager to evict getBytes() bytes.
		// May still return null.
		for (int ii = 0; ii < 5; ++ii) {
			if (doReload(manager, bCreateNeeded)) break;
			
			// without a manager nothing can be swapped out to make room, so stop retrying
			if (manager == null) break;
			
			manager.swap(getBytes());
		}
		
		return mBitmap;
	}
	
	boolean saveToFile(String filename, int width, int height) {
		
		boolean ret = false;
		if (mBitmap != null) {
			FileOutputStream out = null;
			try {
				Bitmap bOut =  mBitmap;;
				// The bitmap is scaled only when both target sizes are positive and differ from
				// the current size.
				if(width > 0 && height > 0 && (width != mWidth || height != mHeight))
				{
					bOut = Bitmap.createScaledBitmap(mBitmap, width, height, true);
				}
				
				out = new FileOutputStream(filename);
				
				// The match is case-sensitive, so ".JPG" or ".jpeg" files are written as PNG.
				if (filename.endsWith(".jpg")) {
					ret = bOut.compress(Bitmap.CompressFormat.JPEG, 99, out);
				} 
				else {
					ret = bOut.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				
			} catch (Exception e) {
				// Any failure is printed and leaves ret false.
				e.printStackTrace();

			} finally {
				try {
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
				}
			}
		}
		return ret;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(super.toString());
		sb.append(" - ");
		sb.append(mWidth);
		sb.append(" x ");
		sb.append(mHeight);
		sb.append(" Bitmap ");
		sb.append(mBitmap);
		
		return sb.toString();
	}
}
