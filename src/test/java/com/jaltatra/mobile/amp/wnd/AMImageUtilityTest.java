/*
 * Checks AMImageUtility's bitmap helpers on generated bitmaps: grey conversion, scaling to fit or
 * to fill, JPEG compression that lowers quality until a size limit is met, and saving a compressed
 * stream over an existing file. The helpers are expected to recycle their input bitmap, so every
 * call gets a new one.
 */
package com.jaltatra.mobile.amp.wnd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class AMImageUtilityTest {
	private static Bitmap filled(int w, int h, int color) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	private static Bitmap noise(int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// Seed 1 makes every call produce the same pixels, so two noise bitmaps compress to
		// identical bytes. Random noise also makes the JPEG size depend clearly on quality.
		Random r = new Random(1);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				b.setPixel(x, y, 0xFF000000 | r.nextInt(0x1000000));
		return b;
	}

	@Test
	public void grayImageKeepsOnlyLuminance() {
		Bitmap src = filled(4, 4, Color.RED);
		int p = AMImageUtility.getGrayImage(src).getPixel(2, 2);
		// pure red has luminance 0.213 * 255 = 54; RGB_565 rounds each channel a little
		assertEquals(54, Color.red(p), 6);
		assertEquals(54, Color.green(p), 6);
		assertEquals(54, Color.blue(p), 6);
		// The input bitmap is recycled by getGrayImage.
		assertTrue(src.isRecycled());
	}

	@Test
	public void scaleImageFitsCentredOnWhiteOrFillsTheTarget() {
		// Scaling 200 by 100 into 100 by 100 keeping the aspect gives 100 by 50. With these flags
		// it is centred on a white 100 by 100 canvas, leaving rows 0 to 24 and 75 to 99 white.
		Bitmap fit = AMImageUtility.scaleImage(filled(200, 100, Color.BLACK), 100, 100, true, false);
		assertEquals(100, fit.getWidth());
		assertEquals(100, fit.getHeight());
		assertEquals(Color.WHITE, fit.getPixel(50, 10));
		assertEquals(Color.BLACK, fit.getPixel(50, 50));
		assertEquals(Color.WHITE, fit.getPixel(50, 90));

		// With the second flag set, the result is the scaled 100 by 50 bitmap itself, with no
		// canvas.
		Bitmap aspect = AMImageUtility.scaleImage(filled(200, 100, Color.BLACK), 100, 100, true, true);
		assertEquals(100, aspect.getWidth());
		assertEquals(50, aspect.getHeight());

		// With the first flag cleared, the image is stretched to exactly 50 by 80.
		Bitmap fill = AMImageUtility.scaleImage(filled(200, 100, Color.BLACK), 50, 80, false, true);
		assertEquals(50, fill.getWidth());
		assertEquals(80, fill.getHeight());
		// A zero target dimension gives null.
		assertNull(AMImageUtility.scaleImage(filled(2, 2, Color.BLACK), 0, 10, true, true));
	}

	@Test
	public void jpegCompressionStepsQualityDownUntilTheSizeFits() {
		ByteArrayOutputStream at80 = new ByteArrayOutputStream();
		noise(64, 64).compress(Bitmap.CompressFormat.JPEG, 80, at80);
		Bitmap src = noise(64, 64);
		// step 2: quality 100 is too big, 80 fits exactly
		AMImageUtility.ImageInfo info = AMImageUtility.compressToJPEGImage(src, at80.size(), 2);
		assertEquals(8, info.mQuality);
		// The limit is the exact size of the quality-80 encoding of the same pixels, and the
		// output must equal those bytes.
		assertArrayEquals(at80.toByteArray(), info.mOutputStream.toByteArray());
		assertTrue(src.isRecycled());
		// No quality brings noise of 64 by 64 pixels under 100 bytes, so the result is null.
		assertNull(AMImageUtility.compressToJPEGImage(noise(64, 64), 100, 1));
	}

	@Test
	public void saveImageReplacesTheFile() throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img.png");
		// The file is pre-filled with 4096 bytes, so an exact byte match afterwards shows the file
		// was replaced rather than overwritten only at its start.
		Files.write(f.toPath(), new byte[4096]);
		ByteArrayOutputStream png = AMImageUtility.compressImage(filled(8, 8, Color.BLUE), 5, false);
		byte[] data = png.toByteArray();
		// The path is accepted with surrounding spaces, while a path of only spaces gives
		// eImgErrArgsInvalid.
		assertEquals(AMImageUtility.eImgSuccess, AMImageUtility.saveImage(" " + f.getPath() + " ", png));
		assertArrayEquals(data, Files.readAllBytes(f.toPath()));
		assertEquals(AMImageUtility.eImgErrArgsInvalid, AMImageUtility.saveImage("  ", png));
	}
}
