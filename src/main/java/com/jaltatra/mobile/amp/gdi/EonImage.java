/*
 * Loads a bitmap from an asset, a local file or an HTTP/HTTPS URL, first trying a "@2x" variant
 * when high density is wanted. The constructor only decodes bounds, to set the logical width and
 * height scaled by the screen scale. doReload later decodes the pixels with density scaling, and
 * there is no swap state to free. The asset manager is fetched once from the main activity and is
 * shared by all instances.
 */
package com.jaltatra.mobile.amp.gdi;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.jaltatra.mobile.amp.runtime.MobServiceApp;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public final class EonImage extends BitmapEx
{
	static final private String FAIL = "Unable to decode stream: ";
	final static private int baseDensity = 240;
	final static private int hdpiDensity = 480;
	final static private String HDPI_SUFFIX = "@2x";
	final static private int x2scale = 2;
	
	static private AssetManager mAm = null;
	private String mFile = null;
	private float mScale = 1.0f;
	private boolean mFromAsset = false;
	private boolean mIsHdpiImage = false;
	
	EonImage(String path, boolean fromAsset, boolean haveHdpi, float scale)
	{
		if(mAm == null)
		{
			mAm = MobServiceApp
					.Instance()
						.getMainActivity()
						.getResources()
						.getAssets();
		}	
		
		mFromAsset = fromAsset;	
		// The 1.001 threshold keeps a scale of exactly 1.0 from selecting the "@2x" variant.
		mIsHdpiImage = haveHdpi && scale > 1.001f;
		mScale = scale;
		if(mIsHdpiImage)
		{
			//set default
			int len = path.length();
			mFile = path.substring(0, len - 4) + HDPI_SUFFIX + path.substring(len - 4);
			if(decode(true))
				return;
			
			//use default density to try again
			mIsHdpiImage = false;
		}
		
        // Fallback after a failed "@2x" probe, or the only attempt when high density is off.
        mFile = path;
        decode(true);
	}
	
	@Override
	protected void freeSwap()
	{
		
	}
	
	@Override
	protected boolean doSwap(GDI gdiAction)
	{
		return true;
	}
	
	@Override
	protected boolean doReload(GDI gdiAction, boolean bCreateNeeded)
	{
		return decode(false);
	}
	
	private InputStream getStreamFromURL(String sURL) throws IOException
	{    
		final URL url = new URL(sURL);
		final HttpURLConnection HttpConn = (HttpURLConnection)url.openConnection();
		// A non-OK response is only logged, and the stream is still opened.
		if (HttpConn.getResponseCode() != HttpURLConnection.HTTP_OK)
		{
			Log.e("BitmapEx", "Get stream from url fail.");
		}
		return new BufferedInputStream(HttpConn.getInputStream());
	}
	
	private InputStream getStreamFromHTTPSURL(String sURL) throws IOException
	{    
		final URL url = new URL(sURL);
		final HttpsURLConnection HttpConn = (HttpsURLConnection)url.openConnection();
		if (HttpConn.getResponseCode() != HttpsURLConnection.HTTP_OK)
		{
			Log.e("BitmapEx", "Get stream from url fail.");
		}
		return new BufferedInputStream(HttpConn.getInputStream());
	}

	/*
	 * 功能：	
	 * 		根据参数，加载图片，尝试获取图片的属性，或者加载图片。
	 *
	 * @return
	 * 		确认图片的属性获取成功或者加载图片成功，返回true
	 * 		否则，返回false
	 */
	private boolean decode(boolean inJustDecodeBounds)
	{
		InputStream is = null;
		mBitmap = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = inJustDecodeBounds;
		
		if(inJustDecodeBounds) {
			opts.inJustDecodeBounds= true;
		}else {
			// For example, scale 1.5 gives target 360, so a normal image grows by 1.5 and a "@2x"
			// image shrinks to 0.75.
			opts.inTargetDensity = (int)(baseDensity * mScale + 0.5f);
			opts.inScaled = true;
			opts.inDensity = mIsHdpiImage ? hdpiDensity : baseDensity;
		}
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inPurgeable = true;
		
		try {	
			if(mFile == "images/PB/function!.bmp")
			{
				is = null;
			}
			if (mFile.contains("http://"))
			{
				is = getStreamFromURL(mFile);
			}else if (mFile.contains("https://"))
			{
				is = getStreamFromHTTPSURL(mFile);
			}
			else if(mFromAsset)
			{
				is = mAm.open(mFile);
			}else {
				is = new FileInputStream(mFile);
			}
			mBitmap = BitmapFactory.decodeStream(is, null, opts);
		} catch (FileNotFoundException e) {
            // A missing "@2x" variant is expected during probing, so only normal-image misses are
            // logged.
            if(!mIsHdpiImage) {
            	Log.w("BitmapEx", "file not found " + mFile);
            }
		}
        catch(OutOfMemoryError oom) 
        {
    		// The -1 sizes make the check after the finally block return false.
    		opts.outWidth = -1;
    		opts.outHeight = -1;
			Log.e("BitmapEx", FAIL, oom);
    	}
		catch (Exception e) {
			opts.outWidth = -1;
			opts.outHeight = -1;
			Log.e("BitmapEx", FAIL, e);
		}finally {
			try {
				if (is != null) 
					is.close();
			} catch (IOException e) {
			}
		}
        
		// A null stream means no source could be opened; in bounds-only mode decodeStream returns
		// no bitmap but fills the out sizes.
		if (is == null || opts.outHeight == -1 || opts.outWidth == -1)		
			return false;
		
		if(inJustDecodeBounds) {
			if(mIsHdpiImage) {
				// Logical size is pixel size times scale, halved for "@2x", e.g. 200x100 @2x at
				// scale 2 gives 200x100.
				mWidth = (int)( opts.outWidth * mScale / x2scale + 0.5f );
				mHeight = (int)( opts.outHeight * mScale / x2scale + 0.5f );
			} else {
				mWidth = (int)( opts.outWidth * mScale + 0.5f );
				mHeight = (int)( opts.outHeight * mScale + 0.5f );
			}
		} else {
			// In a full decode, BitmapFactory has already applied the density scaling.
			mWidth = opts.outWidth;
			mHeight = opts.outHeight;
		}
		return true;
	}
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder(super.toString());
		sb.append(" ");
		sb.append(mFile);
		return sb.toString(); 
	}
}
