/*
 * Static helpers for Android bitmaps: grayscale conversion, scaling with optional centring onto
 * white, JPEG compression down to a byte limit, compression at a 1 to 10 quality level, and
 * writing a byte stream to a file. Once their arguments are accepted, the converting and
 * compressing methods recycle their input bitmap (scaleImage only when it built a new one), so
 * callers must not use the source afterwards. saveImage reports the eImg status codes, where
 * success is 1 and failures are negative.
 */
package com.jaltatra.mobile.amp.wnd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class AMImageUtility 
{
	/**
	 * Result of compressToJPEGImage: the JPEG bytes and the quality level, from 1 to 10, that
	 * produced them.
	 */
	public static class ImageInfo
	{
		public ByteArrayOutputStream mOutputStream = null;
		public int mQuality = 0;
	}
	
	public static final int eImageJPG = 0;
	public static final int eImagePNG = 1;

	public static final int eImgSuccess = 1;
	public static final int eImgErrUnknown = 0;
	public static final int eImgErrFilePathInvalid = -1;
	public static final int eImgErrArgsInvalid = -2;
	public static final int eImgErrLoadImageFailed = -3;
	public static final int eImgErrSaveImageFailed = -4;
	public static final int eImgErrCompressFailed = -5;
	public static final int eImgErrOutOfMemory = -6;
	public static final int eImgErrFileExist = -7;

	/**
	 * Does nothing for a null or already recycled bitmap; System.gc is only a request to collect.
	 */
	public static void recycleBitmap(Bitmap bmp)
	{
		if(null != bmp && !bmp.isRecycled()){
			bmp.recycle();
			System.gc();
		}
	}

	public static Bitmap getGrayImage(Bitmap bmpSrc)
	{
		Bitmap bmpGray = null;
		
		if(null == bmpSrc )
		{
			bmpGray = null;
		}
		else
		{
			int width = bmpSrc.getWidth();
			int height = bmpSrc.getHeight();
			
			// RGB_565 has no alpha channel, so source transparency does not survive the
			// conversion.
			bmpGray = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bmpGray);
			Paint paint = new Paint();
			
			ColorMatrix cm = new ColorMatrix();
			cm.setSaturation(0);

			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
			paint.setColorFilter(filter);
			canvas.drawBitmap(bmpSrc, 0, 0, paint);
			if(bmpGray != bmpSrc)
			{
				recycleBitmap(bmpSrc);
			}
		}
		
		return bmpGray;
	}
	
	public static Bitmap scaleImage(Bitmap bmpSrc, int width,int height, boolean isAspectfit, boolean isScalefit)
	{
		int widthSrc = 0;
		int heightSrc = 0;
		float scaleX = 0f;
		float scaleY = 0f;
		Bitmap bmpDest = null;
		
		// A zero target width or height returns null without recycling the source.
		if((null == bmpSrc)||(width*height==0))
		{
			bmpDest = null;
		}
		else
		{
			widthSrc = bmpSrc.getWidth();
			heightSrc = bmpSrc.getHeight();
			scaleX = (float) width/(float) widthSrc;
			scaleY = (float) height/(float) heightSrc;
			
			// Aspect fit uses the smaller factor for both axes: 400x200 into 100x100 gives 0.25
			// for each, so the result is 100x50.
			if(isAspectfit)
			{
				if(scaleX < scaleY)
				{
					scaleY = scaleX;
				}
				else {
					scaleX = scaleY;
				}
			}
			Matrix matrix = new Matrix();
			matrix.postScale(scaleX, scaleY);
			bmpDest = Bitmap.createBitmap(bmpSrc, 0, 0, widthSrc, heightSrc, matrix, true);
		
			if(bmpDest != bmpSrc)
			{
				recycleBitmap(bmpSrc);
			}
			
			if(false == isScalefit)
			{
				// transparent ~ white
				Bitmap bmpBkgnd = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
				Canvas canvas = new Canvas(bmpBkgnd);
				canvas.drawColor(Color.WHITE);
				
				// The scaled image is centred on a white canvas of the exact target size; in the
				// example above it is drawn at (0, 25).
				float x = 0.5f * (float) (width - bmpDest.getWidth());
				float y = 0.5f * (float) (height - bmpDest.getHeight());
				canvas.drawBitmap(bmpDest, x, y, null);

				if(bmpBkgnd != bmpDest)
				{
					recycleBitmap(bmpDest);
				}
				bmpDest = bmpBkgnd;
			}
		}
		
		return bmpDest;
	}

	public static AMImageUtility.ImageInfo compressToJPEGImage(final Bitmap bmpSrc, double fileSize, int loopStep)
	{
		if( (bmpSrc != null) && !(fileSize <= 0))
		{
			// A loopStep outside 1 to 9 falls back to 1.
			if((loopStep <= 0)||(loopStep > 9))
				loopStep = 1;
			
			int quality = 100;

			ByteArrayOutputStream bos = new ByteArrayOutputStream();  
			AMImageUtility.ImageInfo imgInfo = null;

			while ( true )
			{
				// compress appends to bos, which is why the stream is reset before each retry.
				bmpSrc.compress(Bitmap.CompressFormat.JPEG, quality, bos); 

				if(bos.toByteArray().length <= fileSize)
				{
					imgInfo = new ImageInfo();
					imgInfo.mOutputStream = bos;
					imgInfo.mQuality = quality/10;
					break;
				}
				else
				{
					if(10 == quality)
						break;
				}
				
				bos.reset();

				// Quality drops by loopStep*10 and is clamped at 10, which is the last attempt.
				// With loopStep 3 the attempts are 100, 70, 40 and 10, reported as levels 10, 7, 4
				// and 1. If even 10 is too large, imgInfo stays null, so null is returned after
				// the source is recycled.
				quality = quality - loopStep*10;  
				
				if(quality < 10)
				{
					quality = 10;
				}
			}
			
			recycleBitmap(bmpSrc);
			
			return imgInfo;
		}
		else
		{
			return null;
		}
	}
	
	public static ByteArrayOutputStream compressImage(Bitmap bmpSrc, int qualityLevel, boolean isJPEG)
	{
		ByteArrayOutputStream bos;
		
		// Levels 1 to 10 map to compress quality 10 to 100; PNG is lossless and ignores the
		// quality.
		if( (qualityLevel <1) || (qualityLevel > 10))
			return null;

		bos = new ByteArrayOutputStream();
		boolean ret = bmpSrc.compress(isJPEG? Bitmap.CompressFormat.JPEG: Bitmap.CompressFormat.PNG, qualityLevel*10, bos);
		// The source is recycled whether or not compress succeeded.
		recycleBitmap(bmpSrc);
		return ret? bos: null;
	}
	
	public static int saveImage(String fileName, ByteArrayOutputStream stream)
	{
		int rst = AMImageUtility.eImgErrSaveImageFailed;
		
		String sFileName = fileName.trim();
		
		// A blank name or a null stream gives eImgErrArgsInvalid. A file that cannot be deleted or
		// a write error leaves eImgErrSaveImageFailed.
		if(sFileName.isEmpty()||(null == stream))
		{
			rst = AMImageUtility.eImgErrArgsInvalid;
		}
		else
		{
			File file = new File(sFileName);
			
			// an existing file is replaced; if it can't be deleted, saving fails
			if(!file.exists() || file.delete())
			{
				try (FileOutputStream fos = new FileOutputStream(file))
				{  
					fos.write(stream.toByteArray());  
					fos.close();
					// On success the caller's stream is closed as well.
					stream.close();  
					rst = AMImageUtility.eImgSuccess;
				} 
				catch (IOException e) 
				{  
					e.printStackTrace();  
				} 
			}
		}
		
		return rst;
	}
}
