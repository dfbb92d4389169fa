/*
 * Robolectric tests with native graphics that play the engine's part against GDI. act writes
 * arguments into the shared MemoryBlock and dispatches a GDI action number, out rewinds the block
 * to read what the action wrote back, and engine calls GDI's own methods by reflection as JNI
 * would. setUp builds a bare activity and an AppRuntimeService, binds them to a GDI made through
 * its private constructor, and fetches the block they share. Handles such as DC1, BMP1, RGN and
 * IMG are values the tests pick and pass to the actions; results are read as pixels through action
 * 39 or straight from a DC's bitmap.
 */
package com.jaltatra.mobile.amp.gdi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.jaltatra.mobile.amp.engine.ShadowGDI;
import com.jaltatra.mobile.amp.runtime.AppRuntimeService;
import com.jaltatra.mobile.amp.runtime.ContainerView;
import com.jaltatra.mobile.amp.runtime.MemoryBlock;
import com.jaltatra.mobile.amp.runtime.MobServiceApp;
import com.jaltatra.mobile.amp.wnd.AMWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Drives the GDI actions the engine dispatches (AppRuntimeService.ActionDispatch(1, n) with the
 * arguments in the GDI MemoryBlock) and reads the pixels back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GdiActionProviderTest {
	/**
	 * Opaque ARGB colours: white, black, red, green and blue.
	 */
	static final int W = 0xffffffff, K = 0xff000000, R = 0xffff0000, G = 0xff00ff00, B = 0xff0000ff;
	static final int DC1 = 0x10000000, DC2 = 0x10000001, BMP1 = 0x20000000, BMP2 = 0x20000001;
	static final int FONT = 0x40000000, RGN = 0x60000000, IMG = 0x90000000;
	Activity activity;
	AppRuntimeService ars;
	GDI gdi;
	MemoryBlock mb;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		MobServiceApp.Instance().setMainActivity(activity);
		ars = new AppRuntimeService();
		ars.Init(activity);
		Constructor<GDI> c = GDI.class.getDeclaredConstructor(long.class);
		c.setAccessible(true);
		gdi = c.newInstance(0L);
		// Binds with all four densities at 1; windowDcIsPaintedByItsView binds again with 2.
		engine("BindRunTimeService", ars, 1f, 1f, 1f, 1f);
		mb = (MemoryBlock) ars.GetGDIMemoryBlockObject();
	}

	/** Calls a GDI method the way the engine does through JNI. */
	Object engine(String name, Object... a) throws Exception {
		for (Method m : GDI.class.getDeclaredMethods()) {
			// Matched by name and argument count only, so of two overloads with the same count,
			// whichever getDeclaredMethods lists first is called.
			if (m.getName().equals(name) && m.getParameterTypes().length == a.length) {
				m.setAccessible(true);
				return m.invoke(gdi, a);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** Writes the arguments into the GDI MemoryBlock in order and dispatches GDI action n. */
	int act(int n, Object... a) {
		mb.Reset();
		int slot = 0;
		for (Object o : a) {
			// The Java type of each argument picks its writer: 10 is written as an int and 10f as
			// a float, so literals must match what the action reads. Any other object, strings and
			// ars included, goes to JavaPutString in the next string slot, counted apart from the
			// numbers.
			if (o instanceof Integer) mb.putInt((Integer) o);
			else if (o instanceof Float) mb.putFloat((Float) o);
			else if (o instanceof Long) mb.putLong((Long) o);
			else if (o instanceof float[]) for (float f : (float[]) o) mb.putFloat(f);
			else mb.JavaPutString(slot++, o);
		}
		return ars.ActionDispatch(1, n);
	}

	MemoryBlock out() {
		mb.Reset();
		return mb;
	}

	void memDc(int hDc, int hBmp, int w, int h) {
		act(5, hDc, hBmp, w, h);
		// The dispatch result times the int written back is 1 only when both are 1 or both are -1.
		assertEquals(1, act(1, 0, hDc, hBmp, 0, -1, 0, 0) * out().getInt());
		// Every test bitmap starts white, so untouched pixels read W.
		act(56, hDc, W);
	}

	int px(int hBmp, int x, int y) {
		act(39, hBmp, x, y);
		// A point outside the bitmap reads -1, as
		// blitsWithoutAScaledSourceAndPixelsOutsideTheBitmap checks.
		return out().getInt();
	}

	Bitmap bmp(int hDc) {
		// Null while the bitmap is swapped out.
		return ((DC) gdi.getObject(hDc)).mBmp.getBitmapDirect();
	}

	/** Bounds of the pixels that are not white. */
	Rect ink(int hDc) {
		Bitmap b = bmp(hDc);
		// Starts empty, so the first union takes that pixel's bounds; with no ink the rect stays
		// (MAX, MAX, -1, -1).
		Rect r = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, -1, -1);
		for (int y = 0; y < b.getHeight(); ++y)
			for (int x = 0; x < b.getWidth(); ++x)
				if (b.getPixel(x, y) != W) r.union(x, y, x + 1, y + 1);
		return r;
	}

	int count(int hDc, int color) {
		Bitmap b = bmp(hDc);
		int n = 0;
		for (int y = 0; y < b.getHeight(); ++y)
			for (int x = 0; x < b.getWidth(); ++x)
				if (b.getPixel(x, y) == color) ++n;
		return n;
	}

	int region(int hRgn, int x, int y) {
		act(23, hRgn, x, y);
		return out().getInt();
	}

	@Test
	public void shapesUseTheDcPenAndBrush() {
		memDc(DC1, BMP1, 100, 100);
		act(10, DC1, R, 0, 0);
		act(11, DC1, B, 0, 1f);
		// The rectangle 10..30 covers pixels 10 to 29: its blue border sits at x = 10 and 29, and
		// x = 30 stays white.
		act(26, DC1, 10f, 10f, 30f, 30f);
		assertEquals(R, px(BMP1, 20, 20));
		assertEquals(B, px(BMP1, 10, 20));
		assertEquals(B, px(BMP1, 29, 20));
		assertEquals(W, px(BMP1, 30, 20));
		act(34, DC1, 40f, 10f, 60f, 30f);
		assertEquals(R, px(BMP1, 50, 20));
		// (41, 11) lies inside the ellipse's box but outside its curve.
		assertEquals(W, px(BMP1, 41, 11));
		act(31, DC1, 70f, 10f, 90f, 30f, 6f, 6f);
		assertEquals(R, px(BMP1, 80, 20));
		assertEquals(W, px(BMP1, 70, 10));
		// a pentagram: ALTERNATE leaves its centre empty, WINDING fills it
		float[] star = {50, 45, 64.7f, 90.2f, 26.2f, 62.3f, 73.8f, 62.3f, 35.3f, 90.2f};
		act(37, DC1, 5, star);
		assertEquals(W, px(BMP1, 50, 70));
		assertEquals(R, px(BMP1, 50, 55));
		// Only the last argument differs from the fill rule used before; the star's centre at (50,
		// 70) now fills red.
		act(13, DC1, W, K, 2, 0, 2);
		act(37, DC1, 5, star);
		assertEquals(R, px(BMP1, 50, 70));
		// pie from the right radial counter-clockwise to the top one
		act(33, DC1, 10f, 40f, 40f, 70f, 40f, 55f, 25f, 40f, 1);
		assertEquals(R, px(BMP1, 31, 49));
		assertEquals(W, px(BMP1, 18, 62));
		// lines with a 2 wide pen cover whole pixel rows
		act(11, DC1, B, 0, 2f);
		act(36, DC1, 5f, 95f);
		act(35, DC1, 95f, 95f);
		// A 2 wide pen along y = 95 fills rows 94 and 95; row 97 stays white.
		assertEquals(B, px(BMP1, 50, 94));
		assertEquals(B, px(BMP1, 50, 95));
		assertEquals(W, px(BMP1, 50, 97));
		act(38, DC1, 3, new float[] {80, 40, 95, 40, 95, 60}, 0, 0f);
		assertEquals(B, px(BMP1, 85, 40));
		assertEquals(B, px(BMP1, 95, 50));
		// AngleArc leaves the current position at the arc's end: (85,67) for 0..90 degrees
		act(36, DC1, 93f, 75f);
		act(32, DC1, 85f, 75f, 8f, 0f, 90f);
		assertNotEquals(W, px(BMP1, 90, 69));
		assertEquals(W, px(BMP1, 80, 80));
		// Had the position not been left at (85, 67), this line would miss (85, 63).
		act(35, DC1, 85f, 60f);
		assertEquals(B, px(BMP1, 85, 63));
		// a DC for another bitmap draws there only
		act(5, DC1, BMP2, 10, 10);
		// DC1 now draws into BMP2, so the green fill leaves BMP1's red rectangle as it was.
		act(9, DC1, BMP2);
		act(56, DC1, G);
		assertEquals(G, px(BMP2, 5, 5));
		assertEquals(R, px(BMP1, 20, 20));
	}

	@Test
	public void brushAndPenStylesAndBackgroundMode() {
		memDc(DC1, BMP1, 60, 60);
		// hatched brushes: 8 x 8 tiles, background in the bk colour when OPAQUE, none when TRANSPARENT
		act(13, DC1, G, K, 2, 0, 1);
		// Style 2 with hatch 0 over 16 rows: rows 3 and 11, row 3 of each 8 high tile, are red,
		// and row 4 shows the green background.
		act(27, DC1, 0f, 0f, 16f, 16f, R, 2, 0);
		assertEquals(R, px(BMP1, 5, 3));
		assertEquals(R, px(BMP1, 5, 11));
		assertEquals(G, px(BMP1, 5, 4));
		act(13, DC1, G, K, 1, 0, 1);
		// Hatch 1 in bk mode 1: column 27 is red and column 28 keeps the bitmap's white.
		act(27, DC1, 20f, 0f, 36f, 16f, R, 2, 1);
		assertEquals(R, px(BMP1, 27, 5));
		assertEquals(W, px(BMP1, 28, 5));
		act(27, DC1, 40f, 0f, 56f, 16f, R, 2, 2);
		assertEquals(R, px(BMP1, 45, 5));
		assertEquals(W, px(BMP1, 46, 5));
		// null brush and null pen draw nothing
		act(10, DC1, R, 1, 0);
		act(11, DC1, B, 5, 1f);
		act(26, DC1, 0f, 20f, 20f, 40f);
		assertEquals(W, px(BMP1, 10, 30));
		assertEquals(W, px(BMP1, 0, 30));
		// With a solid pen back, only the border at x = 0 appears; the null brush still leaves the
		// inside white.
		act(11, DC1, B, 0, 1f);
		act(26, DC1, 0f, 20f, 20f, 40f);
		assertEquals(B, px(BMP1, 0, 30));
		assertEquals(W, px(BMP1, 10, 30));
		// PS_DASH: 18 on, 6 off
		act(11, DC1, B, 1, 2f);
		act(36, DC1, 0f, 50f);
		act(35, DC1, 60f, 50f);
		// Dashes from x = 0: on 0..18, off 18..24, on 24..42, so x = 5 and 30 are blue and x = 21
		// is white.
		assertEquals(B, px(BMP1, 5, 50));
		assertEquals(W, px(BMP1, 21, 50));
		assertEquals(B, px(BMP1, 30, 50));
	}

	@Test
	public void regionsCombineOffsetAndClip() {
		// Rect regions take int coordinates, the ellipse, round rect and polygon regions floats;
		// RGN + 4 starts empty to serve as the combine target.
		act(17, RGN, 0, 0, 20, 20);
		act(15, RGN + 1, 10f, 10f, 30f, 30f);
		act(18, RGN + 2, 40f, 0f, 60f, 20f, 8f, 8f);
		act(16, RGN + 3, 3, new float[] {0, 40, 20, 40, 0, 60}, 1);
		act(17, RGN + 4, 0, 0, 0, 0);
		assertEquals(1, region(RGN, 5, 5));
		assertEquals(0, region(RGN, 25, 5));
		assertEquals(1, region(RGN + 1, 20, 20));
		assertEquals(0, region(RGN + 1, 11, 11));
		assertEquals(1, region(RGN + 2, 50, 10));
		assertEquals(0, region(RGN + 2, 40, 0));
		assertEquals(1, region(RGN + 3, 3, 45));
		// The triangle's slanted side is x + y = 60, so (3, 45) is inside and (15, 55), with sum
		// 70, is outside.
		assertEquals(0, region(RGN + 3, 15, 55));
		int d = RGN + 4;
		// The square 0..20 and the circle in 10..30 overlap around (15, 15); (5, 5) is only in the
		// square.
		assertEquals(RegionEx.COMPLEXREGION, act(19, d, RGN, RGN + 1, RegionEx.RGN_AND));
		assertEquals(1, region(d, 15, 15));
		assertEquals(0, region(d, 5, 5));
		act(19, d, RGN, RGN + 1, RegionEx.RGN_OR);
		// The & of two lookups is 1 only when both points are inside.
		assertEquals(1, region(d, 5, 5) & region(d, 25, 25));
		act(19, d, RGN, RGN + 1, RegionEx.RGN_XOR);
		assertEquals(0, region(d, 15, 15));
		assertEquals(1, region(d, 5, 5) & region(d, 25, 25));
		act(19, d, RGN, RGN + 1, RegionEx.RGN_DIFF);
		assertEquals(0, region(d, 15, 15) | region(d, 25, 25));
		assertEquals(1, region(d, 5, 5));
		// RGN_COPY reads only the first source, so the second handle is 0.
		act(19, d, RGN + 1, 0, RegionEx.RGN_COPY);
		assertEquals(1, region(d, 25, 25));
		assertEquals(0, region(d, 5, 5));
		// the destination may be a source as well
		act(15, RGN + 5, 10f, 10f, 30f, 30f);
		act(19, RGN + 5, RGN + 5, RGN, RegionEx.RGN_OR);
		assertEquals(1, region(RGN + 5, 25, 25) & region(RGN + 5, 5, 5));
		// Moved 100 to the right, the square now spans 100..120.
		act(22, RGN, 100, 0);
		assertEquals(1, region(RGN, 105, 5));
		assertEquals(0, region(RGN, 5, 5));
		act(21, RGN);
		MemoryBlock o = out();
		// The bounds after the offset, followed by an int 2.
		assertEquals("100.0 0.0 120.0 20.0 2", o.getFloat() + " " + o.getFloat() + " " + o.getFloat() + " " + o.getFloat() + " " + o.getInt());
		act(24, RGN, 101, 1, 110, 10);
		assertEquals(1, out().getInt());
		// Reaching x = 95, left of the square, gives 0 although the rect overlaps it.
		act(24, RGN, 95, 1, 110, 10);
		assertEquals(0, out().getInt());
		// a DC clipped to a region draws inside it only
		memDc(DC1, BMP1, 40, 40);
		act(17, RGN + 6, 10, 10, 20, 20);
		act(12, DC1, RGN + 6);
		act(56, DC1, R);
		assertEquals(R, px(BMP1, 15, 15));
		assertEquals(W, px(BMP1, 5, 5));
		act(25, DC1, 15, 15);
		assertEquals(1, out().getInt());
		act(25, DC1, 5, 5);
		assertEquals(0, out().getInt());
		// Region 0 removes the clip, so the green fill covers (5, 5) again.
		act(12, DC1, 0);
		act(56, DC1, G);
		assertEquals(G, px(BMP1, 5, 5));
	}

	@Test
	public void textOutAlignsEscapesAndMeasures() {
		memDc(DC1, BMP1, 200, 100);
		act(6, FONT, 0, 0, "sans-serif");
		// Action 8 puts FONT on DC1 at height 20 with escapement 0 and returns 1.
		assertEquals(1, act(8, DC1, FONT, 0, 0, 20f, 0));
		act(13, DC1, G, K, 1, 0, 1);
		act(44, DC1, 10f, 10f, "Hello");
		Rect r = ink(DC1);
		// The bounds allow a few pixels around (10, 10), the text's top left with alignment 0, and
		// require the word to run past x = 40 and stay above y = 30.
		assertTrue(r.toString(), r.left >= 10 && r.left < 14 && r.top >= 9 && r.top < 13 && r.right > 40 && r.bottom < 30);
		int width = r.width();
		act(56, DC1, W);
		act(13, DC1, G, K, 1, GDI.TA_RIGHT, 1);
		act(44, DC1, 190f, 10f, "Hello");
		r = ink(DC1);
		// TA_RIGHT puts the text's end at x = 190; its width must match the first run within one
		// pixel.
		assertTrue(r.toString(), r.right <= 191 && r.right > 185 && Math.abs(r.width() - width) <= 1);
		act(56, DC1, W);
		act(13, DC1, G, K, 1, GDI.TA_CENTER, 1);
		act(44, DC1, 100f, 10f, "Hello");
		r = ink(DC1);
		assertTrue(r.toString(), Math.abs(r.centerX() - 100) <= 2);
		// OPAQUE fills the text's bounds with the background colour
		assertEquals(0, count(DC1, G));
		act(13, DC1, G, K, 2, 0, 1);
		act(44, DC1, 10f, 10f, "Hello");
		// bk mode 2 fills the text's bounds green.
		assertTrue(count(DC1, G) > 100);
		// escapement 900 turns the text to run upwards from its start
		act(56, DC1, W);
		act(13, DC1, G, K, 1, GDI.TA_BASELINE, 1);
		act(8, DC1, FONT, 0, 0, 20f, 900);
		act(44, DC1, 50f, 90f, "Hello");
		r = ink(DC1);
		// Turned 90 degrees counter-clockwise about (50, 90), the run's length becomes its height,
		// the start stays at the bottom and the glyphs lie left of x = 50.
		assertTrue(r.toString(), Math.abs(r.height() - width) <= 1 && r.bottom <= 91 && r.right <= 51 && r.left > 30);
		// metrics and extent of the DC's font
		act(41, DC1);
		MemoryBlock o = out();
		float height = o.getFloat();
		assertTrue("" + height, height > 20 && height < 30);
		act(42, DC1, "Hello");
		long ext = out().getLong();
		// The extent packs the width into the high 32 bits and the height, 20, into the low ones.
		assertEquals(width, ext >> 32, 2);
		assertEquals(20, ext & 0xffffffffL);
		act(6, FONT + 1, 1, 1, "serif");
		act(8, DC1, FONT + 1, 1, 0, 20f, 0);
		act(41, DC1);
		o = out();
		// Skips 15 floats; the next three read 1, 1 and 0 for the serif font, made and put on the
		// DC with 1 arguments where the sans-serif font had 0.
		for (int i = 0; i < 15; ++i) o.getFloat();
		assertEquals("1.0 1.0 0.0", o.getFloat() + " " + o.getFloat() + " " + o.getFloat());
	}

	float[] calc(String s, float right, int format) {
		// The format follows the rect 0, 0, right, 0.
		act(60, DC1, s, 0f, 0f, right, 0f, format);
		MemoryBlock o = out();
		// Five floats: the rect as left, top, right, bottom, then the height; the engine's
		// DrawText below returns the same height and writes the same right.
		return new float[] {o.getFloat(), o.getFloat(), o.getFloat(), o.getFloat(), o.getFloat()};
	}

	@Test
	public void drawTextCalculatesAndClips() throws Exception {
		memDc(DC1, BMP1, 200, 100);
		act(6, FONT, 0, 0, "sans-serif");
		act(8, DC1, FONT, 0, 0, 20f, 0);
		final int CALC = 0x400, SINGLE = 0x20, WORDBREAK = 0x10, ELLIPSIS = 0x8000, NOCLIP = 0x100;
		// On one line the rect is 20 high and over 80 wide.
		float[] one = calc("aaa bbb ccc ddd", 1000f, CALC | SINGLE);
		assertEquals(20f, one[4], 0);
		assertEquals(20f, one[3], 0);
		assertTrue(one[2] > 80);
		// Half that width forces word breaks: more than two lines of height and a narrower rect.
		float[] lines = calc("aaa bbb ccc ddd", one[2] / 2, CALC | WORDBREAK);
		assertTrue(lines[4] > 40 && lines[2] < one[2]);
		// The ellipsis cuts the single line to fit half the width, with one pixel spare.
		float[] cut = calc("aaa bbb ccc ddd", one[2] / 2, CALC | SINGLE | ELLIPSIS);
		assertTrue(cut[2] <= one[2] / 2 + 1 && cut[2] > one[2] / 4);
		// drawing keeps to the rect unless DT_NOCLIP
		act(13, DC1, W, K, 1, 0, 1);
		act(43, DC1, "aaa bbb ccc ddd", 10f, 10f, 50f, 40f, SINGLE);
		Rect r = ink(DC1);
		// A single line in a 40 wide rect: the ink is cut at x = 50.
		assertTrue(r.toString(), r.left >= 10 && r.right <= 50 && r.right > 45 && r.top >= 10 && r.bottom <= 40);
		act(43, DC1, "aaa bbb ccc ddd", 10f, 50f, 50f, 80f, SINGLE | NOCLIP);
		// With NOCLIP the same line runs past x = 80.
		assertTrue(ink(DC1).right > 80);
		act(56, DC1, W);
		act(43, DC1, "aaa bbb ccc ddd", 10f, 10f, 10 + one[2] / 2, 90f, WORDBREAK);
		r = ink(DC1);
		assertTrue(r.toString(), r.height() > 30 && r.right <= 10 + one[2] / 2);
		// the engine's own DrawText writes the calculated rect back
		float[] rect = {0, 0, 1000, 0};
		// The rect array is written in place.
		assertEquals(20f, (Float) engine("DrawText", DC1, "aaa bbb ccc ddd", rect, CALC | SINGLE), 0);
		assertEquals(one[2], rect[2], 0);
	}

	@Test
	public void editControlTextBreaksEveryCharInARectNarrowerThanOne() {
		memDc(DC1, BMP1, 100, 100);
		act(6, FONT, 0, 0, "sans-serif");
		act(8, DC1, FONT, 0, 0, 20f, 0);
		final int flags = 0x400 | 0x10 | 0x2000; // CALCRECT, WORDBREAK, EDITCONTROL
		// In a rect 1 wide each char breaks onto its own line, so "bb" is as high as "b\nb" in a
		// wide one.
		assertEquals(calc("b\nb", 1000f, flags)[4], calc("bb", 1f, flags)[4], 0);
	}

	@Test
	public void regionCopiesAndClipsACanvas() throws Exception {
		RegionEx a = new RegionEx(), d = new RegionEx();
		a.createElliptic(0, 0, 20, 20);
		d.createRect(30, 30, 40, 40);
		// The copy replaces d's rect with a's ellipse.
		assertEquals(RegionEx.COMPLEXREGION, d.op(a, d, RegionEx.RGN_COPY));
		assertTrue(d.contains(10, 10) && !d.contains(35, 35));
		Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		// a device checks clip ops against the app's targetSdkVersion; Robolectric leaves it 0
		Field v = Canvas.class.getDeclaredField("sCompatibilityVersion");
		v.setAccessible(true);
		v.setInt(null, activity.getApplicationInfo().targetSdkVersion);
		try {
			d.clipCanvas(c);
		} finally {
			// Restored in finally so other tests keep Robolectric's 0.
			v.setInt(null, 0);
		}
		c.drawColor(R);
		assertEquals(R, b.getPixel(10, 10));
		// (1, 1) is outside the circle and keeps the new bitmap's transparent 0.
		assertEquals(0, b.getPixel(1, 1));
	}

	@Test
	public void imagesLoadDrawSaveAndSwap() throws Exception {
		memDc(DC1, BMP1, 40, 40);
		act(46, IMG, "images/waitcursor.png", 1, 0);
		// The size comes back as width << 32 plus height: 48 by 48 here.
		assertEquals((48L << 32) + 48, out().getLong());
		Bitmap src = Bitmap.createBitmap(new int[] {R, R, B, B, R, R, B, B}, 4, 2, Bitmap.Config.ARGB_8888);
		File f = new File(activity.getCacheDir(), "rb.png");
		try (FileOutputStream os = new FileOutputStream(f)) {
			src.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		act(46, IMG + 1, f.getPath(), 0, 0);
		assertEquals((4L << 32) + 2, out().getLong());
		// Source size 0 by 0 takes the whole image; stretched to 40 by 20, the red left half and
		// blue right half keep their sides.
		act(49, DC1, IMG + 1, 0, 0, 0, 0, 0, 0, 40, 20, 0, 0);
		assertEquals(R, px(BMP1, 5, 10));
		assertEquals(B, px(BMP1, 35, 10));
		// With last argument 3 the 4 by 2 source repeats at its own size over 0..40 by 20..40: x
		// mod 4 of 0 or 1 is red, 2 or 3 blue, e.g. x = 5 red and x = 38 blue.
		act(49, DC1, IMG + 1, 0, 0, 4, 2, 0, 20, 40, 40, 0, 3);
		assertEquals(R, px(BMP1, 1, 21));
		assertEquals(B, px(BMP1, 2, 21));
		assertEquals(R, px(BMP1, 5, 39));
		assertEquals(B, px(BMP1, 38, 39));
		act(49, DC1, IMG + 1, 0, 0, 0, 0, 0, 0, 10, 10, GDI.EonGL_IMAGE_TYPE_GRAY, 0);
		int g = px(BMP1, 2, 2);
		// A grey pixel has equal channels and differs from the white background.
		assertTrue(Integer.toHexString(g), Color.red(g) == Color.green(g) && Color.green(g) == Color.blue(g) && g != W);
		File saved = new File(activity.getCacheDir(), "dc.png");
		// Saved to PNG and decoded back, the DC's pixels are unchanged.
		act(47, DC1, saved.getPath(), 0, 0);
		Bitmap back = BitmapFactory.decodeStream(new FileInputStream(saved));
		assertEquals(B, back.getPixel(35, 10));
		assertEquals(g, back.getPixel(2, 2));
		// swapped out to free memory, the bitmap comes back with its pixels
		gdi.swap(1 << 30);
		assertNull(bmp(DC1));
		assertEquals(B, px(BMP1, 35, 10));
		// Drawing after the swap works on the restored bitmap and keeps the older grey pixel.
		act(27, DC1, 30f, 0f, 40f, 10f, G, 0, 0);
		assertEquals(G, px(BMP1, 35, 5));
		assertEquals(g, px(BMP1, 2, 2));
	}

	@Test
	public void stretchBltRasterOperations() {
		memDc(DC1, BMP1, 40, 40);
		memDc(DC2, BMP2, 20, 20);
		act(27, DC2, 0f, 0f, 10f, 20f, R, 0, 0);
		act(27, DC2, 10f, 0f, 20f, 20f, B, 0, 0);
		// Stretched from 20 to 40 wide, the red half covers x 0..20 and the blue half 20..40.
		act(40, DC1, 0, 0, 40, 40, DC2, 0, 0, 20, 20, GDI.SRCCOPY);
		assertEquals(R, px(BMP1, 5, 20));
		assertEquals(B, px(BMP1, 35, 20));
		act(40, DC1, 0, 0, 10, 10, 0, 0, 0, 0, 0, GDI.BLACKNESS);
		assertEquals(K, px(BMP1, 5, 5));
		act(40, DC1, 0, 0, 10, 10, 0, 0, 0, 0, 0, GDI.WHITENESS);
		assertEquals(W, px(BMP1, 5, 5));
		act(10, DC1, G, 0, 0);
		act(40, DC1, 0, 0, 10, 10, 0, 0, 0, 0, 0, GDI.PATCOPY);
		assertEquals(G, px(BMP1, 5, 5));
		act(40, DC1, 0, 0, 10, 10, 0, 0, 0, 0, 0, GDI.PATINVERT);
		// PATINVERT with the green brush over green gives black.
		assertEquals(K, px(BMP1, 5, 5));
		act(40, DC1, 0, 0, 10, 10, 0, 0, 0, 0, 0, 0x00550009); // DSTINVERT
		// DSTINVERT turns that black back to white.
		assertEquals(W, px(BMP1, 5, 5));
		// SRCINVERT, stretched: white ^ red is cyan
		act(56, DC1, W);
		act(40, DC1, 0, 0, 40, 40, DC2, 0, 0, 20, 20, 0x00660046);
		assertEquals(0xff00ffff, px(BMP1, 5, 20));
		// White ^ blue is yellow.
		assertEquals(0xffffff00, px(BMP1, 35, 20));
		// MERGECOPY: brush AND source
		act(10, DC1, 0xffffff00, 0, 0);
		act(40, DC1, 0, 0, 20, 20, DC2, 0, 0, 20, 20, GDI.MERGECOPY);
		// The yellow brush AND red keeps red; AND blue leaves black, as 0xffffff00 & 0xff0000ff =
		// 0xff000000.
		assertEquals(R, px(BMP1, 5, 5));
		assertEquals(K, px(BMP1, 15, 5));
	}

	@Test
	public void blitsWithoutAScaledSourceAndPixelsOutsideTheBitmap() throws Exception {
		memDc(DC1, BMP1, 40, 40);
		memDc(DC2, BMP2, 20, 20);
		// a zero wide destination gets no scaled copy of the source
		act(40, DC1, 0, 0, 0, 20, DC2, 0, 0, 20, 20, 0x00660046);
		// The same call straight through GDI; either way the white pixel at (0, 0) stays.
		engine("StretchBlt", DC1, 0, 0, 0, 20, DC2, 0, 0, 20, 20, 0x00660046);
		assertEquals(W, px(BMP1, 0, 0));
		// x = 40 is just past the 40 wide bitmap.
		assertEquals(-1, px(BMP1, 40, 0));
		assertEquals(-1, engine("GetPixel", BMP1, -1, 0));
	}

	@Test
	public void windowDcIsPaintedByItsView() {
		// the engine binds the runtime service and densities again through action 45
		act(45, ars, 2f, 1f, 1f, 1f);
		ContainerView view = new ContainerView(activity);
		AMWindow wnd = new AMWindow();
		wnd.view = view;
		wnd.width = 50;
		wnd.height = 40;
		// The window's handle is its view's hashCode.
		int hWnd = view.hashCode();
		MobServiceApp.Instance().RegisterSharedView(hWnd, wnd);
		assertTrue(ars.AttachShareWindow(hWnd));
		act(55, RGN, hWnd, 10f, 0f);
		act(54, RGN + 1, hWnd, 0, 10f, 10f, 10f);
		assertEquals(1, region(RGN + 1, 50, 75));
		assertEquals(0, region(RGN + 1, 10, 75));
		assertEquals(1, region(RGN + 1, 10, 40));
		// Action 1 with the window handle gives DC1 that window; its bitmap reads green at (10,
		// 40) and stays transparent at (0, 0).
		act(1, hWnd, DC1, 0, RGN, 0, 0, G);
		assertEquals(1, out().getInt());
		act(10, DC1, R, 0, 0);
		act(11, DC1, R, 0, 1f);
		act(26, DC1, 20f, 20f, 60f, 60f);
		act(14, DC1, B, 2f);
		Bitmap b = bmp(DC1);
		assertEquals(100, b.getWidth());
		assertEquals(80, b.getHeight());
		assertEquals(G, b.getPixel(10, 40));
		assertEquals(0, b.getPixel(0, 0));
		act(2, DC1, 1);
		assertEquals(B, b.getPixel(1, 40));
		Bitmap screen = Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888);
		// The view paints the bitmap at half scale: screen (20, 20) is bitmap (40, 40) inside the
		// red rectangle 20..60, and screen (5, 20) is bitmap (10, 40), the green background.
		view.onDraw(new Canvas(screen));
		assertEquals(R, screen.getPixel(20, 20));
		assertEquals(G, screen.getPixel(5, 20));
	}

	@Test
	public void engineDrawsThroughGdiDirectly() throws Exception {
		engine("CreateBitmap", DC1, BMP1, 30, 30);
		// The same arguments memDc gives actions 5, 1 and 56, passed straight to CreateBitmap,
		// CreateDC and FillDC.
		assertEquals(true, engine("CreateDC", 0, DC1, BMP1, 0, -1, 0, 0));
		engine("FillDC", DC1, W);
		engine("SetDcBrush", DC1, R, 0, 0);
		engine("SetDcPen", DC1, B, 0, 1f);
		engine("Rectangle", DC1, 0f, 0f, 10f, 10f);
		assertEquals(R, engine("GetPixel", BMP1, 5, 5));
		assertEquals(B, engine("GetPixel", BMP1, 0, 5));
		engine("CreateRectRgn", RGN, 20, 20, 30, 30);
		assertEquals(RegionEx.SIMPLEREGION, engine("SetDcRgn", DC1, RGN));
		engine("FillDC", DC1, G);
		assertEquals(G, engine("GetPixel", BMP1, 25, 25));
		assertEquals(W, engine("GetPixel", BMP1, 15, 15));
		assertEquals(true, engine("PtVisible", DC1, 25, 25));
		assertEquals(false, engine("PtVisible", DC1, 15, 15));
		engine("SetDcRgn", DC1, 0);
		// DSTINVERT over the red at (5, 5) gives cyan.
		engine("StretchBlt", DC1, 0, 0, 10, 10, 0, 0, 0, 0, 0, 0x00550009);
		assertEquals(0xff00ffff, engine("GetPixel", BMP1, 5, 5));
	}

	@Test
	public void createThreadRunsTheEngineEntry() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		AtomicLong param = new AtomicLong();
		// The shadow runs this code when GDI starts the entry registered under 0x1234.
		ShadowGDI.registerEntry(0x1234L, p -> {
			param.set(p);
			done.countDown();
		});
		act(58, 0x1234L, 77L);
		// The entry runs on another thread, so the latch waits up to 5 s for it to receive 77.
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertEquals(77L, param.get());
	}
}
