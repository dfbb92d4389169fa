package com.jaltatra.mobile.amp.engine;

import android.graphics.Bitmap;

import com.jaltatra.mobile.amp.gdi.GDI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.LongConsumer;

/**
 * Stand-in for the native engine (not part of this project): the natives of GDI. nativeRun runs
 * an engine thread entry point; nativeBitBlt applies a Win32 ternary raster operation to pixels.
 */
@Implements(GDI.class)
public class ShadowGDI {
	/** The engine's thread entry points by start address, as its code would hold them. */
	private static final Map<Long, LongConsumer> sEntries = new ConcurrentHashMap<>();

	public static void registerEntry(long startAddress, LongConsumer entry) {
		sEntries.put(startAddress, entry);
	}

	@Implementation
	protected void nativeRun(long startAddress, long parameter) {
		LongConsumer entry = sEntries.get(startAddress);
		if (entry != null)
			entry.accept(parameter);
	}

	/**
	 * Bits 16..23 of the ROP code give each result bit from the pattern, source and destination
	 * bits P, S, D as bit (P<<2 | S<<1 | D) of that byte. A ROP that does not use the source takes
	 * the passed bitmap as its pattern (PATINVERT gets the brush this way). One that uses both
	 * takes the destination as pattern, as GDI has just filled it with the brush. The result is
	 * opaque: GDI surfaces have no alpha.
	 */
	@Implementation
	protected boolean nativeBitBlt(Object dstBitmap, int xDest, int yDest, int widthDest, int heightDest,
			Object srcBitmap, int xSrc, int ySrc, int rop) {
		Bitmap dst = (Bitmap) dstBitmap, src = (Bitmap) srcBitmap;
		int op = (rop >>> 16) & 0xff;
		boolean usesS = ((op >>> 2) & 0x33) != (op & 0x33);
		boolean usesP = ((op >>> 4) & 0x0f) != (op & 0x0f);
		if (dst == null || dst.isRecycled() || !dst.isMutable() || (src != null && src.isRecycled()))
			return false;
		if ((usesS || usesP) && src == null)
			return false;
		// Clip to both bitmaps.
		if (xDest < 0) { xSrc -= xDest; widthDest += xDest; xDest = 0; }
		if (yDest < 0) { ySrc -= yDest; heightDest += yDest; yDest = 0; }
		if (xSrc < 0) { xDest -= xSrc; widthDest += xSrc; xSrc = 0; }
		if (ySrc < 0) { yDest -= ySrc; heightDest += ySrc; ySrc = 0; }
		int w = Math.min(widthDest, dst.getWidth() - xDest);
		int h = Math.min(heightDest, dst.getHeight() - yDest);
		if (src != null) {
			w = Math.min(w, src.getWidth() - xSrc);
			h = Math.min(h, src.getHeight() - ySrc);
		}
		if (w <= 0 || h <= 0)
			return true;
		int[] d = new int[w * h];
		int[] s = new int[w * h];
		dst.getPixels(d, 0, w, xDest, yDest, w, h);
		if (src != null)
			src.getPixels(s, 0, w, xSrc, ySrc, w, h);
		for (int i = 0; i < d.length; ++i) {
			int dv = d[i], sv = s[i], pv = dv;
			if (usesP && !usesS) {
				pv = sv;
				sv = 0;
			}
			int r = 0;
			for (int bit = 0; bit < 24; ++bit) {
				int idx = (((pv >>> bit) & 1) << 2) | (((sv >>> bit) & 1) << 1) | ((dv >>> bit) & 1);
				r |= ((op >>> idx) & 1) << bit;
			}
			d[i] = 0xff000000 | r;
		}
		dst.setPixels(d, 0, w, xDest, yDest, w, h);
		return true;
	}
}
