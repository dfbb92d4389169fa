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
import android.hardware.Camera;
import android.os.Environment;

import com.jaltatra.mobile.amp.runtime.ContainerView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class CameraViewTest {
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
		CameraView view = new CameraView(act, true);
		view.setLayoutParams(new ContainerView.LayoutParams(0, 0, 0, 0));
		view.surfaceCreated(view.getHolder());
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		Camera cam = ReflectionHelpers.getField(view, "hCamera");
		ShadowCamera sc = shadowOf(cam);
		assertSame(view.getHolder(), sc.getPreviewDisplay());
		// front camera, sensor at 270, display upright: mirrored, so the preview turns 90
		assertEquals(90, sc.getDisplayOrientation());

		view.surfaceChanged(view.getHolder(), 0, 480, 640);
		assertTrue(sc.isPreviewing());
		Camera.Size pic = cam.getParameters().getPictureSize();
		assertEquals(480, view.getLayoutParams().width);
		assertEquals(pic.width * 480 / pic.height, view.getLayoutParams().height);

		Bitmap frame = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
		frame.eraseColor(Color.GREEN);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		frame.compress(Bitmap.CompressFormat.PNG, 100, png);
		File dir = new File(Environment.getExternalStorageDirectory(), "jaltatra");
		dir.mkdirs();
		File out = new File(dir, "test.png");

		view.capturePicture();
		sc.invokeAutoFocusCallback(false, cam);
		sc.invokePreviewCallback(png.toByteArray());
		assertFalse(out.exists());
		view.capturePicture();
		sc.invokeAutoFocusCallback(true, cam);
		sc.invokePreviewCallback(png.toByteArray());
		byte[] bytes = Files.readAllBytes(out.toPath());
		Bitmap saved = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		assertEquals(6, saved.getWidth());
		assertEquals(Color.GREEN, saved.getPixel(3, 2));

		view.surfaceDestroyed(view.getHolder());
		assertTrue(sc.isReleased());
	}
}
