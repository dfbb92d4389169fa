package com.jaltatra.mobile.amp.wnd;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * PrintDocumentAdapter implementation. This is a class that is responsible for
 * rendering the print job on a {@link PrintedPdfDocument} and specifying the
 * data that needs to be written in a file that defines the print job.
 */
@SuppressLint("NewApi")
public class AMPrintDocumentAdapter extends PrintDocumentAdapter {
	String jobNameString = "DataWindow";
	/**
	 * Used as the PDF name unless the constructor gets a non-empty job name; for example, "Report"
	 * gives "Report.pdf".
	 */
	String decumentsNameString = "DataWindow.pdf";
	PrintedPdfDocument mPdfDocument = null;
	Context context = null;
	// page counts
	int iTotalPageCounts = 0;
	ArrayList<String> mBitmapFileList = new ArrayList<String>();
	ArrayList<Bitmap> bmArrayList = new ArrayList<Bitmap>();
	WindowActionProvider.AirPrint mAirPrint =null;

	/**
	 * Constructor of AMPrintDocumentAdapter
	 * 
	 * @param context
	 * @param pageCounts
	 * @param bitmapLists
	 * @param sJobName
	 * @param airPrint
	 */
	public AMPrintDocumentAdapter(Context context, int pageCounts,
			ArrayList<String> bitmapLists, String sJobName,
			WindowActionProvider.AirPrint airPrint) {
		this.iTotalPageCounts = pageCounts;
		this.mAirPrint = airPrint;
		this.context = context;
		// sJobName must not be null. An empty name keeps "DataWindow.pdf".
		if (!sJobName.isEmpty()) {
			this.decumentsNameString = sJobName + ".pdf";
		}
		// Copies the paths into this adapter's own list. onFinish deletes exactly these files.
		for (String bitmap : bitmapLists) {
			this.mBitmapFileList.add(bitmap);
		}
		System.out.println("pagesCounts: " + iTotalPageCounts
				+ ",bitmap couts: " + bitmapLists.size());
	}

	@Override
	public void onStart() {
		super.onStart();
		System.out.println("onStart()...");
	}

	@Override
	public void onLayout(PrintAttributes oldAttributes,
			PrintAttributes newAttributes, CancellationSignal cancellationSignal,
			LayoutResultCallback callback, Bundle extras) {
		System.out.println("onLayout()...");
		// Create a new PdfDocument with the requested page attributes
		mPdfDocument = new PrintedPdfDocument(context, newAttributes);

		// Respond to cancellation request
		if (cancellationSignal.isCanceled()) {
			callback.onLayoutCancelled();
			System.err.println("onLayout()--printed " + decumentsNameString
					+ " is cancleled!");
			return;
		}
		// The page count comes from the constructor, not from the number of bitmap files. A count
		// of zero or less fails the layout.
		if (iTotalPageCounts > 0) {
			// Return print information to print framework
			PrintDocumentInfo info = new PrintDocumentInfo.Builder(
					decumentsNameString)
					.setContentType(PrintDocumentInfo.CONTENT_TYPE_PHOTO)
					.setPageCount(iTotalPageCounts).build();
			// Content layout reflow is complete
			callback.onLayoutFinished(info, true);
			System.out.println("onLayout()-- Document name : "
					+ decumentsNameString + ", Page counts: "
					+ iTotalPageCounts);
		} else {
			// Otherwise report an error to the print framework
			callback.onLayoutFailed("onLayout()-- Page count calculation failed");
			System.err
					.println("onLayout()--Page count calculation failed, page counts less than 0");
		}
	}

	@Override
	public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
			CancellationSignal cancellationSignal,
			WriteResultCallback callback) {
		System.out.println("onWrite()....");
		ArrayList<Bitmap> tempBitmaps = new ArrayList<Bitmap>();
		// Iterate over each page of the document,
		// check if it's in the output range.
		try {
			boolean bSuitableVersion = mAirPrint.suitableAndroidVersion();
			// Stops at the smaller of the page count and the file count. For example, 5 pages with
			// 3 files writes at most indices 0 to 2.
			for (int i = 0; i < iTotalPageCounts && i < mBitmapFileList.size(); i++) {
				// Page indices are 0-based, the same as PageRange indices.
				if (IsValidPage(pages, i)) {
					if (cancellationSignal.isCanceled()) {
						callback.onWriteCancelled();
						mPdfDocument.close();
						mPdfDocument = null;
						return;
					}

					// Draw page content for printing
					String sFileString = mBitmapFileList.get(i);
					Bitmap bm = mAirPrint.readBitmap(sFileString);
					// An unreadable file produces no page. The remaining pages still use their own
					// index i as their page number.
					if (bm != null) {
						// Draw page content for printing
						PdfDocument.Page page = mPdfDocument.startPage(i);
						drawPage(page, bm);
						// Rendering is complete, so page can be finalized.
						mPdfDocument.finishPage(page);
						// When suitableAndroidVersion() is false, the decoded bitmaps are kept in
						// bmArrayList until onFinish clears it.
						if (!bSuitableVersion) {
							bmArrayList.add(bm);
						}
					}
				}
			}
		} catch (IllegalArgumentException e) {
			Log.e("Print", "onWrite() : " + e.getMessage());
			callback.onWriteFailed(e.getMessage());
			return;
		} catch (Exception e) {
			Log.e("Print", "onWrite() : " + e.toString());
			callback.onWriteFailed(e.toString());
			return;
		}

		// Write PDF document to file
		try {
			FileOutputStream out = new FileOutputStream(
					destination.getFileDescriptor());
			if (out == null) {
				callback.onWriteFailed("error");
			}
			// Runs only after every selected page has been finished. The finally block closes the
			// document after both success and IOException, so onLayout must create a new one
			// before the next write.
			mPdfDocument.writeTo(out);
		} catch (IOException e) {
			callback.onWriteFailed(e.toString());
			Log.e("Print", "onWrite() : " + e.toString());
			return;
		} finally {
			mPdfDocument.close();
			mPdfDocument = null;
		}

		// Signal the print framework the document is complete
		callback.onWriteFinished(pages);
	}

	@Override
	public void onFinish() {
		super.onFinish();
		System.out.println("onFinish()...");
		// Decrements the shared print counter, which never goes below zero. Both branches delete
		// this adapter's page files whatever the remaining count is.
		AmpFileManagement.Instance().SubCountPrint();
		if (AmpFileManagement.Instance().GetPrintCount() == 0) {
			for (String file : mBitmapFileList) {
				mAirPrint.deleteFile(file);
				String infoString = "delete File: " + file;
				Log.i("bitmap", infoString);
			}
			mBitmapFileList.clear();
			mBitmapFileList.remove(null);
			bmArrayList.clear();
			bmArrayList.remove(null);
		} else {
			for (String file : mBitmapFileList) {
				mAirPrint.deleteFile(file);
				String infoString = "delete File: " + file;
				Log.i("bitmap", infoString);
			}
			mBitmapFileList.clear();
			mBitmapFileList.remove(null);
			bmArrayList.clear();
			bmArrayList.remove(null);
		}
	}

	/**
	 * Determines if current page of the document should be printed.
	 * 
	 * @param pageRanges
	 *            - Print ranges selected by user
	 * @param index
	 *            - Current page index
	 * @return If current page is within selected range
	 */
	private boolean IsValidPage(PageRange[] pageRanges, int index) {
		boolean bfind = false;
		// An empty range array selects no page.
		if (pageRanges.length > 0) {
			// Interate over potentially multiple ranges
			for (int i = 0; i < pageRanges.length; i++) {
				// Both ends of a range are inclusive; for example, range 2–4 selects indices 2, 3
				// and 4.
				if (index >= pageRanges[i].getStart()
						&& index <= pageRanges[i].getEnd())
					return true;
			}
		}
		return bfind;
	}

	/**
	 * Perform drawing on a {@link PdfDocument}. Stretches the given bitmap
	 * over the whole page of the {@link PdfDocument}
	 * 
	 * @param page
	 *            - The page used for drawing.
	 * @param bitmap
	 *            - The page image to print
	 */
	private void drawPage(PdfDocument.Page page, Bitmap bitmap) {
		try {
			Canvas canvas = page.getCanvas();
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			// The page is filled green first. The bitmap drawn on top covers it wherever the
			// bitmap is opaque.
			paint.setColor(Color.GREEN);

			// The destination is the whole canvas, so the bitmap is stretched without keeping its
			// aspect ratio. For example, a 600x800 bitmap on a 612x792 canvas is scaled by 1.02
			// across and 0.99 down.
			Rect dstRect = new Rect(0, 0, page.getCanvas().getWidth(),
					page.getCanvas().getHeight());
			canvas.drawPaint(paint);
			Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
