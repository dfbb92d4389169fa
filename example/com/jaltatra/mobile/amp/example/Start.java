package com.jaltatra.mobile.amp.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltatra.mobile.amp.JaltatraActivity;
import com.jaltatra.mobile.amp.test.TestCatogaryActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program under Robolectric, which plays the Android host: it brings an activity up,
 * lets the main looper run, and prints what is on the screen (the view tree, and a PNG of it under target/).
 * Run: mvn -q test -Dtest='Start#jaltatraActivity' (or 'Start#testCases').
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void jaltatraActivity() throws Exception {
		// setup() runs create, start and resume, so onCreate has already started the app thread
		// here.
		Activity activity = Robolectric.buildActivity(JaltatraActivity.class).setup().get();
		// the app thread creates the desktop window through the UI thread, then reports the app loaded
		for (int i = 0; i < 100 && JaltatraActivity.mThreadId == 0; i++) {
			// The wait gives up after 100 rounds of 50 ms, about 5 s, and the screen is shown
			// either way.
			Thread.sleep(50);
			// The app thread posts its window work to the main looper; without idling, that work
			// never runs and mThreadId stays 0.
			shadowOf(Looper.getMainLooper()).idle();
		}
		Thread.sleep(200);
		show(activity, "jaltatra-activity.png");
	}

	@Test
	public void testCases() throws Exception {
		show(Robolectric.buildActivity(TestCatogaryActivity.class).setup().get(), "test-case-categories.png");
	}

	private static void show(Activity activity, String png) throws Exception {
		// Runs pending main-looper work so layout is done before the tree is printed and drawn.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		print(root, "");
		// createBitmap throws on a width or height of 0, so the decor view must have been laid
		// out.
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		// FileOutputStream does not create the target directory; it must already exist.
		File out = new File("target", png);
		try (FileOutputStream os = new FileOutputStream(out)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		System.out.println("screen: " + out.getAbsolutePath());
	}

	private static void print(View v, String indent) {
		String id = v.getId() == View.NO_ID ? "" : " id=" + v.getId();
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		System.out.println(indent + v.getClass().getName() + id + " [" + v.getLeft() + "," + v.getTop() + " "
				+ v.getWidth() + "x" + v.getHeight() + "]" + text);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++)
				print(g.getChildAt(i), indent + "  ");
		}
	}
}
