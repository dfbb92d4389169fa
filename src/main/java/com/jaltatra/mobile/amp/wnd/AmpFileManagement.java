/*
 * Process-wide singleton that reads the app's label and keeps a lock-guarded count of print jobs
 * in progress, so ClearFile empties a directory only while that count is zero.
 */
package com.jaltatra.mobile.amp.wnd;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.jaltatra.mobile.amp.runtime.MobServiceApp;

import java.io.File;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AmpFileManagement {

	private AmpFileManagement() {

	}

	private static AmpFileManagement instance = new AmpFileManagement();

	public static AmpFileManagement Instance() {
		return instance;
	}
	
	public String GetAppName()
	{
		String strAppName = "";
		// Returns an empty string if the package lookup fails.
		try{
			  PackageManager pkgMgr = MobServiceApp.Instance().getMainActivity().getPackageManager();
			  ApplicationInfo pkgApp = pkgMgr.getApplicationInfo(
			    MobServiceApp.Instance().getMainActivity().getPackageName(), 0);
			  strAppName =(String)pkgMgr.getApplicationLabel(pkgApp);
			  }catch (PackageManager.NameNotFoundException e) { 
			} 
		return strAppName;
	}

	private int nPrintCount = 0;
	private Lock lock = new ReentrantLock();

	public int GetPrintCount() {
		int nCount;
		lock.lock();
		nCount = nPrintCount;
		lock.unlock();
		return nCount;
	}

	public void AddPrintCount() {
		lock.lock();
		nPrintCount++;
		lock.unlock();
	}

	public void SubCountPrint() {
		lock.lock();
		// Never goes below zero, so an extra decrement is ignored.
		if (nPrintCount > 0) {
			nPrintCount--;
		}
		lock.unlock();
	}

	public void ClearFile(String strPath) {
		lock.lock();
		// The lock stays held during deletion, so AddPrintCount waits until clearing ends; only
		// entries directly in the folder are removed, and File.delete leaves nonempty subfolders.
		if (nPrintCount == 0) {
			File dir = new File(strPath);
			if (dir != null && dir.exists() && dir.isDirectory()) {
				File[] files = dir.listFiles();
				if (files != null && files.length > 0) {
					for (File file : files) {
						file.delete();
					}
				}
			}
		}
		lock.unlock();
	}

}
