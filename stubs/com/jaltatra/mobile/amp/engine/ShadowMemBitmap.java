package com.jaltatra.mobile.amp.engine;

import android.graphics.Bitmap;

import com.jaltatra.mobile.amp.gdi.MemBitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native engine (not part of this project): MemBitmap.nativeSwap keeps a
 * bitmap's pixels in an engine-side buffer while the Java bitmap is freed, and puts them back.
 */
@Implements(MemBitmap.class)
public class ShadowMemBitmap {
	private static final class Buffer {
		final int width, height;
		final ByteBuffer pixels;

		Buffer(int width, int height, ByteBuffer pixels) {
			this.width = width;
			this.height = height;
			this.pixels = pixels;
		}
	}

	private static final Map<Long, Buffer> sBuffers = new ConcurrentHashMap<>();
	private static final AtomicLong sNextHandle = new AtomicLong(1);

	/**
	 * bmp and no buffer: copies the pixels out and returns the new buffer (0 on failure).
	 * bmp and a buffer: copies the pixels back, frees the buffer and returns 0; a size mismatch
	 * leaves the buffer and returns it. No bmp: frees the buffer and returns 0.
	 */
	@Implementation
	protected long nativeSwap(Object bmp, long nativeBuf) {
		Bitmap b = (Bitmap) bmp;
		if (b == null) {
			sBuffers.remove(nativeBuf);
			return 0;
		}
		if (b.isRecycled())
			return nativeBuf;
		if (nativeBuf == 0) {
			ByteBuffer px = ByteBuffer.allocate(b.getByteCount());
			b.copyPixelsToBuffer(px);
			long handle = sNextHandle.getAndIncrement();
			sBuffers.put(handle, new Buffer(b.getWidth(), b.getHeight(), px));
			return handle;
		}
		Buffer buf = sBuffers.get(nativeBuf);
		if (buf == null || buf.width != b.getWidth() || buf.height != b.getHeight()
				|| buf.pixels.capacity() != b.getByteCount() || !b.isMutable())
			return nativeBuf;
		buf.pixels.rewind();
		b.copyPixelsFromBuffer(buf.pixels);
		sBuffers.remove(nativeBuf);
		return 0;
	}
}
