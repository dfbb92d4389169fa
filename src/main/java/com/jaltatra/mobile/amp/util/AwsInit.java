/*
 * Copies the app's bundled configuration out of the APK assets into a writable data folder and,
 * when needed, writes a CA certificate bundle there. The constructor picks that folder (external
 * files dir by default, internal files dir when setUseSdCard(false) was called first) and sets the
 * static mAppSdDataDir and mCaFile that other classes read. Execuate then extracts two XML files,
 * the whole config tree when aws.xml is absent, the system CA bundle through CertHelper when SSL
 * applies, and the zipped native app when a native URL is set and its folder does not exist yet.
 */
package com.jaltatra.mobile.amp.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class AwsInit {
	private final static String Tag = "AwsInit";

	/**
	 * Asset roots for the config tree; Execuate copies mAwsEx instead of mAws when a native app
	 * URL is set.
	 */
	private static final String mAws = "config/Aws";
	private static final String mAwsEx = "config/AwsEx";
	private static final String mCertFile = "cacert.pem";
	/**
	 * Folder name inside the data folder; its presence tells Execuate the zip was already
	 * unpacked.
	 */
	private static final String mNativeAppDir = "App_running$";
	private static final String mNativeAppZip = mNativeAppDir + ".zip";

	/**
	 * A null or empty value means non-native mode; the value also decides isNeedInitSSL.
	 */
	static String mNativeAppUrl = null;
	/**
	 * Read only by the constructor, so changing it affects only instances created afterwards.
	 */
	private static boolean mUseSdCard = true;
	private static File mAppSdDataDir;
	
	private AssetManager mAssets;
	File mAppDataDir;
	/**
	 * Static so CertHelper can find where to write the bundle; it stays null until an AwsInit is
	 * constructed.
	 */
	static File mCaFile;

	public static void setNativeAppUrl(String NativeAppUrl) {
		mNativeAppUrl = NativeAppUrl;
	}
	
	public static boolean getIsNativeApp() {
		// True only for a non-empty URL; for example "" gives false.
		return (mNativeAppUrl == null || mNativeAppUrl.isEmpty()) ? false
				: true;
	}
	
	public static boolean getIsUseSdCard() {
		return mUseSdCard;
	}
	
	public static void setUseSdCard(boolean bUseSdCard) {
		mUseSdCard = bUseSdCard;
	}
	
	public static File getAppSdDataDir() {
		return mAppSdDataDir;
	}
	
	public AwsInit(Context act) {
		mAssets = act.getResources().getAssets();
		// Set on every construction whatever mUseSdCard says, so getAppSdDataDir reports the
		// external folder even in internal mode.
		mAppSdDataDir = act.getExternalFilesDir(null);
		
		if (mUseSdCard) {
			mAppDataDir = mAppSdDataDir;
		} else {
			mAppDataDir = act.getApplicationContext().getFilesDir();
		}
		mCaFile = new File(mAppDataDir, mCertFile);
	}


	// No URL set, or the URL uses https
	private boolean isNeedInitSSL() {
		return mNativeAppUrl == null
				|| (mNativeAppUrl != null
						&& mNativeAppUrl.length() > 5
						&& mNativeAppUrl.substring(0, 5).compareToIgnoreCase("https") == 0);
	}

	public void Execuate() {
		// The presence of aws.xml is taken as the sign that the full config tree was already
		// copied.
		File chk = new File(mAppDataDir, "aws.xml");
		File fileXml = new File(mAppDataDir, "awsV1.xml");
		// These two files are rewritten on every call, unlike the tree below, which is copied only
		// while aws.xml is missing.
		extractAssetFile("config/Aws/awsV1.xml", fileXml);
		
		File fileXml104 = new File(mAppDataDir, "aws104V1.xml");
		extractAssetFile("config/Aws/aws104V1.xml", fileXml104);
		
		if (!chk.exists()) {
			String assetfrom = getIsNativeApp() ? mAwsEx : mAws;
			extractConfig(assetfrom, mAppDataDir);
		}

		// Must run after the constructor, because CertHelper writes to the static mCaFile set
		// there.
		if (isNeedInitSSL())
			CertHelper.extractSystemCert();

		if (getIsNativeApp()) {
			File nativeAppDir = new File(mAppDataDir, mNativeAppDir);
			if (!nativeAppDir.exists()) {
				extractAppData();
			}
		}
	}

	private void extractConfig(String assertbase, File to) {
		try {
			if (!to.exists())
				to.mkdirs();
			// An IOException from list abandons this folder and its remaining siblings without any
			// notice.
			String sub[] = mAssets.list(assertbase);
			for (String s : sub) {
				String subFrom = assertbase + "/" + s;
				File subTo = new File(to, s);
				// Names without a dot are treated as folders and recursed into; any name with a
				// dot is copied as a single file.
				int ext = s.indexOf('.');
				if (ext < 0) {
					extractConfig(subFrom, subTo);
				} else {
					extractAssetFile(subFrom, subTo);
				}
			}
		} catch (IOException e) {
		}
	}

	private void extractAssetFile(String subFrom, File subTo) {
		InputStream assetIn = null;
		RandomAccessFile out = null;
		try {
			assetIn = mAssets.open(subFrom);
			// Mode "rw" keeps the old bytes of an existing file, so setLength below trims it to
			// the asset's size.
			out = new RandomAccessFile(subTo, "rw");
			int length = assetIn.available();
			byte[] iobuffer = new byte[length];
			assetIn.read(iobuffer);
			out.write(iobuffer);
			out.setLength(length);
			Log.d(Tag, "extract " + subFrom + " to " + subTo);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeIo(out);
			closeIo(assetIn);
		}
	}

	private void extractAppData() {
		InputStream zipAsset = null;
		ZipInputStream zipIn = null;
		try {
			zipAsset = mAssets.open(mNativeAppZip);
			zipIn = new ZipInputStream(zipAsset);
			ZipEntry entry = zipIn.getNextEntry();
			while (entry != null) {
				// Each entry name is resolved under the data folder, so the zip's own paths decide
				// the layout.
				File f = new File(mAppDataDir, entry.getName());
				// mkdir creates only the last level, so a folder's parent must already exist from
				// an earlier entry.
				if (entry.isDirectory())
					f.mkdir();
				else {
					extractZipEntry(zipIn, f);
				}
				entry = zipIn.getNextEntry();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeIo(zipIn);
			closeIo(zipAsset);
		}
	}

	/**
	 * Copies the current entry into f and returns the number of bytes written, or the count so far
	 * if an error stops it.
	 */
	private int extractZipEntry(ZipInputStream in, File f) {
		int ret = 0;
		byte[] buf = new byte[1024];
		int len = 0;
		FileOutputStream out = null;
		try {
			f.createNewFile();
			out = new FileOutputStream(f);
			// ZipInputStream returns -1 at the end of the current entry, not the whole archive, so
			// the loop stops at the entry boundary.
			while ((len = in.read(buf, 0, buf.length)) != -1) {
				if (len > 0) {
					out.write(buf, 0, len);
					ret += len;
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeIo(out);
		}
		return ret;
	}

	/**
	 * Accepts null and ignores close errors, so finally blocks can call it for streams that never
	 * opened.
	 */
	private void closeIo(Closeable io) {
		if (io != null) {
			try {
				io.close();
			} catch (IOException e) {
			}
		}
	}
}
