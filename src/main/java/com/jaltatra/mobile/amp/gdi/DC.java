package com.jaltatra.mobile.amp.gdi;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;

/**
 * A device context: a canvas over a MemBitmap (a window's own bitmap or a memory bitmap), with the
 * Win32 drawing state the engine sets on it - brush, pen, font, text and background colours,
 * background mode, text alignment, polygon fill mode, clip region and current position. Colours
 * are ARGB.
 */
public final class DC {
	/**
	 * These brush, hatch, pen, background-mode and fill-mode codes keep their Win32 numeric
	 * values.
	 */
	static final int BS_SOLID = 0;
	static final int BS_NULL = 1;
	static final int BS_HATCHED = 2;

	static final int HS_HORIZONTAL = 0;
	static final int HS_VERTICAL = 1;
	static final int HS_FDIAGONAL = 2;
	static final int HS_BDIAGONAL = 3;
	static final int HS_CROSS = 4;
	static final int HS_DIAGCROSS = 5;

	static final int PS_SOLID = 0;
	static final int PS_DASH = 1;
	static final int PS_DOT = 2;
	static final int PS_DASHDOT = 3;
	static final int PS_DASHDOTDOT = 4;
	static final int PS_NULL = 5;

	static final int TRANSPARENT = 1;
	static final int OPAQUE = 2;

	static final int ALTERNATE = 1;
	static final int WINDING = 2;

	/** A Win32 hatch pattern is 8 x 8 pixels at density 1. */
	private static final int HATCH_SIZE = 8;

	private final GDI mGdi;
	MemBitmap mBmp;
	Canvas mCanvas;
	Paint mPaint;
	Brush mBrush;
	Pen mPen;
	/** The window class background brush, painted once over a window DC's new bitmap. */
	Brush mWndBkBrush = null;
	/** The window's shape; drawing never leaves it. */
	RegionEx mWndRgn = null;
	/** The region selected as clip region and its handle (0: none). */
	RegionEx mClipRgn = null;
	int mhClipRgn = 0;
	/** The clip region handle as seen by PtVisible before the queued SetDcRgn ran; -1: never set. */
	int mHRgnTmp = -1;
	final int mWnd;
	/** Current position (MoveToEx / LineTo), and the position before the last MoveToEx. */
	float mX = 0, mY = 0;
	float mLastX = 0, mLastY = 0;
	/**
	 * As in Win32, a new DC starts with an opaque white background, black text and alternate fill.
	 */
	int mBkColor = 0xffffffff;
	int mBkMode = OPAQUE;
	int mTextColor = 0xff000000;
	int mTextAlign = 0;
	int mPolyfillMode = ALTERNATE;
	int mEdgeColor = 0;
	float mEdgeWidth = 0;
	/** Font escapement in tenths of a degree, counter-clockwise. */
	int mFontEscapement = 0;
	/** The size of one line unit in pixels. */
	final float mDensity;
	public boolean trackDebug = false;

	/** The font last given to the DC, so a temporary DC can measure text with it. */
	Typeface tfSaved = Typeface.DEFAULT;
	boolean isUnderlineTextSaved = false;
	boolean isStrikeThruTextSaved = false;
	float fTextSizeSaved;
	int mFontEscapementSaved = 0;

	/** The bitmap the canvas draws into now; another one in mBmp means the canvas must be rebound. */
	private Bitmap mCanvasBmp = null;
	/** Save count that holds the clip (0: no clip saved since the canvas got its bitmap). */
	private int mClipSave = 0;
	/** Scale from bitmap pixels to view pixels, given by prepareToCanvas. */
	private float mDrawScale = 1.0f;
	private final Paint mDrawPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private static ColorMatrixColorFilter sGrayFilter = null;

	public DC(GDI gdi, MemBitmap bmp, int hWnd, float lineDensity) {
		mGdi = gdi;
		mBmp = bmp;
		mWnd = hWnd;
		// A density of 0 or less falls back to 1, so pen widths, dashes and hatch tiles never
		// shrink to 0.
		mDensity = lineDensity > 0 ? lineDensity : 1.0f;
		mCanvas = new Canvas();
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		mPaint.setTypeface(Typeface.DEFAULT);
		fTextSizeSaved = mPaint.getTextSize();
		// The Win32 defaults: a white brush and a black one-unit pen.
		mBrush = new Brush(0xffffffff, BS_SOLID, 0, false);
		mPen = new Pen(0xff000000, PS_SOLID, mDensity);
	}

	/**
	 * Solid, null or hatched brush. A crisp brush (FillRect, FrameRect, a window's background)
	 * only paints axis-aligned rects and is drawn without anti-aliasing, so its edges stay on
	 * whole pixels.
	 */
	public class Brush {
		int mColor;
		int mStyle;
		int mHatch;
		boolean mCrisp;
		private Bitmap mHatchBmp = null;
		private int mHatchKey[] = null;

		public Brush(int color, int style, int hatchStyle, boolean bCrisp) {
			update(color, style, hatchStyle, bCrisp);
		}

		public void update(int color, int style, int hatchStyle, boolean bCrisp) {
			mColor = color;
			mStyle = style;
			mHatch = hatchStyle;
			mCrisp = bCrisp;
		}

		public boolean apply(int frameWidth) {
			return apply((float)frameWidth);
		}

		/**
		 * Sets the DC's paint to this brush: a fill when frameWidth is 0, else a frame of that
		 * width. A null brush returns false, so nothing is drawn.
		 */
		public boolean apply(float frameWidth) {
			if(mStyle == BS_NULL)
				return false;
			// Only a crisp brush turns anti-aliasing off.
			resetPaint(!mCrisp);
			if(frameWidth > 0) {
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setStrokeWidth(frameWidth);
			}
			if(mStyle == BS_HATCHED) {
				// The shader supplies the colours; the paint's opaque alpha keeps the tile at full
				// strength.
				mPaint.setColor(0xff000000);
				mPaint.setShader(new BitmapShader(hatchBitmap(), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
			} else {
				mPaint.setColor(mColor);
			}
			return true;
		}

		/**
		 * The hatch tile: lines in the brush colour over the background colour in OPAQUE mode,
		 * or over nothing in TRANSPARENT mode. Rebuilt only when one of these changes.
		 */
		private Bitmap hatchBitmap() {
			// In TRANSPARENT mode the gaps are 0, fully transparent. Because bk is part of the
			// key, a change of mode or background colour rebuilds the tile.
			int bk = mBkMode == OPAQUE ? mBkColor : 0;
			if(mHatchBmp != null && mHatchKey[0] == mColor && mHatchKey[1] == mHatch && mHatchKey[2] == bk)
				return mHatchBmp;
			// Example at density 2.5: s = 20, lw = round(2.5) = 3, m = (20 - 3) / 2 = 8. At
			// density 0.75, s stays 8, lw = 1 and m = 3.
			int s = Math.max(HATCH_SIZE, Math.round(HATCH_SIZE * mDensity));
			int lw = Math.max(1, Math.round(mDensity));
			int m = (s - lw) / 2;
			int px[] = new int[s * s];
			java.util.Arrays.fill(px, bk);
			boolean h = mHatch == HS_HORIZONTAL || mHatch == HS_CROSS;
			boolean v = mHatch == HS_VERTICAL || mHatch == HS_CROSS;
			boolean f = mHatch == HS_FDIAGONAL || mHatch == HS_DIAGCROSS;
			boolean b = mHatch == HS_BDIAGONAL || mHatch == HS_DIAGCROSS;
			for(int y = 0; y < s; ++y) {
				for(int k = 0; k < lw; ++k) {
					// Each index is row * s + column. The diagonals wrap modulo s so neighbouring
					// tiles join, and 2 * s keeps the index positive. At s = 8 the b line runs
					// from column 7 on row 0 to column 0 on row 7.
					if(h) px[(m + k) * s + y] = mColor;
					if(v) px[y * s + m + k] = mColor;
					if(f) px[y * s + (y + k) % s] = mColor;
					if(b) px[y * s + (2 * s - 1 - y + k) % s] = mColor;
				}
			}
			mHatchBmp = Bitmap.createBitmap(px, s, s, Bitmap.Config.ARGB_8888);
			mHatchKey = new int[] {mColor, mHatch, bk};
			return mHatchBmp;
		}
	}

	/** Pen with a Win32 pen style; width 0 or less is one line unit. */
	public class Pen {
		int mColor;
		int mStyle;
		float mWidth;

		public Pen(int color, int style, float width) {
			update(color, style, width);
		}

		public void update(int color, int style, float width) {
			mColor = color;
			mStyle = style;
			mWidth = width;
		}

		/** Sets the DC's paint to stroke with this pen; a null pen returns false. */
		public boolean apply() {
			if(mStyle == PS_NULL)
				return false;
			resetPaint(true);
			// A width of 0 or less strokes one line unit.
			float w = mWidth > 0 ? mWidth : mDensity;
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(w);
			mPaint.setColor(mColor);
			float u = mDensity;
			float dash[] = null;
			switch(mStyle) {
			// Dashes scale with density: at density 2, PS_DASH draws 36 on and 12 off.
			case PS_DASH: dash = new float[] {18 * u, 6 * u}; break;
			case PS_DOT: dash = new float[] {3 * u, 3 * u}; break;
			case PS_DASHDOT: dash = new float[] {9 * u, 6 * u, 3 * u, 6 * u}; break;
			case PS_DASHDOTDOT: dash = new float[] {9 * u, 3 * u, 3 * u, 3 * u, 3 * u, 3 * u}; break;
			}
			if(dash != null)
				mPaint.setPathEffect(new DashPathEffect(dash, 0));
			return true;
		}
	}

	/** Clears what a brush, pen or filter left on the paint; the font stays. */
	private void resetPaint(boolean antiAlias) {
		// One Paint serves brushes, pens, text and images, so every attribute any of them sets is
		// cleared here.
		mPaint.setShader(null);
		mPaint.setPathEffect(null);
		mPaint.setColorFilter(null);
		mPaint.setXfermode(null);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeWidth(0);
		mPaint.setAntiAlias(antiAlias);
	}

	/**
	 * Locks the bitmap against swapping and binds the canvas to it, creating it if needed. A
	 * window DC's new bitmap is painted with the window's background brush. On false nothing is
	 * left locked.
	 */
	boolean lockBitmap() {
		if(mBmp == null)
			return false;
		mBmp.lock(true);
		// This is read before getBitmap, which may create the bitmap and so change it.
		boolean fresh = !mBmp.hasInited();
		Bitmap b = mBmp.getBitmap(mGdi, true);
		if(b == null) {
			mBmp.lock(false);
			return false;
		}
		// The canvas is rebound only when the bitmap object changed, on first use or after a swap.
		if(b != mCanvasBmp)
			innerRestore(fresh && mWnd != 0);
		return true;
	}

	/**
	 * Binds the canvas to the bitmap now in mBmp and sets the clip again (a canvas loses its state
	 * with a new bitmap). bErase paints the window background brush over it.
	 */
	void innerRestore(boolean bErase) {
		mCanvasBmp = mBmp != null ? mBmp.getBitmapDirect() : null;
		mCanvas.setBitmap(mCanvasBmp);
		// A newly bound bitmap starts the canvas with a fresh save stack, so the old save count no
		// longer applies.
		mClipSave = 0;
		if(mCanvasBmp != null) {
			// The clip is set before the erase, so the background stays inside the window and clip
			// regions.
			clip(false);
			if(bErase && mWndBkBrush != null && mWndBkBrush.apply(0f))
				mCanvas.drawPaint(mPaint);
		}
	}

	/**
	 * Clips the canvas to the window region and the selected clip region. bRestore first drops
	 * the clip set before; false when the canvas has just been given its bitmap.
	 */
	void clip(boolean bRestore) {
		if(mCanvasBmp == null)
			return;
		// clipPath only narrows the clip. Restoring to the save taken before the old clip lets
		// each new clip start from the whole bitmap.
		if(bRestore && mClipSave > 0)
			mCanvas.restoreToCount(mClipSave);
		mClipSave = mCanvas.save();
		// With both regions set, the clip is their intersection.
		if(mWndRgn != null && mWndRgn.getPath(true) != null)
			mCanvas.clipPath(mWndRgn.getPath(true));
		if(mClipRgn != null && mClipRgn.getPath(true) != null)
			mCanvas.clipPath(mClipRgn.getPath(true));
	}

	/**
	 * Frees the canvas binding; bWithBitmap also recycles the bitmap (a window DC's own one).
	 * A memory DC's bitmap belongs to its own handle and is kept.
	 */
	public void recycle(boolean bWithBitmap) {
		if(mCanvas != null)
			mCanvas.setBitmap(null);
		mCanvasBmp = null;
		mClipSave = 0;
		if(bWithBitmap && mBmp != null)
			mBmp.recycle();
		if(mBrush != null)
			mBrush.mHatchBmp = null;
	}

	/** Swaps the bitmap out to free memory; returns the bytes freed (0 when locked or swapped). */
	int swap() {
		if(mBmp == null)
			return 0;
		int freed = mBmp.swap(mGdi);
		// Only a real swap unbinds the canvas; lockBitmap rebinds it later because mCanvasBmp is
		// then null.
		if(freed > 0) {
			mCanvas.setBitmap(null);
			mCanvasBmp = null;
			mClipSave = 0;
		}
		return freed;
	}

	/**
	 * Ends painting of a window DC before the view takes it: records the scale from bitmap to view
	 * pixels and draws the edge set by SetDcEdgeProp along the window region. An EndPaint with
	 * nothing drawn still shows the window background; a ReleaseDC with nothing drawn returns
	 * false, so the view keeps what it shows.
	 */
	boolean prepareToCanvas(boolean bIsEndPaint, float scale) {
		// A ReleaseDC on a bitmap never drawn returns before anything is locked.
		if(mBmp == null || (!mBmp.hasInited() && !bIsEndPaint))
			return false;
		if(!lockBitmap())
			return false;
		mDrawScale = scale;
		// The edge is drawn only when it has a positive width and a colour with non-zero alpha.
		if(mEdgeWidth > 0 && (mEdgeColor >>> 24) != 0) {
			Path p;
			if(mWndRgn != null) {
				p = mWndRgn.getPath(true);
			} else {
				p = new Path();
				p.addRect(0, 0, mBmp.getWidth(), mBmp.getHeight(), Path.Direction.CW);
			}
			resetPaint(true);
			mPaint.setStyle(Paint.Style.STROKE);
			// The clip keeps the inner half of a stroke twice the edge width.
			mPaint.setStrokeWidth(2 * mEdgeWidth);
			mPaint.setColor(mEdgeColor);
			// save/restore keeps this extra clip off the canvas, so the DC's own clip stays as it
			// was.
			mCanvas.save();
			mCanvas.clipPath(p);
			mCanvas.drawPath(p, mPaint);
			mCanvas.restore();
		}
		// lockBitmap locked the bitmap; every path that gets here releases it once.
		mBmp.lock(false);
		return true;
	}

	/** Paints the DC's bitmap on a view's canvas, reloading it if it was swapped out. */
	public void draw(Canvas canvas) {
		Bitmap b = mBmp != null ? mBmp.getBitmap(mGdi, false) : null;
		if(b == null || b.isRecycled())
			return;
		canvas.save();
		// Bitmap pixels become view pixels: at scale 2, a 100-pixel-wide bitmap covers 200 view
		// pixels.
		canvas.scale(mDrawScale, mDrawScale);
		canvas.drawBitmap(b, 0, 0, mDrawPaint);
		canvas.restore();
	}

	/** Sets the font; a size of 0 keeps the current size. */
	void applyFont(Typeface tf, boolean bUnderline, boolean bStrikeOut, float size, int nEscapement) {
		tfSaved = tf;
		isUnderlineTextSaved = bUnderline;
		isStrikeThruTextSaved = bStrikeOut;
		fTextSizeSaved = size;
		mFontEscapementSaved = nEscapement;
		mPaint.setTypeface(tf != null ? tf : Typeface.DEFAULT);
		mPaint.setUnderlineText(bUnderline);
		mPaint.setStrikeThruText(bStrikeOut);
		if(size != 0)
			mPaint.setTextSize(Math.abs(size));
		mFontEscapement = nEscapement;
	}

	/** Sets the paint for text in the given colour; a fully transparent colour draws nothing. */
	boolean applyText(int color) {
		resetPaint(true);
		mPaint.setColor(color);
		// A zero alpha byte returns false, so the caller skips the draw.
		return (color >>> 24) != 0;
	}

	/** Sets the paint for the Eon shapes: a stroke of lineWidth, or a fill when it is 0. */
	boolean applyEonGL(int color, float lineWidth) {
		resetPaint(true);
		if(lineWidth != 0) {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(Math.abs(lineWidth));
		}
		mPaint.setColor(color);
		return (color >>> 24) != 0;
	}

	/** Sets the paint for drawing an image: grey for the gray image type, plain otherwise. */
	void setColorFilter(int enType) {
		resetPaint(true);
		mPaint.setColor(0xff000000);
		if(enType == GDI.EonGL_IMAGE_TYPE_GRAY) {
			if(sGrayFilter == null) {
				ColorMatrix cm = new ColorMatrix();
				cm.setSaturation(0);
				sGrayFilter = new ColorMatrixColorFilter(cm);
			}
			mPaint.setColorFilter(sGrayFilter);
		}
	}

	Path.FillType getPolyFillMode() {
		// ALTERNATE, and any other value but WINDING, maps to even-odd.
		return mPolyfillMode == WINDING ? Path.FillType.WINDING : Path.FillType.EVEN_ODD;
	}

	/**
	 * Strokes a rect's outline with the current paint. Coordinates name the first and last pixel
	 * rows and columns, so the lines run through the middle of those pixels.
	 */
	void drawRectLines(float left, float top, float right, float bottom) {
		// Example at density 1: left = 0 puts the line at 0.5, so a 1-pixel stroke covers exactly
		// column 0.
		float o = mDensity / 2;
		Path p = new Path();
		p.addRect(left + o, top + o, right + o, bottom + o, Path.Direction.CW);
		mCanvas.drawPath(p, mPaint);
	}

	/** Fills a rect with one colour, as FillRect with a solid brush. */
	boolean fillRect(float left, float top, float right, float bottom, int color) {
		if(mCanvasBmp == null)
			return false;
		// Without anti-aliasing the fill lands on whole pixels.
		resetPaint(false);
		mPaint.setColor(color);
		mCanvas.drawRect(left, top, right, bottom, mPaint);
		return true;
	}

	/**
	 * Draws text with its baseline start at x, y in the text colour. In OPAQUE mode the text's
	 * bounds (rc, relative to x, y) are first filled with the background colour.
	 */
	void textOut(String s, int start, int end, float x, float y, Rect rc) {
		// The background is filled first so the text is drawn over it.
		if(mBkMode == OPAQUE && rc != null)
			fillRect(x + rc.left, y + rc.top, x + rc.right, y + rc.bottom, mBkColor);
		if(applyText(mTextColor))
			mCanvas.drawText(s, start, end, x, y, mPaint);
	}

	/** A width x height bitmap filled with the DC's brush, or null for a null brush. */
	Bitmap createBrushBitmap(int width, int height) {
		if(mBrush == null || width <= 0 || height <= 0)
			return null;
		Bitmap b = mGdi != null ? mGdi.createBitmap(width, height, true)
				: Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		if(b == null)
			return null;
		// For a null brush the new bitmap is recycled and null is returned.
		if(!mBrush.apply(0)) {
			b.recycle();
			return null;
		}
		// drawPaint covers the whole bitmap; a hatch shader tiles from its top-left corner.
		new Canvas(b).drawPaint(mPaint);
		return b;
	}

	/** A new dstWidth x dstHeight bitmap holding the given part of this DC's bitmap, scaled. */
	Bitmap createCapture(int x, int y, int width, int height, int dstWidth, int dstHeight) {
		Bitmap src = mBmp != null ? mBmp.getBitmapDirect() : null;
		if(src == null)
			return null;
		Bitmap b = mGdi != null ? mGdi.createBitmap(dstWidth, dstHeight, true)
				: Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
		if(b != null)
			new Canvas(b).drawBitmap(src, new Rect(x, y, x + width, y + height),
					new RectF(0, 0, dstWidth, dstHeight), mDrawPaint);
		return b;
	}
}
