/*
 * Tests CameraView on Robolectric's camera shadow: opening the camera on the requested side when
 * the surface is created, preview sizing, the focus-then-frame capture that writes a PNG, and
 * release on surface destruction. Because the host has no JPEG encoder for YUV frames, the
 * JpegEncoder shadow converts NV21 to RGB and compresses it, so the capture path runs with real
 * pixels. Camera descriptions must be added before the view opens the camera.
 */
package com.jaltatra.mobile.amp.wnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Environment;

import com.jaltatra.mobile.amp.runtime.ContainerView;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraViewTest.JpegEncoder.class)
public class CameraViewTest {
	/**
	 * Plays the device's JPEG encoder for camera frames, which the host lacks: the NV21 frame is
	 * turned into pixels (BT.601) and compressed.
	 */
	@Implements(YuvImage.class)
	public static class JpegEncoder {
		/**
		 * The YuvImage being compressed; its width, height and NV21 bytes feed the conversion.
		 */
		@RealObject
		private YuvImage image;

		/**
		 * Limits a colour channel to 0..255; the cast drops the fraction, so 238.02 becomes 238.
		 */
		private static int clamp(double c) {
			return (int) Math.max(0, Math.min(255, c));
		}

		@Implementation
		protected boolean compressToJpeg(Rect rect, int quality, OutputStream out) {
			// NV21 holds w*h luma bytes followed by w*h/2 bytes of interleaved V and U, one pair
			// for each 2×2 block of pixels.
			int w = image.getWidth(), h = image.getHeight();
			byte[] yuv = image.getYuvData();
			int[] argb = new int[w * h];
			for (int y = 0; y < h; y++)
				for (int x = 0; x < w; x++) {
					// The chroma index takes the row pair y / 2 and the even column x & ~1; for x
					// = 5, y = 3 it is w*h + w + 4, shared with pixels 4..5 of rows 2..3.
					int l = yuv[y * w + x] & 0xff, uv = w * h + y / 2 * w + (x & ~1);
					// V comes first in each pair and U second, both centred by subtracting 128.
					int v = (yuv[uv] & 0xff) - 128, u = (yuv[uv + 1] & 0xff) - 128;
					// Worked with the test's frame (Y 81, V 240, U 90): v = 112 and u = -38 give R
					// 238, G 14, B 13, a strong red.
					argb[y * w + x] = Color.rgb(clamp(l + 1.402 * v), clamp(l - 0.344 * u - 0.714 * v), clamp(l + 1.772 * u));
				}
			Bitmap pixels = Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
			// Only the requested rectangle is cut out and compressed, at the requested quality.
			return Bitmap.createBitmap(pixels, rect.left, rect.top, rect.width(), rect.height()).compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
	}

	/**
	 * Registers a camera with the shadow under the given id, facing side and sensor orientation;
	 * the view picks among these when it opens.
	 */
	private static void addCamera(int id, int facing, int orientation) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		info.orientation = orientation;
		ShadowCamera.addCameraInfo(id, info);
	}

	@Test
	public void surfaceCreatedOpensThePreviewAndCaptureSavesOneFrameAsPng() throws Exception {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		// With true the view asks for the front camera, which is id 1 here.
		CameraView view = new CameraView(act, true);
		view.setLayoutParams(new ContainerView.LayoutParams(0, 0, 0, 0));
		view.surfaceCreated(view.getHolder());
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		Camera cam = ReflectionHelpers.getField(view, "hCamera");
		ShadowCamera sc = shadowOf(cam);
		assertSame(view.getHolder(), sc.getPreviewDisplay());
		// front camera, sensor at 270, display upright: mirrored, so the preview turns 90
		assertEquals(90, sc.getDisplayOrientation());

		view.surfaceChanged(view.getHolder(), 0, 720, 1280); // the camera has no 1280x720 preview
		// No preview matches the 720×1280 surface, so the view falls back to one of the sizes the
		// camera supports.
		assertTrue(cam.getParameters().getSupportedPreviewSizes().contains(cam.getParameters().getPreviewSize()));
		view.surfaceChanged(view.getHolder(), 0, 480, 640);
		assertTrue(sc.isPreviewing());
		Camera.Size pic = cam.getParameters().getPictureSize();
		assertEquals(480, view.getLayoutParams().width);
		// The layout width becomes the surface width, and the height keeps the picture's aspect
		// ratio: pic.width * 480 / pic.height.
		assertEquals(pic.width * 480 / pic.height, view.getLayoutParams().height);

		// a red frame as the camera gives it: NV21 at the preview size
		Camera.Size preview = cam.getParameters().getPreviewSize();
		// The frame is built at the preview size, as the camera delivers it.
		int pixels = preview.width * preview.height;
		// NV21 needs 1.5 bytes per pixel: the luma plane plus half as many chroma bytes.
		byte[] frame = new byte[pixels * 3 / 2];
		// Uniform luma of 81 over the whole image.
		Arrays.fill(frame, 0, pixels, (byte) 81);
		// Every chroma pair is V 240, U 90; with luma 81 this is the red traced in JpegEncoder.
		for (int i = pixels; i < frame.length; i += 2) {
			frame[i] = (byte) 240;
			frame[i + 1] = (byte) 90;
		}
		File out = new File(Environment.getExternalStorageDirectory(), "jaltatra/test.png");

		view.capturePicture();
		sc.invokeAutoFocusCallback(false, cam);
		sc.invokePreviewCallback(frame);
		// A failed focus discards the capture, so the following frame writes no file.
		assertFalse(out.exists());
		view.capturePicture();
		// A successful focus lets the next preview frame be saved to jaltatra/test.png.
		sc.invokeAutoFocusCallback(true, cam);
		sc.invokePreviewCallback(frame);
		byte[] bytes = Files.readAllBytes(out.toPath());
		Bitmap saved = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		// The saved image has the preview's width, so the full frame is kept.
		assertEquals(preview.width, saved.getWidth());
		int pixel = saved.getPixel(preview.width / 2, preview.height / 2);
		// The thresholds allow for JPEG loss around the ideal 238, 14, 13.
		assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 50 && Color.blue(pixel) < 50);

		view.surfaceDestroyed(view.getHolder());
		// Destroying the surface releases the camera.
		assertTrue(sc.isReleased());
	}

	@Test
	public void noCameraOnTheRequestedSideShowsNothing() {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
		CameraView view = new CameraView(Robolectric.buildActivity(Activity.class).setup().get(), true);
		// The front camera is asked for but only a back camera exists; the later calls must cope
		// with no camera being open.
		view.surfaceCreated(view.getHolder());
		view.surfaceChanged(view.getHolder(), 0, 480, 640);
		view.capturePicture();
		view.surfaceDestroyed(view.getHolder());
		// No camera was opened at any step, so the field stays null.
		assertEquals(null, ReflectionHelpers.getField(view, "hCamera"));
	}
}
