/*
 * Keeps Java drawing objects (device contexts, bitmaps, images, fonts, regions) in per-type
 * vectors addressed by integer handles, and carries out GDI-style drawing requests on Android
 * Canvas. Handles are resolved through getObject, whose top four bits pick a vector from mObjs and
 * whose low 16 bits index into it. Drawing methods bracket their work with lockDc and unLockDc,
 * which share the dc field, so the DC they draw on is the one lockDc last set. BindRunTimeService
 * supplies the runtime service and the density factors that window-related calls use. When a
 * bitmap allocation runs out of memory, createBitmap asks swap to free memory from the DC, bitmap,
 * image and system-image lists in turn.
 */
package com.jaltatra.mobile.amp.gdi;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;

import com.jaltatra.mobile.amp.runtime.AppRuntimeService;
import com.jaltatra.mobile.amp.wnd.AMWindow;

import java.util.Vector;

@SuppressLint("NewApi")
public final class GDI {
	static final String Tag = "JavaGDIAction";
	
	final static int EonGL_IMAGE_TYPE_GRAY = 3;
	final static int EonGL_TEXT_ALIGN_NEAR = 1;
	final static int EonGL_TEXT_ALIGN_CENTER = 2;
	final static int EonGL_TEXT_LINE_ALIGN_NEAR = 1;
	final static int EonGL_TEXT_LINE_ALIGN_CENTER = 2;
	final static int EONGL_WRAP_MODE_TILE = 0;
	final static int EONGL_WRAP_MODE_TILEFLIPX = 1;
	final static int EONGL_WRAP_MODE_TILEFLIPY = 2;
	
	private final static int TRUE = 1;
	private final static int FALSE = 0;

	final static int SRCCOPY = 0x00CC0020; 
	final static int MERGECOPY = 0x00C000CA;
	final static int PATCOPY = 0x00F00021;
	final static int PATINVERT  = 0x005A0049;
	final static int PATPAINT = 0x00FB0A09;
	final static int BLACKNESS = 0x00000042; 
	final static int WHITENESS = 0x00FF0062; 

	final static int EN_AMP_GDI_OBJECT_TYPE_FONT = 0x4;
	final static int EN_AMP_GDI_OBJECT_TYPE_REGION = 0x6;
	/**
	 * The type of an object sits in the top four bits of its handle and is read with an unsigned
	 * shift. For example, 0x60000005 >>> 28 gives 6, which is the slot of mRegionObjs in mObjs.
	 */
	final static int HANDLE_TYPE_RSHIFT = 28;
    /**
     * The index within the chosen vector is the low 16 bits of the handle. For example, 0x60000005
     * & 0xffff gives 5.
     */
    final static int HANDLE_INDEX_MASK = 0xffff;
	final static  int TA_RIGHT = 2;
	final static  int TA_CENTER = 6;
	final static  int TA_BOTTOM = 8;
	final static  int TA_BASELINE = 24;
	final static  int BF_LEFT   =  0x0001;
	final static  int BF_RIGHT   = 0x0004;
	final static  int BF_TOP    =  0x0002;
	final static  int BF_BOTTOM = 0x0008;
	/**
	 * GetTextMetrics measures this mixed-case sample and divides its bounds width by the sample's
	 * 20 characters to get an average character width.
	 */
	final static  String txMetricsTest = "AaBbFfGgJjMmNnPpQqWw";
    
    AppRuntimeService  mARS;
    
    /**
     * The numbers passed here are initial capacities, not sizes. Every vector starts empty and
     * grows only when setObject is given an index equal to its current size.
     */
    final Vector<Object> mDefaultObjs = new Vector<Object>(128);	//3
    final Vector<Object> mImgObjs = new Vector<Object>(128);	//0x90000000
    final Vector<Object> mBmpsObjs = new Vector<Object>(128);	//2
    final Vector<Object> mFontsObjs = new Vector<Object>(128);	//4
    final Vector<Object> mRegionObjs = new Vector<Object>(512);	//6
    final Vector<Object> mDcObjs = new Vector<Object>(1024);	//1
    /**
     * This field is static, so every GDI instance shares it, and ReleaseGDI does not clear it.
     */
    private final static Vector<Object> mSysImgObjs = new Vector<Object>(640);	//0xa0000000
    /**
     * The table is indexed by handle type, so its positions must match the type numbers noted on
     * the vectors above. Slots 0, 5, 7, 8 and 11 to 15 hold null.
     */
    final Object mObjs[] = {null, mDcObjs, mBmpsObjs, mDefaultObjs, mFontsObjs, null, mRegionObjs, null, null, mImgObjs, mSysImgObjs, null, null, null, null, null};
   
    private long mNativeHandle = 0;
    
    /**
     * These are all set by BindRunTimeService. The ratio mDensity / mScreenDensity turns a window
     * size into bitmap pixels, and its inverse goes the other way for painting. mLineDensity is
     * one line's width, which the outline methods subtract from right and bottom.
     */
    float mDensity = 1.0f;
    float mFontDensity = 1.0f;
    float mScreenDensity = 1.0f;
    float mLineDensity = 1.0f;
    
	
    /**
     * Handle 0 always means no object. Any other handle is looked up directly, so Vector.get
     * throws for an index at or past the vector's size.
     */
    public Object getObject(int hObj) {
		return hObj == 0 ? null : ((Vector<Object>)mObjs[hObj>>>HANDLE_TYPE_RSHIFT]).get(hObj&HANDLE_INDEX_MASK);
	}
    
	/**
	 * When the index equals the vector's size, the object is appended; otherwise it replaces the
	 * current entry, and Vector.set throws if the index is past the end. A replaced BitmapEx or DC
	 * is returned without being recycled, while any other replaced value is dropped.
	 */
	Object setObject(final int handle, Object o) {
		int idx = handle&HANDLE_INDEX_MASK;
		Vector<Object> objs = (Vector<Object>)mObjs[handle>>>HANDLE_TYPE_RSHIFT];
		if (objs.size() == idx) {
			objs.add(o);
		} else {
			Object old = objs.set(idx, o);
			if (old != null && (old instanceof BitmapEx || old instanceof DC)) {
				return old;
			}
		}
		return null;
	}
	/**
	 * This uses the same slot rules as setObject, but a replaced BitmapEx is recycled and a
	 * replaced DC gets recycle(false) here. It returns null in every case.
	 */
	Object setObjectAndDelObj(final int handle, Object o) {
		int idx = handle&HANDLE_INDEX_MASK;
		Vector<Object> objs = (Vector<Object>)mObjs[handle>>>HANDLE_TYPE_RSHIFT];
		if (objs.size() == idx) {
			objs.add(o);
		} else {
			Object old=objs.set(idx, o);
			if(old != null) {
				if (old instanceof BitmapEx)
					((BitmapEx)old).recycle();
				else if (old instanceof DC) 
					((DC)old).recycle(false);
			}
		}
		return null;
	}
	
   /**
    * CreateThread runs nativeRun on a new thread. StretchBlt sends every raster operation except
    * SRCCOPY, BLACKNESS, WHITENESS and PATCOPY to nativeBitBlt.
    */
   native void nativeRun(long startAddress, long parameter); 
   native boolean nativeBitBlt(Object dstBitmap, int xDest, int yDest, int widthDest, int heightDest, Object srcBitmap, int xSrc, int ySrc, int rop);
   
   /**
    * These helpers only build decimal and hex strings for log and exception messages.
    */
   String i2a(int i) {
	   return  Integer.toString(i);
   }
   
   String i2h(int i) {
	   return Integer.toHexString(i);
   }

   /**
    * Only regions and fonts can be cloned, and any other type throws. If the source slot is empty,
    * hDst is set to null and the method still returns true. A font is cloned by creating a
    * Typeface from the source with the source's own style.
    */
   private boolean CloneObject(int hDst, int hSrc) {
		if( hDst == 0 || hSrc == 0 )
			return false;
		
		Object o = null;
		int type = hSrc>>>HANDLE_TYPE_RSHIFT;
		Object oSrc = ((Vector<Object>)mObjs[type]).get(hSrc&HANDLE_INDEX_MASK);
		if(oSrc != null) {
			switch(type) {
			case EN_AMP_GDI_OBJECT_TYPE_REGION:
				o = new RegionEx((RegionEx)oSrc);
				break;
			case EN_AMP_GDI_OBJECT_TYPE_FONT:
				o = Typeface.create((Typeface)oSrc, ((Typeface)oSrc).getStyle());
				break;
			default:
				throw new RuntimeException("invalid CloneObject type: " + i2a(type));
			}
		}
		setObject(hDst, o);
		return true;
	}
   
	/**
	 * Entries in the instance vectors are dropped rather than recycled, and System.gc is then
	 * requested so the collector can reclaim them.
	 */
	private void ReleaseGDI() {
		
		mDefaultObjs.clear();
		mImgObjs.clear();
		mBmpsObjs.clear();
		mFontsObjs.clear();
		mRegionObjs.clear();
		mDcObjs.clear();
		mARS = null;
		System.gc();
	}

	/**
	 * The densities are stored even when obj is null, and in that case the method returns false. A
	 * non-null service is told about this GDI through setGdiActionObject.
	 */
	private boolean BindRunTimeService(Object obj, float density, float fontDensity, float ScreenDensity, float LineDensity) {
		mDensity = density;
		mFontDensity = fontDensity;
		mScreenDensity = ScreenDensity;
		mLineDensity = LineDensity;
		mARS = (AppRuntimeService) obj;
		if(null != mARS) {
			mARS.setGdiActionObject(this);
		}
		return null != mARS;
	}
	
	/**
	 * Clearing a slot through setObjectAndDelObj also recycles a bitmap or DC held in that slot.
	 */
	private void ReleaseObject(int hObj) {
		setObjectAndDelObj(hObj, null);
	}
	
	/**
	 * The width goes in the high 32 bits and the height in the low 32 bits. For example, 640 x 480
	 * packs to (640 << 32) + 480. A null bitmap gives -1.
	 */
	private long bitmapSize2Long(BitmapEx b) {
		if( b != null ) {
			long ret = ((long)b.getWidth()) << 32;
			return ret + b.getHeight();
		}
		return -1;
	}
	
	/**
	 * An image that is not ready is stored as null, so its handle resolves to nothing and the
	 * method returns -1.
	 */
	private long LoadImage(int hImg, String fileName, boolean bFromAssets, boolean bHavHdpi) {
		EonImage img = new EonImage(fileName, bFromAssets, bHavHdpi, mDensity);
		if(!img.isReady()) {
			img = null;
		}
		setObject(hImg, img);
		return bitmapSize2Long(img);
	}

	/**
	 * A DC handle is accepted and resolves to its bitmap. getBitmap(this, true) is called on the
	 * BitmapEx before saveToFile writes it with the requested width and height.
	 */
	private boolean SaveImage(int hImg, String filename, int width, int height) {		
		Object o = getObject(hImg);
		if( o != null ) {
			if( o instanceof DC ) {
				o = ((DC)o).mBmp;
			}
			BitmapEx b = (BitmapEx)o;
			b.getBitmap(this, true);
			return b.saveToFile(filename, width, height);
		}
		return false;
	}
	
	private long GetBitmapSize(int h) {
		return bitmapSize2Long((BitmapEx)getObject(h));
	}

	/**
	 * A bitmap made for a DC (hDc nonzero) starts opaque black, 0xff000000. Otherwise it starts as
	 * 0, fully transparent. The return value is whatever MemBitmap.getBytes reports.
	 */
	private int CreateBitmap(int hDc, int handle, int width, int height) {
		int initColor = hDc != 0 ? 0xff000000 : 0;
		MemBitmap mb = new MemBitmap(width, height, initColor);
		setObject(handle, mb);
		return mb.getBytes();
	}

	/**
	 * A DC handle gives the bitmap it draws into. Any object that is not a BitmapEx, including an
	 * empty slot, gives null.
	 */
	private Object GetBitmap(final int Handle) {
		Object object = getObject(Handle);
		if (object instanceof DC) {
			object = ((DC) object).mBmp;
		}
		return object instanceof BitmapEx ? ((BitmapEx) object).getBitmap(GDI.this, true) : null;
	}

	/**
	 * The style flags combine bitwise, so bold plus italic gives Typeface.BOLD | Typeface.ITALIC.
	 * The family name is passed to Typeface.create as given.
	 */
	private void CreateFont(int handle, boolean bBold, boolean bItalic, String familyName) {
		int boldFlag = (bBold ? Typeface.BOLD : 0);
		Typeface tf = Typeface.create(familyName, (bItalic ? boldFlag|Typeface.ITALIC : boldFlag ));
		setObject(handle, tf);
	}
	/**
	 * hWnd takes precedence over hBitmap, and passing neither throws. A window DC gets a new
	 * bitmap sized from the window, scaled by mDensity / mScreenDensity and rounded. For example,
	 * width 360 with densities 3 and 2 gives (int)(540 + 0.5) = 540. A zero-size window is logged
	 * and leaves a null DC in the slot. The method returns true only when a DC was stored.
	 */
	private boolean CreateDC(int hWnd, int hDc, int hBitmap, int hWndRgn, int hbrBkStyle, int hbrBkHatchStyle, int hbrBkColor) {		
		DC dc = null;
		MemBitmap bEx = null;
		if(0 != hWnd) {//dc.Window
			AMWindow wnd = mARS.GetWindow(hWnd);
			if( wnd != null ) { 
				int w = (int)(wnd.width * mDensity / mScreenDensity + 0.5f);
				int h = (int)(wnd.height * mDensity / mScreenDensity + 0.5f);
				if( w > 0 && h > 0 ) {
					bEx = new MemBitmap(w, h, 0);
				}else {
					Log.e(Tag, "CreateDC->Window:" + i2h(hWnd) + ": " + wnd.toString() +  "  old size: " + i2a(w) + " x " + i2a(h) + " calced size: " + i2a(wnd.width)+ " x " + i2a(wnd.height));
				}
			}
			else {
				throw new RuntimeException("invalid Window:" + i2h(hWnd));
			}
			
		}
		else if(0 != hBitmap) { //dc.compatable
			bEx = ((MemBitmap)getObject(hBitmap));
			if(null == bEx)Log.e(Tag, "invalid MemBitmap: " + i2h(hBitmap));
		}
		else {//invalid parameter.
			throw new RuntimeException("CreateDc: invalid parameter!");
		}
		if(null != bEx) {
			dc = new DC(GDI.this, bEx, hWnd, mLineDensity);
			if(0 != hWndRgn) { //是否存在HRGN
				dc.mWndRgn = (RegionEx)getObject(hWndRgn);
			}
			if(hbrBkStyle > -1) { //是否是地址背景色.
				dc.mWndBkBrush = dc.new Brush(hbrBkColor, hbrBkStyle, hbrBkHatchStyle, true);
			}
		}
		
		setObject(hDc, dc);
		return null != dc;
	}
	/**
	 * Only window DCs (mWnd nonzero) are handled here. If the window exists and prepareToCanvas
	 * succeeds, the view paints the DC. Otherwise the DC is recycled with true. A memory DC is
	 * left untouched.
	 */
	private void ReleaseDC(int hDc, boolean bIsEndPaint) {
		DC dc = (DC)getObject(hDc);
		if(null != dc && 0 != dc.mWnd) {
			AMWindow wnd = mARS.GetWindow(dc.mWnd);
			if(null != wnd && dc.prepareToCanvas(bIsEndPaint, mScreenDensity/mDensity)) {
				wnd.view.PaintView(dc);
			} else {
				dc.recycle(true);
			}
		}
	}
	
	/**
	 * The scale passed here is mScreenDensity / mDensity, the inverse of the one CreateDC uses, so
	 * the region goes back from bitmap pixels to window units.
	 */
	private boolean SetWindowEdgeProp(int hWnd, int hRgn, int Color, float width) {
		AMWindow wnd = mARS.GetWindow(hWnd);
		RegionEx r = (RegionEx)getObject(hRgn);
		if(null != wnd && null != r) {
			wnd.view.SetEdgeProp(r, Color, width, mScreenDensity/mDensity);
			return true;
		}
		return false;
	}
	
	/**
	 * The font is applied even when the handle resolves to null. The method returns 1 only when a
	 * Typeface was found.
	 */
	private int SetDcFont(int hDc, int hfont, boolean bUnderLine, boolean bStikeOut, float iFontSize, int nEscapement) {
		DC dc = (DC)getObject(hDc);
		if(null != dc ) {
			Typeface tf = (Typeface)getObject(hfont);
			dc.applyFont(tf, bUnderLine, bStikeOut, iFontSize, nEscapement);
			return null != tf ? 1 : 0;
		}
	    return 0;
	}
	
	/**
	 * These values are only stored here. TextOut later reads mTextAlign, and Polygon uses the fill
	 * mode through getPolyFillMode.
	 */
	private int  SetDcParameter(int hDc, int bkColor, int textColor, int bkMode, int alignMode, int polyfillMode) {
		DC dc = (DC)getObject(hDc);
		if(dc != null) {
			dc.mBkColor = bkColor;
			dc.mTextColor = textColor;
			dc.mBkMode = bkMode;
			dc.mTextAlign = alignMode;
			dc.mPolyfillMode = polyfillMode;
			return 1;
		}
		return 0;
	}
	
	/**
	 * The previous bitmap is replaced without being recycled, and innerRestore(false) then runs on
	 * the DC with the new bitmap.
	 */
	private int SetDcBitmap(int hDc, int hBitmap) {
		DC dc = (DC)getObject(hDc);
		MemBitmap b = (MemBitmap)getObject(hBitmap);
		if(dc != null && b != null) {
			dc.mBmp = b;
			dc.innerRestore(false);
			return 1;
		}
		return 0;
	}
	
	/**
	 * An existing brush is updated in place, so anything holding dc.mBrush sees the new settings.
	 */
	private int  SetDcBrush(int hDc, int Color, int style, int hatchstyle) {
		DC dc = (DC)getObject(hDc);
		if(dc != null) {
			if(null != dc.mBrush) { //配置赋值.
				dc.mBrush.update(Color, style, hatchstyle, false);
			}
			else {
				dc.mBrush = dc.new Brush(Color, style, hatchstyle, false);
			}
			return 1;
		}
		return 0;
	}
	/**
	 * As with the brush, an existing pen object is reused through update rather than replaced.
	 */
	private int SetDcPen(int hDc, int Color, int style, float width) {
		DC dc = (DC)getObject(hDc);
		if(null != dc) {
			if(null != dc.mPen) {
				dc.mPen.update(Color, style, width);
			}
			else {
				dc.mPen = dc.new Pen(Color, style, width);
			}
			return 1;
		}
		return 0;
	}
	private int SetDcEdgeProp(int hDc, int edgeColor, float edgeWidth) {
		DC dc = (DC)getObject(hDc);
		if(null != dc) {
			dc.mEdgeColor = edgeColor;
			dc.mEdgeWidth = edgeWidth;
			return 1;
		}
		return 0;
	}
	private int SetDcRgn(int hDc, int hRgn) {
		DC dc = (DC)getObject(hDc);
		// Handle 0 resolves to null, so passing 0 with a different handle stored clears the clip
		// region.
		RegionEx r = (RegionEx)getObject(hRgn);
		if(null != dc) {
			// Clipping is reapplied only when the handle changes, so a region edited in place
			// under the same handle is not picked up. When there is no region, the method reports
			// SIMPLEREGION.
			if(hRgn != dc.mhClipRgn) {
				dc.mhClipRgn = hRgn;
				dc.mClipRgn = r;
				dc.clip(true);
			}
			return r != null ? r.getType() : RegionEx.SIMPLEREGION;
		}
		return 0;
	}

	private void CreateEllipticRgn(int hRgn, float left, float top, float right, float bottom) {
		RegionEx r = new RegionEx();
		r.createElliptic(left, top, right, bottom);
		setObject(hRgn, r);
	}
	private void CreatePolygonRgn(int hRgn, float[] Pts, int fnPolyFillMode) {
		RegionEx r = new RegionEx();
		// Only DC.ALTERNATE passes true to createPolygon, and every other fill mode passes false.
		r.createPolygon(Pts, fnPolyFillMode == DC.ALTERNATE);
		setObject(hRgn, r);
	}
	private void CreateRectRgn(int hRgn, int left, int top, int right, int bottom) {
		RegionEx r = new RegionEx();
		r.createRect(left, top, right, bottom);
		setObject(hRgn, r);
	}
	private void CreateRoundRectRgn(int hRgn, float left, float top, float right, float bottom, float widthEllipse, float heightEllipse) {
		RegionEx r = new RegionEx();
		r.createRoundRect(left, top, right, bottom, widthEllipse, heightEllipse);
		setObject(hRgn, r);
	}
	
	/**
	 * The window size is scaled to bitmap pixels as in CreateDC, but without rounding. An unknown
	 * window stores null under hRgn.
	 */
	private void CreateTrackHintRgn(int hRgn, int hWnd, int iHintDirect, float tipH, float tipW, float dim) {
		AMWindow wnd = mARS.GetWindow(hWnd);
		RegionEx r = null;
		if(null != wnd) {
			r = new RegionEx();
			float scale = mDensity / mScreenDensity;
			r.createTrackHint(wnd.width*scale, wnd.height*scale, iHintDirect, tipH, tipW, dim);
		}
		setObject(hRgn, r);
	}
	private void CreateHalfRoundRectRgn(int hRgn, int hWnd, float topCorner, float bottomCorner) {
		AMWindow wnd = mARS.GetWindow(hWnd);
		RegionEx r = null;
		if(null != wnd) {
			r = new RegionEx();
			float scale = mDensity / mScreenDensity; 
			r.createHalfRoundRect(wnd.width*scale, wnd.height*scale, topCorner, bottomCorner);
		}
		setObject(hRgn, r);
	}
	/**
	 * The method returns 0 when dest or src1 is missing, or when src2 is missing for any mode
	 * other than RGN_COPY. Otherwise it returns the region type that op or getType reports.
	 */
	private int CombineRgn(int hrgnDest, int hrgnSrc1, int hrgnSrc2, int fnCombineMode) {
		RegionEx d = (RegionEx)getObject(hrgnDest);
		RegionEx s1 = (RegionEx)getObject(hrgnSrc1);
		RegionEx s2;
			
		if(s1 != null && d != null) {
			// RGN_COPY copies src1 into dest, so src2 is never looked up for it.
			if(RegionEx.RGN_COPY == fnCombineMode) {
				d.clone(s1);
				return d.getType();
			}
			s2 = (RegionEx)getObject(hrgnSrc2);
			if(s2 != null) {
				return d.op(s1, s2, fnCombineMode);
			}
		}
		
		return 0;
	}
	
	/**
	 * The box is written into the caller's array, and a missing region returns 0.
	 */
	private int GetRgnBox(int hRgn, float[] rect) {
		RegionEx r = (RegionEx)getObject(hRgn);
		return r !=null ? r.getBox(rect):0;
	}
	private int OffsetRgn(int hRgn, int nXOffset, int nYOffset) {
		RegionEx r = (RegionEx)getObject(hRgn);
		return r !=null ? r.offset(nXOffset, nYOffset):0;
	}
	boolean PtInRegion(int hRgn, int X, int Y) {
		RegionEx r = (RegionEx)getObject(hRgn);
		return r != null ? r.contains(X, Y) : false;
	}
	private boolean RectInRegion(int hRgn, int left, int top, int right, int bottom) {
		RegionEx r = (RegionEx)getObject(hRgn);
		return r != null ? r.contains(new Rect(left, top, right, bottom)) : false;
	}
	private boolean PtVisible(int hDc, int X, int Y) {
		DC dc = (DC)getObject(hDc);
		// The point must lie inside the bitmap: 0 <= X < width and 0 <= Y < height.
		return (dc != null && X >= 0 && Y >= 0 && dc.mBmp.getWidth() > X && dc.mBmp.getHeight() > Y) ?
				(dc.mhClipRgn != 0 ? PtInRegion(dc.mhClipRgn, X, Y) : true) : false;
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	DC dc;	//用于pLockDC以及pUnlockDC的匹配
	
	/**
	 * This sets the shared dc field that the drawing methods read after it returns. It indexes
	 * mDcObjs directly with the low 16 bits and ignores the type bits. Every drawing method calls
	 * unLockDc whatever this returns, so the field is reset after each call.
	 */
	boolean lockDc(int hDc) {
		dc = (hDc != 0) ? (DC)(mDcObjs.get(hDc&HANDLE_INDEX_MASK)) : null;
		return dc != null && dc.lockBitmap();
	}
	
	/**
	 * This overload locks the given DC's bitmap without touching the shared dc field.
	 */
	boolean lockDc(DC dc) {
		return dc != null && dc.lockBitmap();
	}
	
	/**
	 * This releases the bitmap lock and clears the shared field. Drawing methods return its
	 * result, which is true whenever lockDc had found a DC and false for a missing handle.
	 */
	boolean unLockDc() {
		boolean result = false;
		if (dc != null) {
			if(dc.mBmp != null)dc.mBmp.lock(false);
			dc = null;
			result = true;
		}
		return result;
	}
	
	/**
	 * This is the field-free counterpart of unLockDc(): the caller's DC is unlocked and the shared
	 * dc field is left as it is.
	 */
	boolean unLockDc(DC dc) {
		boolean result = false;
		if (dc != null) {
			if(dc.mBmp != null)dc.mBmp.lock(false);
			result = true;
		}
		return result;
	}
	
	private boolean RoundRect( 
            int hDc,   // handle to device context
            float left,   // x-coord of bounding rectangle's upper-left corner
            float top,   // y-coord of bounding rectangle's upper-left corner
            float right,   // x-coord of bounding rectangle's lower-right corner
            float bottom,   // y-coord of bounding rectangle's lower-right corner
            float width,   // width of ellipse used to draw rounded corners
            float height   // height of ellipse used to draw rounded corners
           ) {
		// The fill goes first and the pen outline second on the same rectangle, so the outline
		// stays on top. Right and bottom shrink by one line width; for example, with mLineDensity
		// 2 a right edge of 100 becomes 98.
		if(lockDc(hDc)) {
	        RectF rc = new RectF(left, top, right-mLineDensity, bottom-mLineDensity);
	        if(dc.mBrush.apply(0)) {
		        dc.mCanvas.drawRoundRect(rc, width, height, dc.mPaint);
	        }
	        
	        if(dc.mPen.apply()) {
		        dc.mCanvas.drawRoundRect(rc, width, height, dc.mPaint);
	        }
	        
		}
        return unLockDc();
	}

	private boolean Rectangle( 
	        int hDc,   // handle to device context
	        float left,   // x-coord of bounding rectangle's upper-left corner
	        float top,   // y-coord of bounding rectangle's upper-left corner
	        float right,   // x-coord of bounding rectangle's lower-right corner
	        float bottom   // y-coord of bounding rectangle's lower-right corner
	       ) {
		// The fill uses Canvas.drawRect, but the outline goes through drawRectLines with the same
		// shrunken corners.
		if(lockDc(hDc)) {
	        float adjRight = right-mLineDensity;
	        float adjBottom = bottom- mLineDensity;
	        if(dc.mBrush.apply(0)) {
		        dc.mCanvas.drawRect(left, top, adjRight, adjBottom, dc.mPaint);
	        }
	        if(dc.mPen.apply()) {
		        dc.drawRectLines(left, top, adjRight, adjBottom);
	        }
		}    
        return unLockDc();
	}

	private boolean FillRect( 
	        int hDc,   // handle to device context
	        float left,   // x-coord of bounding rectangle's upper-left corner
	        float top,   // y-coord of bounding rectangle's upper-left corner
	        float right,   // x-coord of bounding rectangle's lower-right corner
	        float bottom,   // y-coord of bounding rectangle's lower-right corner
	        int Color,
	        int style,
	        int hatchstyle
	       ) {
		// A temporary brush is used, so the DC's own brush is left alone. The bounds are used
		// unadjusted, unlike Rectangle.
		if(lockDc(hDc)) {
			DC.Brush brush = dc.new Brush(Color, style, hatchstyle, true);
	        if(brush.apply(0)) {
		        dc.mCanvas.drawRect(left, top, right, bottom, dc.mPaint);
	        } 
		}
     	return unLockDc();
	}
	private boolean FrameRect( 
	        int hDc,   // handle to device context
	        float left,   // x-coord of bounding rectangle's upper-left corner
	        float top,   // y-coord of bounding rectangle's upper-left corner
	        float right,   // x-coord of bounding rectangle's lower-right corner
	        float bottom,   // y-coord of bounding rectangle's lower-right corner
	        int Color,
	        int style,
	        int hatchstyle
	       ) {
		if(lockDc(hDc)) {
			DC.Brush brush = dc.new Brush(Color, style, hatchstyle, true);
	        // The brush is applied with one line width, the same argument DrawRgn uses for its
	        // frame width, and the rectangle shrinks by that width on the right and bottom.
	        if(brush.apply(mLineDensity)) {
		        dc.mCanvas.drawRect(left, top, right-mLineDensity, bottom-mLineDensity, dc.mPaint);
	        } 
		}
     	return unLockDc();
	}

	private boolean DrawFocusRect( 
	        int hDc,   // handle to device context
	        float nXLeft,   // x-coord of bounding rectangle's upper-left corner
	        float nYTop,   // y-coord of bounding rectangle's upper-left corner
	        float nXRight,   // x-coord of bounding rectangle's lower-right corner
	        float nYBottom  // y-coord of bounding rectangle's lower-right corner
	       ) {
		if(lockDc(hDc)) {
			// This uses a fixed dotted pen one line wide in place of the DC's pen.
			DC.Pen pen = dc.new Pen(0xffb9b9b9, DC.PS_DOT, mLineDensity);
	        if(pen.apply()) {
		        dc.drawRectLines(nXLeft, nYTop, nXRight-mLineDensity, nYBottom-mLineDensity);
	        }
		}
     	return unLockDc();
	}
	private boolean DrawEdge( 
	        int hDc,   // handle to device context
	        float nXLeft,   // x-coord of bounding rectangle's upper-left corner
	        float nYTop,   // y-coord of bounding rectangle's upper-left corner
	        float nXRight,   // x-coord of bounding rectangle's lower-right corner
	        float nYBottom,  // y-coord of bounding rectangle's lower-right corner
	        int flag
	       ) {
		// Each set bit in flag draws one side; for example, BF_LEFT | BF_TOP = 3 draws the left
		// and top sides. Lines run half a stroke width past each end so that the corners meet. For
		// example, with stroke width 2 the offset is 1.
		if(lockDc(hDc)) {
			DC.Pen pen = dc.new Pen(0xffc8d0d4, DC.PS_SOLID, mLineDensity);
	        if(pen.apply()) {
	        	float offset = dc.mPaint.getStrokeWidth() / 2;
	        	float adjRight = nXRight - mLineDensity;
	        	float adjBottom = nYBottom - mLineDensity;
	        	if((flag&BF_LEFT) > 0)dc.mCanvas.drawLine(nXLeft, nYTop-offset, nXLeft, adjBottom+offset, dc.mPaint);
	        	if((flag&BF_RIGHT) > 0)dc.mCanvas.drawLine(adjRight, nYTop-offset, adjRight, adjBottom+offset, dc.mPaint);
	        	if((flag&BF_TOP) > 0)dc.mCanvas.drawLine(nXLeft-offset, nYTop, adjRight+offset, nYTop, dc.mPaint);
	        	if((flag&BF_BOTTOM) > 0)dc.mCanvas.drawLine(nXLeft-offset, adjBottom, adjRight+offset, adjBottom, dc.mPaint);
	        }
		}
     	return unLockDc();
	}

	private boolean Ellipse( 
	        int hDc,   // handle to device context
	        float left,   // x-coord of bounding rectangle's upper-left corner
	        float top,   // y-coord of bounding rectangle's upper-left corner
	        float right,   // x-coord of bounding rectangle's lower-right corner
	        float bottom   // y-coord of bounding rectangle's lower-right corner
	       ) {
		// Fill and outline share one oval, shrunk by one line width like RoundRect.
		if(lockDc(hDc)) {
	        RectF rc = new RectF(left, top, right-mLineDensity, bottom-mLineDensity);
	        if(dc.mBrush.apply(0)) {
		        dc.mCanvas.drawOval(rc, dc.mPaint);
	        }
	        if(dc.mPen.apply()) {
		        dc.mCanvas.drawOval(rc, dc.mPaint);
	        }
		}
        return unLockDc();
	}

	private boolean AngleArc(
	        int hDc,      // handle to device context
	        float X,      // x-coord of arc's center
	        float Y,      // y-coord of arc's center
	        float R,     // arc's radius
	        float StartAngle,   // initial angle
	        float sweepAngle    // sweep angle
	       ) {
		// Angles are flipped as 360 - StartAngle because Canvas measures clockwise with y pointing
		// down. A line runs from the current position to the arc's start, then the arc is drawn.
		// For StartAngle 30 and sweep 90, f is 330, sa is 240 and sw is 90, so Canvas covers 240
		// to 330. The current position moves to the end point even when the pen draws nothing, and
		// it is rounded to whole pixels.
		if(lockDc(hDc)) {
	        RectF oval = new RectF(X-R, Y-R, X+R, Y+R);
	        float f = 360 - StartAngle;  //反向
	        if(dc.mPen.apply()) {
	            // This constant is pi / 180 and turns degrees into radians for Math.cos and
	            // Math.sin.
	            double s = f * 0.01745329251994329444444444444444;
	    		float Sx = (float)(X + R * Math.cos(s));
	    		float Sy = (float)(Y + R * Math.sin(s));
	    		dc.mCanvas.drawLine(dc.mX, dc.mY, Sx, Sy, dc.mPaint);

	    		float sa = f;
	    		float sw = sweepAngle;
	    		if(sweepAngle > 0) {
	    			sa = f - sweepAngle;
	    		}else {
	    			sw = -sweepAngle;
	    		}
		        dc.mCanvas.drawArc(oval, sa, sw, false, dc.mPaint);
	        }
	        double endAngle = (f - sweepAngle) * 0.01745329251994329444444444444444;
			dc.mX = (int) Math.round(X + R * Math.cos(endAngle));
			dc.mY = (int) Math.round(Y + R * Math.sin(endAngle));
		}
        return unLockDc();
	}

	private boolean Arc(
	        int hDc,      // handle to device context
	        float nLeftRect,   // x-coord of rectangle's upper-left corner
	        float nTopRect,    // y-coord of rectangle's upper-left corner
	        float nRightRect,  // x-coord of rectangle's lower-right corner
	        float nBottomRect, // y-coord of rectangle's lower-right corner
	        float nXStartArc,  // x-coord of first radial's endpoint
	        float nYStartArc,  // y-coord of first radial's endpoint
	        float nXEndArc,    // x-coord of second radial's endpoint
	        float nYEndArc,     // y-coord of second radial's endpoint
	        boolean useCenter
	       ) {
		// The radial through the start point gives endAngle and the one through the end point
		// gives startAngle, so the clockwise Canvas sweep runs from the end radial round to the
		// start radial. For example, a start radial at 0 degrees and an end radial at 90 give a
		// sweep of 0 - 90 + 360 = 270. The constant 57.29577951308232 is 180 / pi. With useCenter
		// set, a pie fill is drawn first and the outline then closes through the center.
		if(lockDc(hDc)) {
	        RectF oval = new RectF(nLeftRect, nTopRect, nRightRect, nBottomRect);
	        float cx = (nLeftRect + nRightRect) / 2;
	        float cy = (nTopRect + nBottomRect) / 2;
	    	float endAngle = (float) (Math.atan2(nYStartArc-cy, nXStartArc-cx) * 57.29577951308232);
		    float startAngle = (float) (Math.atan2(nYEndArc-cy, nXEndArc-cx) * 57.29577951308232);
	    	float sweepAngle = endAngle - startAngle;
	    	if(endAngle < startAngle) {
	    		sweepAngle += 360;
	    	}
	        
	        if(useCenter) {
		        if(dc.mBrush.apply(0)) {
			        dc.mCanvas.drawArc(oval, startAngle, sweepAngle, true, dc.mPaint);
		        }
	        }
	        
	        if(dc.mPen.apply()) {
	        	dc.mCanvas.drawArc(oval, startAngle, sweepAngle, useCenter, dc.mPaint);
	        }
		}
        return unLockDc();
	}

	private boolean LineTo(int hDc, float X, float Y) {
		if(lockDc(hDc)) {
	
		    if(dc.mPen.apply()) {
		    	// Horizontal and vertical lines are drawn with anti-aliasing off, which is turned
		    	// back on afterwards. The current position moves even when the pen does not draw.
		    	boolean axisAligned = X == dc.mX || Y == dc.mY;
		    	if(axisAligned) {
		    		dc.mPaint.setAntiAlias(false);
		    	}
		        dc.mCanvas.drawLine(dc.mX, dc.mY, X, Y, dc.mPaint);
		        if(axisAligned) {
		        	dc.mPaint.setAntiAlias(true);
		        }
		    }
		    dc.mX = X;
		    dc.mY = Y;
		}
		return unLockDc();
	}

	/**
	 * The array is both input and output: it brings in the new position and returns the old one.
	 * For example, a DC at (5, 7) given {10, 20} moves to (10, 20) and leaves {5, 7} in pt.
	 */
	private boolean MoveToEx(int hDc, float[] pt) {
		boolean result = true;
		DC dc = (DC)getObject(hDc);
		if(dc != null) {
			float tmp = dc.mX;
			dc.mX = pt[0];
			pt[0] = tmp;

			tmp = dc.mY;
			dc.mY = pt[1];
			pt[1] = tmp;
		} else {
			result = false;
		}
		return result;
	}
	
	/**
	 * The points are flat x,y pairs, so the array must hold an even count of at least two. The
	 * path is closed back to the first point, and the fill rule comes from the DC's polygon fill
	 * mode.
	 */
	private boolean Polygon(int hDc, float[] lpPoints) {
	    if(lockDc(hDc)) {
	        Path path = new Path();
	        path.setFillType(dc.getPolyFillMode());
	        path.moveTo(lpPoints[0], lpPoints[1]);
	        for(int i = 2; i < lpPoints.length;) {
	        	path.lineTo(lpPoints[i++], lpPoints[i++]);
	        }
	        path.close();
	        
	        if(dc.mBrush.apply(0)) {
		        dc.mCanvas.drawPath(path, dc.mPaint);
	        }
	        
	        if(dc.mPen.apply()) {
		        dc.mCanvas.drawPath(path, dc.mPaint);
	        }
	    }
		return unLockDc();
	}
	
	/**
	 * A lineWidth of 0 uses the DC pen and ignores Color; any other width goes through applyEonGL.
	 * Each pass draws from pair i to pair i+1 and advances i by 2. For example, six values draw
	 * (0,1)-(2,3) and then (2,3)-(4,5).
	 */
	private  boolean Polyline(int hDc, float[] pts, int Color, float lineWidth) {
	    if(lockDc(hDc)) {
	    	boolean bNeedDraw;
	    	if(0 == lineWidth) {//立即应用
		    	bNeedDraw = dc.mPen.apply();
	    	}
	    	else {//高级画图
	    		bNeedDraw = dc.applyEonGL(Color, lineWidth);
	    	}
	    	
	    	if(bNeedDraw) {
	    		for(int i = 0; i < pts.length-3;) {
	    			dc.mCanvas.drawLine(pts[i++], pts[i++], pts[i], pts[i+1], dc.mPaint);
	    		}
	    	}
	    }
		return unLockDc();
	}
	
	/**
	 * The bitmap is locked while it is read. A missing bitmap, a null Bitmap or an out-of-range
	 * point returns -1.
	 */
	private int GetPixel(int hBitmap, int X, int Y) {
		BitmapEx b = (BitmapEx)getObject(hBitmap);
		int ret = -1;
		if( b != null ) {
			b.lock(true);
			Bitmap bitmap = b.getBitmap(this, false);
			if(null != bitmap && X >= 0 && Y >= 0 && X < bitmap.getWidth() && Y < bitmap.getHeight()) {
				ret = bitmap.getPixel(X, Y);
			}
			b.lock(false);
		}
		return ret;
	}
	
	private boolean DrawRgn(int hDc, int hRgn, float ForFrameWidth, int Color, int style, int hatchstyle) {
		if(lockDc(hDc)) {
			// The brush is built with false for its last flag and applied with the given frame
			// width. The region's path comes from getPath(true).
			DC.Brush brush = dc.new Brush(Color, style, hatchstyle, false);
	        if(brush.apply(ForFrameWidth)) {
	        	RegionEx r = (RegionEx)getObject(hRgn);
	        	if(null != r) {
		        	Path path = r.getPath(true);
		        	dc.mCanvas.drawPath(path, dc.mPaint);
	        	}
	        } 
		}
     	return unLockDc();
	}
	
	/**
	 * mtr must hold at least 20 entries. The height is |ascent| + |descent|; for example, ascent
	 * -30 and descent 8 give 38. The average width is the sample's bounds width divided by 20; for
	 * example, 200 gives 10. The DPI is reported as a fixed 96, and most other fields as 0.
	 */
	private boolean GetTextMetrics(int hDc, float[] mtr) {
		DC dc = (DC)getObject(hDc);
		boolean result = false;
		if(null != dc) {
		    Rect rc = new Rect();
		    dc.mPaint.getTextBounds(txMetricsTest, 0, txMetricsTest.length(), rc);
		    Paint.FontMetrics fm = dc.mPaint.getFontMetrics();
		    mtr[0] = Math.abs(fm.descent) + Math.abs(fm.ascent); //tmHeight
		    mtr[1] = Math.abs(fm.ascent); //tmAscent (Baseline)
		    mtr[2] = Math.abs(fm.descent); //tmDescent
		    mtr[3] = Math.abs(fm.leading); //tmInternalLeading
		    mtr[4] = 0; //tmExternalLeading
		    mtr[5] = (float)(rc.right-rc.left)/txMetricsTest.length(); //Ave Width
		    mtr[6] = 0; //max width
		    mtr[7] = 0; //weight //bold:FW_BOLD(700)
		    mtr[8] = 96; //tmDPI;
		    mtr[9] = 96; //tmDPI;
		    mtr[10] = 0; //first char
		    mtr[11] = 0; //last char
		    mtr[12] = 0; //default char
		    mtr[13] = 0; //break char
		    mtr[14] = 0; //tmPitchAndFamily
		    mtr[15] = (dc.mPaint.getTypeface().isItalic()? 1 : 0); //ItalicFlag
		    mtr[16] = (dc.mPaint.isUnderlineText() ? 1 : 0);//setUnderLine
		    mtr[17] = (dc.mPaint.isStrikeThruText() ? 1 : 0);//StrikeOut
		    mtr[18] = 0; //PitchAndFamily 
		    mtr[19] = 1; //tmCharSet

			result = true;
		}
	    return result;
	}
	/**
	 * Width and height are packed like bitmapSize2Long and come from the glyph bounds of s. A
	 * missing DC gives -1.
	 */
	private long GetTextExtentPoint32(int hDc, String s) {
		DC dc = (DC)getObject(hDc);
		if( dc != null) {
		    Rect bds = new Rect();
		    dc.mPaint.getTextBounds(s, 0, s.length(), bds);
		    long ret = ((long)bds.width()) << 32;
		    return ret + bds.height();
		}
		return -1;
	}
	
	private float DrawText(int hDc, String s, float[] rect, int uFormat) {
		DC dc = (DC)getObject(hDc);
		if(dc != null) {
			// The measuring path runs without any lock. The drawing path locks the bitmap
			// directly, without the shared dc field, and returns 0 if the lock fails.
			DrawTextExec dte = new DrawTextExec(dc, s, rect, uFormat);
			if(dte.isCalc()) {
				return dte.execCalc();
			}
			else if(dc.lockBitmap()) {
				float ret = dte.execDraw();
				dc.mBmp.lock(false);
				return ret;
			}
		}
		return 0;
	}

	private boolean TextOut(int hDc, float nXStart, float nYStart, String s) {
		if(lockDc(hDc)) {
		    Rect rc = new Rect();
		    dc.mPaint.getTextBounds(s, 0, s.length(), rc);
		    
		    float X, Y;
		    // TA_CENTER (6) contains the TA_RIGHT bit (2), so center must be tested first. In the
		    // same way, TA_BASELINE (24) contains TA_BOTTOM (8). For example, with bounds from 1
		    // to 41 and centering, X is nXStart - 21. With top alignment, Y is nYStart - rc.top,
		    // and because rc.top is negative the text's top lands on nYStart.
		    if((dc.mTextAlign&TA_CENTER) == TA_CENTER) {
		    	X = (nXStart - (rc.right+rc.left)/2);
		    }else if((dc.mTextAlign&TA_RIGHT) == TA_RIGHT) {
		    	X = (nXStart - rc.right);
		    }else {
		    	X = nXStart;
		    }
		    
		    if((dc.mTextAlign&TA_BASELINE) == TA_BASELINE) {
		    	Y = nYStart;
		    }else if((dc.mTextAlign&TA_BOTTOM) == TA_BOTTOM) {
		    	Y = nYStart - rc.bottom;
		    }else {
		    	Y = nYStart - rc.top;
		    }
		    
		    // Escapement is in tenths of a degree, so 900 rotates by -90 about the start point.
		    // save and restore keep the rotation from leaking into later drawing.
		    if(dc.mFontEscapement != 0) {
		    	dc.mCanvas.save();
		    	dc.mCanvas.rotate(dc.mFontEscapement/-10.f, nXStart, nYStart);
		    }
		    
			dc.textOut(s, 0, s.length(), X, Y, rc);
		    
		    if(dc.mFontEscapement != 0) {
		    	dc.mCanvas.restore();
			}
		}
		return unLockDc();
	}
	
	private boolean FillDC(int hDc, int color) {
		if(lockDc(hDc)) {
			// This fills the DC's whole bitmap from (0, 0) to its width and height.
			dc.fillRect(0, 0, dc.mBmp.getWidth(), dc.mBmp.getHeight(), color);
		}
		return unLockDc();
	}
	
	/**
	 * The mark stops DrawImage from recycling this image after drawing it.
	 */
	private void DelayReleaseImage(int hImage){
		BitmapEx bmpEx = (BitmapEx)getObject(hImage);
		if(bmpEx != null){
			bmpEx.SetDelayRelease(true);
		}
	}

	/**
	 * The destination must have a Bitmap, or it is unlocked and the method returns false. PATPAINT
	 * and MERGECOPY first fill with the brush, then fall through to the source blend. SRCCOPY lets
	 * Canvas scale the source rectangle into the destination rectangle. A source handle of 0
	 * leaves dcS null, so the default case passes a null source to the native code.
	 */
	private boolean StretchBlt(int hdcDest, int nXDest, int nYDest, int nWidthDest, int nHeightDest, int hdcSrc, int nXSrc, int nYSrc, int nWidthSrc, int nHeightSrc, int dwRop) {
		boolean ret = false;
		DC dcD = (DC)getObject(hdcDest);
		if(dcD != null) {
			if(dcD.lockBitmap() ) {
				Bitmap bmpDst = dcD.mBmp.getBitmapDirect();
				if(null == bmpDst) {
					dcD.mBmp.lock(false);
					return false;
				}
				
				DC dcS = (DC)getObject(hdcSrc);
				
				Rect rectD = new Rect(nXDest, nYDest, nXDest+nWidthDest, nYDest+nHeightDest);
				switch(dwRop) {
				case BLACKNESS:
					ret = dcD.fillRect(rectD.left, rectD.top, rectD.right, rectD.bottom, 0xff000000);
					break;
				case WHITENESS:
					ret = dcD.fillRect(rectD.left, rectD.top, rectD.right, rectD.bottom, 0xffffffff);
					break;
				case PATCOPY:
				case PATPAINT:
				case MERGECOPY:
					if( dcD.mBrush.apply(0)) {
						dcD.mCanvas.drawRect(rectD, dcD.mPaint);
					}
					if(PATCOPY == dwRop)
						break;
					//falldown...
				default: {
					Bitmap bmpSrc = null;
					boolean bSrcLocked = dcS != null && dcS.lockBitmap();
					if(bSrcLocked)
						bmpSrc = dcS.mBmp.getBitmapDirect();
					// When the sizes differ, a scaled capture replaces the source and its offsets
					// reset to 0. For example, 100x50 copied into 200x100 first becomes a 200x100
					// capture. The capture is recycled afterwards, but only when it is not the
					// source DC's own Bitmap.
					if( null != bmpSrc && (nWidthDest != nWidthSrc||nHeightDest != nHeightSrc)) {
						bmpSrc = dcS.createCapture(nXSrc, nYSrc, nWidthSrc, nHeightSrc, nWidthDest, nHeightDest);
						nXSrc = nYSrc = 0;
					}
					ret = nativeBitBlt(bmpDst, nXDest, nYDest, nWidthDest, nHeightDest, bmpSrc, nXSrc, nYSrc, dwRop);
					if(bSrcLocked) {
						dcS.mBmp.lock(false);
						if(bmpSrc != null && bmpSrc != dcS.mBmp.getBitmapDirect()) {
							bmpSrc.recycle();
						}

					}
					}
					break;
				case PATINVERT:
				    Bitmap bmpBrush = dcD.createBrushBitmap(nWidthDest, nHeightDest);
				    if( null != bmpBrush ) {
				    	ret = nativeBitBlt(bmpDst, nXDest, nYDest, nWidthDest, nHeightDest, bmpBrush, 0, 0, dwRop);
				    	bmpBrush.recycle();
				    }
				    break;
				case SRCCOPY: 
					if(dcS != null) {
						if(dcS.lockBitmap()) {
							Bitmap bmpSrc = dcS.mBmp.getBitmapDirect();
							if(null != bmpSrc) {
								Rect rectS = new Rect(nXSrc, nYSrc, nXSrc+nWidthSrc, nYSrc+nHeightSrc);
								dcD.mCanvas.drawBitmap(bmpSrc, rectS, rectD, dcD.mPaint);
								ret  = true;
							}
							dcS.mBmp.lock(false);
						}
					}
					break;
				}				
				dcD.mBmp.lock(false);
			}
		}
		return ret;
	}
	
	private boolean EonRect(int hDc, float left, float top, float right, float bottom, float ellipseWidth, float ellipseHeight, int color, float linewidth) {
		// If lockDc fails, applyEonGL is never called because of the && short circuit. An ellipse
		// dimension below 1 draws a plain rectangle: an outline when linewidth is nonzero, and a
		// drawRect call with the applied paint otherwise.
		if(lockDc(hDc) && dc.applyEonGL(color, linewidth)) {
			if(ellipseWidth < 1 || ellipseHeight < 1) {
				if(linewidth != 0)
					dc.drawRectLines(left, top, right, bottom);
				else
					dc.mCanvas.drawRect(left, top, right, bottom, dc.mPaint);
				return unLockDc();
			}
			
			RectF rc = new RectF(left, top, right, bottom);
			dc.mCanvas.drawRoundRect(rc, ellipseWidth, ellipseHeight, dc.mPaint);
			return unLockDc();
		}
		return unLockDc();
	}
	
	private boolean EonEllipse(int hDc, float left, float top, float right, float bottom, int color, float linewidth) {
		// Only the lock and applyEonGL together decide whether the oval is drawn. The oval uses
		// the unshrunk bounds.
		if(lockDc(hDc) && dc.applyEonGL(color, linewidth)) {
			RectF rc = new RectF(left, top, right, bottom);
			dc.mCanvas.drawOval(rc, dc.mPaint);
			return unLockDc();
		}
		return unLockDc();
	}
	
	private boolean DrawLabelString(int hDc, String s, int left, int top, int right, int bottom, int textAlign, int textLineAlign, int textColor, int bkColor) {
		if(lockDc(hDc)) {
			// The background is filled before the text. textAlign 1 places the text at the near
			// edge, 2 centers it, and any other value places it at the far edge. For example,
			// centering in left 0, right 100 with rc.right 40 gives x = 30. Line centering with
			// top 0, bottom 20, rc.top -12 and rc.bottom 3 gives (20 + 0 - 3 + 12) / 2 = 14 in
			// integer division.
			dc.fillRect(left, top, right, bottom, bkColor);
			if(dc.applyText(textColor)) {
				Rect rc = new Rect();
				dc.mPaint.getTextBounds(s, 0, s.length(), rc);
				
				int x, y;
				
				switch(textAlign) {
				case EonGL_TEXT_ALIGN_NEAR:
					x = left;
					break;
				case EonGL_TEXT_ALIGN_CENTER:
					x = (right+left-rc.right)/2;
					break;
				default:
					x = right - rc.right;
				}
				
				switch(textLineAlign) {
				case EonGL_TEXT_LINE_ALIGN_NEAR:
					y = top - rc.top;
					break;
				case EonGL_TEXT_LINE_ALIGN_CENTER:
					y = (bottom+top-rc.bottom-rc.top)/2;
					break;
				default:
					y = bottom - rc.bottom;
				}
				
		        dc.mCanvas.drawText(s, x, y, dc.mPaint);
			}
		}
		return unLockDc();
	}
	
	private boolean DrawImage(int hDc, int hImage, int srcX, int srcY, int srcR, int srcB, int dstX, int dstY, int dstR, int dstB, int enType, int enWrapMode) 
	{
		// A missing image is allowed only for the gray type, and then the DC's own bitmap is drawn
		// through the filter. A source of right 0 and bottom 0 means the whole image.
		if(!lockDc(hDc))
			return false;
		BitmapEx bmpEx = (BitmapEx)getObject(hImage);
		if(bmpEx == null) {
			if(EonGL_IMAGE_TYPE_GRAY != enType)
				return unLockDc();
			bmpEx = dc.mBmp;
		}
		
		if(0 == srcR&&0 == srcB) {
			srcR = bmpEx.getWidth();
			srcB = bmpEx.getHeight();
		}
		
		bmpEx.lock(true);
		Bitmap bmp = bmpEx.getBitmap(GDI.this, false);
		if(null != bmp) {
			dc.setColorFilter(enType);
			if(EONGL_WRAP_MODE_TILE == enWrapMode) // 实体填充，只在JDR_EONGL_IMAGE_WRAPMODE_TILE时使用源坐标？
				dc.mCanvas.drawBitmap(bmp, new Rect(srcX, srcY, srcR, srcB), new Rect(dstX, dstY, dstR, dstB), dc.mPaint);
			else {	//平铺。
				// In tiling, TILEFLIPX limits the destination to one tile row and TILEFLIPY to one
				// tile column, and edge tiles are cropped. For example, a 10-wide source over
				// destination x 0 to 25 draws columns at 0, 10 and 20 with widths 10, 10 and 5.
				int SrcW = srcR - srcX;
				int SrcH = srcB - srcY;
				if(EONGL_WRAP_MODE_TILEFLIPX == enWrapMode) { // 自左向右平铺
					if(dstB > dstY + SrcH)dstB = dstY+SrcH;
				} else if(EONGL_WRAP_MODE_TILEFLIPY == enWrapMode) { // 自上向下平铺
					if(dstR > dstX + SrcW) dstR = dstX+SrcW;
				}
				for(int row = dstY; row < dstB; row += SrcH) {
					int H = dstB - row;
					if(H > SrcH) H = SrcH;
					
					for(int col = dstX; col < dstR; col += SrcW) {
						int W = dstR-col;
						if(W > SrcW)W = SrcW;
						dc.mCanvas.drawBitmap(bmp, new Rect(srcX, srcY, srcX+W, srcY+H), new Rect(col, row, col + W, row + H), dc.mPaint);
					}
				}
			}
			dc.setColorFilter(0);
			bmpEx.lock(false);
			
			// Images above 256 * 1024 = 262144 pixels are recycled after each draw unless marked
			// for delayed release. For example, 512x512 equals the limit and is kept, while
			// 513x512 is recycled.
			if(!bmpEx.GetDelayRelease() && bmpEx.getWidth()*bmpEx.getHeight() > 256*1024) { //临时缓存低于256k的bitmap
				bmpEx.recycle();
			}
		} else
			bmpEx.lock(false);
		return unLockDc();
	}
	
	/**
	 * The current drag image stays locked until another image replaces it, and the previous one is
	 * unlocked at that point.
	 */
	BitmapEx mDragImage = null;
	private boolean SetDragImage(int hImage) {
		boolean result = true;
		BitmapEx bmp = (BitmapEx)getObject(hImage);
		if(null != bmp) {
			bmp.lock(true);
			Bitmap newbmp = bmp.getBitmap(this, true);
			mARS.SetDragBitmap(newbmp);
			
			if(mDragImage != null)
				mDragImage.lock(false);
			mDragImage = bmp;
		}else {
			result = false;
		}
		return result;
	}
	
	/**
	 * This holds the vector's monitor while it asks each BitmapEx or DC to swap, adding what it
	 * frees to done. It stops once the running total reaches minsize. Because done is passed in,
	 * the total carries over from one list to the next.
	 */
	private int gc_list(Vector<Object> objs, final int minsize, int done) {
		synchronized(objs) {
			for(Object o : objs) {
				if(null == o)continue;
				int freed = 0;
				if(o instanceof BitmapEx) {
					freed = ((BitmapEx)o).swap(GDI.this);
				} else if(o instanceof DC) {
					freed = ((DC)o).swap();
				}
				if((done += freed) >= minsize) {
					break;
				}
			}
			return done;
		}
	}
		
	/**
	 * The target adds a 128 KiB margin; for example, 4,000,000 bytes becomes 4,131,072. The lists
	 * are tried in the order DC, bitmaps, images, then system images, and the search stops once
	 * the target is met. The method returns false only when all four lists together fall short.
	 */
	boolean swap(final int minSize) {
		boolean result = true;
		Log.w(Tag, "*** begin swap for bitmap memory ***");
		final int target = minSize + 128*1024;
		int done = 0;
		done = gc_list(mDcObjs, target, done);
		if(done < target) {
			done = gc_list(mBmpsObjs, target, done);
			if(done < target) {
				done = gc_list(mImgObjs, target, done);
				if(done < target) {
					done = gc_list(mSysImgObjs, target, done);
					Log.w(Tag, "*** end swap for bitmap memory ***");
					if(done < target) {
						result = false;
					}
				}
			}
		}
		return result;
	}
	
	Bitmap createBitmap(int width, int height, boolean bAllocSwap) {
		Bitmap ret;
		try {
			ret = null;
			if(width > 0 && height > 0) {
				// ARGB_8888 uses four bytes per pixel, which is why the swap request is width *
				// height * 4. For example, 1000x500 asks for 2,000,000 bytes.
				ret = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			} else {
				Log.e(Tag, "invalid createBitmap size: " + i2a(width) + " x " + i2a(height));
			}
		} catch (OutOfMemoryError e) {
			if(bAllocSwap && swap(width*height*4)) {
				// The retry passes false, so a second out-of-memory error logs and returns null
				// instead of swapping again. A non-positive size returns null without trying.
				ret = createBitmap(width, height, false);
			} else {
				Log.e(Tag, "createBitmap(" + i2a(width) + " x " + i2a(height)  + ") failed (OutOfMemory)");
				ret = null;
			}
		}
		return ret;
	}

	private void CreateThread(long lpStartAddress, long lpParameter) {
        // The final copies are what the anonymous thread captures. The thread is started and not
        // joined, so this method returns at once.
        final long tlpStartAddress = lpStartAddress;
        final long tlpParameter = lpParameter;
        Thread thread = new Thread() {
            @Override
            public void run() {
                nativeRun(tlpStartAddress, tlpParameter);
            }
        };
        thread.start();
    }
	
	/**
	 * The constructor only stores the native handle, and every other field takes its declared
	 * initial value.
	 */
	private GDI(long nh) { mNativeHandle  = nh; }
}
