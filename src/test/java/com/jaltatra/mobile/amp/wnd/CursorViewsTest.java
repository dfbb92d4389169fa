/*
 * Tests two cursor views at xhdpi (density 2): AMCursorView, which attaches to a desktop container
 * and shows a drag bitmap scaled by density, and AMWaitCursorView, a dialog with a dimmed
 * background image and a spinning image. Drawing runs in native graphics mode so pixel values can
 * be checked. setUp registers the activity as the main activity, which both views use.
 */
package com.jaltatra.mobile.amp.wnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jaltatra.mobile.amp.runtime.ContainerView;
import com.jaltatra.mobile.amp.runtime.MobServiceApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xhdpi")
@RunWith(RobolectricTestRunner.class)
public class CursorViewsTest {
	private Activity act;

	@Before
	public void setUp() {
		act = Robolectric.buildActivity(Activity.class).setup().get();
		// Both views get their context and resources through the main activity registered here.
		MobServiceApp.Instance().setMainActivity(act);
	}

	@Test
	public void cursorViewIsSizedByTheAssetAndShowsTheDragImage() {
		// the density is read once per process; this test's display is xhdpi
		ReflectionHelpers.setStaticField(AMCursorView.class, "m_fDensity", 0f);
		// The desktop already has a child, so the cursor's place on top of the stack is tested,
		// not just its being the only child.
		ContainerView desktop = new ContainerView(act);
		desktop.addView(new View(act));
		AMCursorView cursor = new AMCursorView(act);
		// Init attaches the cursor to the desktop and sizes it from its built-in asset.
		cursor.SetInit(true, desktop);
		assertTrue(cursor.IsInit());
		assertSame(desktop, cursor.getParent());
		assertEquals(96, cursor.getLayoutParams().width);  // 48 px asset at density 2
		assertEquals(96, cursor.getLayoutParams().height);

		Bitmap drag = Bitmap.createBitmap(10, 5, Bitmap.Config.ARGB_8888);
		drag.eraseColor(Color.RED);
		// The drag bitmap replaces the asset, and its size is scaled by the display density.
		cursor.SetBitmap(drag);
		cursor.ShowView(true);
		assertEquals(View.VISIBLE, cursor.getVisibility());
		// Showing moves the cursor to the last, topmost child, so it draws over the desktop's
		// other views.
		assertSame(cursor, desktop.getChildAt(desktop.getChildCount() - 1));
		// 10×5 at density 2 gives 20×10.
		assertEquals(20, cursor.getLayoutParams().width);
		assertEquals(10, cursor.getLayoutParams().height);

		// The view is laid out larger than its image to test where the image lands.
		cursor.layout(0, 0, 40, 30);
		Bitmap screen = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		cursor.draw(new Canvas(screen));
		// The image is drawn centred: the middle of the 40×30 area is red.
		assertEquals(Color.RED, screen.getPixel(20, 15));  // centred
		// Outside the image the pixel is fully transparent.
		assertEquals(0, screen.getPixel(2, 2));
		cursor.ShowView(false);
		assertEquals(View.INVISIBLE, cursor.getVisibility());
	}

	@Test
	public void waitCursorShowsBackgroundAndSpinningImage() {
		AMWaitCursorView wait = new AMWaitCursorView(act);
		wait.show();
		// show posts the dialog's setup to the main looper, which must run before the views exist.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup content = wait.findViewById(android.R.id.content);
		RelativeLayout layout = (RelativeLayout) content.getChildAt(0);
		ImageView bk = (ImageView) layout.getChildAt(0);
		ImageView spin = (ImageView) layout.getChildAt(1);
		// The background asset is 48 px wide.
		assertEquals(48, ((BitmapDrawable) bk.getDrawable()).getBitmap().getWidth());
		// Alpha 100 of 255 leaves the background partly see-through.
		assertEquals(100, bk.getImageAlpha());
		// The 48 px asset is shown at 96 px, scaled by density 2.
		assertEquals(96, bk.getLayoutParams().width);
		assertNotNull(((BitmapDrawable) spin.getDrawable()).getBitmap());
		assertNotNull(spin.getAnimation());
		// The dialog does not dim what lies behind it.
		assertEquals(0f, wait.getWindow().getAttributes().dimAmount, 0f);
	}
}
