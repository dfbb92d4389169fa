package com.jaltatra.mobile.amp.wnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import com.jaltatra.mobile.amp.runtime.MemoryBlock;
import com.jaltatra.mobile.amp.runtime.ObjectToIndexMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrintAndSpellTest.PdfWriter.class)
public class PrintAndSpellTest {
	/**
	 * Plays the device's PDF writer, which Robolectric lacks (its new PdfDocument is already
	 * closed): pages are drawn on bitmaps and writeTo writes one line a page. As on the device,
	 * starting a page, writing or closing while a page is open throws; afterPage runs once a page
	 * is finished.
	 */
	@Implements(PdfDocument.class)
	public static class PdfWriter {
		/**
		 * These fields are static and shared by every PdfDocument, so tests clear pages before a
		 * write.
		 */
		static final ArrayList<Bitmap> pages = new ArrayList<Bitmap>();
		/**
		 * This must be put back to a no-op after use, or later pages would run it too.
		 */
		static Runnable afterPage = () -> {};
		private PdfDocument.Page open;

		private void checkFinished() {
			if (open != null)
				throw new IllegalStateException("Current page not finished!");
		}

		@Implementation
		protected PdfDocument.Page startPage(PdfDocument.PageInfo info) throws Exception {
			checkFinished();
			Bitmap b = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
			pages.add(b);
			// Page's constructor is not public, so it is reached by reflection.
			Constructor<PdfDocument.Page> c = PdfDocument.Page.class.getDeclaredConstructor(Canvas.class, PdfDocument.PageInfo.class);
			c.setAccessible(true);
			return open = c.newInstance(new Canvas(b), info);
		}

		@Implementation
		protected void finishPage(PdfDocument.Page page) {
			// Whichever page is passed, it is treated as the open one.
			open = null;
			afterPage.run();
		}

		@Implementation
		protected void writeTo(OutputStream out) throws java.io.IOException {
			checkFinished();
			for (Bitmap b : pages)
				out.write(("page " + b.getWidth() + "x" + b.getHeight() + "\n").getBytes());
		}

		@Implementation
		protected void close() {
			checkFinished();
		}
	}

	private Activity activity;
	private MemoryBlock mb;
	private WindowActionProvider provider;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		mb = new MemoryBlock();
		provider = new WindowActionProvider(activity, mb, new HashMap<ObjectToIndexMap.Index, AMWindow>(),
				new ObjectToIndexMap(16));
	}

	private File page(String name, int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		File f = new File(activity.getCacheDir(), name);
		try (FileOutputStream os = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		return f;
	}

	/** Runs a window action on an app thread, letting the UI thread work until it returns. */
	private int dispatchFromAppThread(final int minor) throws Exception {
		// Stays -1 if the action throws.
		final int[] ret = { -1 };
		Thread app = new Thread() {
			public void run() {
				ret[0] = provider.ActionDispatch(minor);
			}
		};
		app.start();
		// At most 400 rounds. Each advances the main looper's clock 10 ms and waits up to 5 ms of
		// real time for the app thread.
		for (int i = 0; i < 400 && app.isAlive(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
			app.join(5);
		}
		assertFalse("action did not return", app.isAlive());
		return ret[0];
	}

	/**
	 * The print framework's side is driven by hand: Robolectric has no print service.
	 */
	@Test
	public void airPrintHandsThePageBitmapFilesToTheAdapterWhichDeletesThemWhenDone() throws Exception {
		File p1 = page("p1.png", 0xFFFF0000), p2 = page("p2.png", 0xFF0000FF);
		mb.Reset();
		// Block layout for action 8: the page count, string 0 the title, and string 1 the page
		// files joined by the path separator.
		mb.putInt(2);
		mb.JavaPutString(0, "Orders");
		mb.JavaPutString(1, p1.getPath() + File.pathSeparator + p2.getPath());
		dispatchFromAppThread(8);
		WindowActionProvider.AirPrint airPrint = (WindowActionProvider.AirPrint) provider.mActGather[8];
		AMPrintDocumentAdapter adapter = airPrint.mAdapter;
		assertEquals(2, adapter.mBitmapFileList.size());
		// The second file is the blue one.
		assertEquals(0xFF0000FF, airPrint.readBitmap(adapter.mBitmapFileList.get(1)).getPixel(5, 5));

		adapter.onStart();
		PrintAttributes attrs = new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A6)
				.setResolution(new PrintAttributes.Resolution("r", "r", 300, 300))
				.setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
		final PrintDocumentInfo[] info = new PrintDocumentInfo[1];
		adapter.onLayout(null, attrs, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
			public void onLayoutFinished(PrintDocumentInfo i, boolean changed) {
				info[0] = i;
			}
		}, null);
		// The document name is the title plus .pdf.
		assertEquals("Orders.pdf", info[0].getName());
		assertEquals(2, info[0].getPageCount());

		PdfWriter.pages.clear();
		File pdf = new File(activity.getCacheDir(), "out.pdf");
		final boolean[] written = new boolean[1];
		PrintDocumentAdapter.WriteResultCallback finished = new PrintDocumentAdapter.WriteResultCallback() {
			public void onWriteFinished(PageRange[] pages) {
				written[0] = true;
			}
		};
		try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE)) {
			adapter.onWrite(new PageRange[] { PageRange.ALL_PAGES }, fd, new CancellationSignal(), finished);
		}
		assertTrue(written[0]);
		assertEquals(2, PdfWriter.pages.size()); // a page for each bitmap, the bitmap drawn over it
		// (100,100) lies outside the 60x80 source, so the picture is drawn enlarged over the page.
		assertEquals(0xFFFF0000, PdfWriter.pages.get(0).getPixel(100, 100));
		assertEquals(0xFF0000FF, PdfWriter.pages.get(1).getPixel(100, 100));
		// The writer here puts one line per page.
		assertEquals(2, Files.readAllLines(pdf.toPath()).size());
		// The page files must outlive a write; only onFinish removes them.
		assertTrue(p1.exists() && p2.exists());

		// cancelled while writing, after the first page: the framework hears it
		adapter.onLayout(null, attrs, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
		}, null);
		final CancellationSignal cancel = new CancellationSignal();
		// Cancels once the first page is finished, so the adapter has to look at the signal
		// between pages.
		PdfWriter.afterPage = cancel::cancel;
		final boolean[] cancelled = new boolean[1];
		adapter.onWrite(new PageRange[] { PageRange.ALL_PAGES }, null, cancel, new PrintDocumentAdapter.WriteResultCallback() {
			public void onWriteCancelled() {
				cancelled[0] = true;
			}
		});
		// Reset before the asserts, so a failure cannot leave later writes cancelling.
		PdfWriter.afterPage = () -> {};
		assertTrue(cancelled[0]);

		// a page file that can't be read: the other page is still written
		File away = new File(p2.getPath() + ".away");
		// Moved away so it cannot be read. It is moved back before onFinish so that the deletion
		// of both files can be checked.
		assertTrue(p2.renameTo(away));
		adapter.onLayout(null, attrs, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
		}, null);
		PdfWriter.pages.clear();
		written[0] = false;
		try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE)) {
			adapter.onWrite(new PageRange[] { PageRange.ALL_PAGES }, fd, new CancellationSignal(), finished);
		}
		assertTrue(written[0]);
		// Only p1's page is drawn.
		assertEquals(1, PdfWriter.pages.size());
		assertTrue(away.renameTo(p2));
		adapter.onFinish();
		assertFalse(p1.exists() || p2.exists());
	}

	@Test
	public void spellCheckActionWaitsForSpellCheckImplToSetTheResult() throws Exception {
		mb.Reset();
		mb.putInt(0); // check the text
		mb.JavaPutString(0, "helo wrld");
		mb.putInt(0);
		mb.putInt(9);
		mb.putInt(5);
		mb.putInt(1); // want suggestions
		mb.JavaPutString(1, null);
		mb.JavaPutString(2, null);
		assertEquals(1, dispatchFromAppThread(9));
		// Reset rewinds the block, so the result written back by action 9 is read from the start.
		mb.Reset();
		assertEquals(1, mb.getInt()); // setResult(true) arrived
		assertEquals(0, mb.getInt()); // no spell checker service here: no suggestions
	}
}
