/*
 * Downloads an APK over HTTP on a worker thread while a progress dialog is shown, then opens the
 * package installer and ends the process. Start runs on the main thread after
 * AppAWSService.AWSUpdate posts it. That caller waits on sysLockObject and is woken either at
 * once, when the URL names no .apk, or by downloadFlish when the worker thread ends. iResult reads
 * 1 after a completed download and install, -2 after a protocol error, and 0 in every other case.
 */
package com.jaltatra.mobile.amp.runtime;

import ai.api.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;

import com.jaltatra.mobile.amp.inf.NDKAppFunction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class AWSPackageDownload implements Runnable {	
	private int 	 iResult;
	private ProgressDialog pDialog       = null;
	private String   strApkName      	 = "jaltatra_asw.apk";
	/**
	 * Volatile because the dialog callbacks set it on the main thread while the worker thread
	 * reads it between chunks.
	 */
	private volatile boolean bStopDownload = false;
	private Activity MainActivity		 = null;
	private Object   sysLockObject       = null;
	private String   strURL;
	
	public AWSPackageDownload(String url, Object LockObject){
		MainActivity = MobServiceApp.Instance().getMainActivity();
		strURL 		 =  url;
		sysLockObject = LockObject;
	}
	
	public void run(){
		Start(strURL);
	}
	
	public int Start(String url){
		iResult     = 0;
		strURL		= url;
		strApkName  = GetWASName(strURL);
		// GetWASName returns the "" literal itself, so this reference comparison matches it; the
		// waiter is woken here because no download thread will do it.
		if(strApkName == ""){
			synchronized (sysLockObject) {
				sysLockObject.notify();
			}
			return iResult;
		}
		showProgressDialog();
		downloadFile();
		return iResult;
	}
	
	public int GetResult(){
		return iResult;
	}

	/**
	 * Takes the text after the last '/' and accepts it only if its last extension is apk in any
	 * case: "a/b/App.APK" gives "App.APK", while "a/b/readme" and "a/app.apk?v=1" give "".
	 */
	String GetWASName(String url){
		// get apk name
		int pos = url.lastIndexOf('/');
		if (pos < 0) return "";
		String str = url.substring(pos + 1, url.length());
		pos = str.lastIndexOf('.');
		if (pos < 0) return "";
		if (str.substring(pos + 1, str.length()).toLowerCase().equals("apk") == false )
			return "";
		return str;
	}
	
	void showProgressDialog(){
		String titleString = NDKAppFunction.JavaGetResourceStr( 86 );
		String msgString   = NDKAppFunction.JavaGetResourceStr( 85 );

		bStopDownload = false;
		pDialog = new ProgressDialog(MainActivity);	
		pDialog.setProgress(0);
		pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);  //set progress bar mode    
		pDialog.setCanceledOnTouchOutside(false);
		pDialog.setCancelable(false);//Set non-cancelable
		pDialog.setIcon(R.color.icon_orange_color);// Set the dialog box icon
		// Empty resource strings fall back to the English defaults.
		pDialog.setTitle(titleString.isEmpty()?"Download App":titleString);
		pDialog.setMessage(msgString.isEmpty()?"Please wait...":msgString);
		pDialog.setCancelable(true);		
		pDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Cancel", 
			new DialogInterface.OnClickListener(){
		       public void   onClick(DialogInterface dialog, int which)
		       {		      
		    	   bStopDownload = true;
		       }
		    });
		
		// Back is consumed and stops the download; every other key is passed on.
		pDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
		    public   boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
		    {
		        boolean result = true;
		        if (keyCode == KeyEvent.KEYCODE_BACK){
		        	bStopDownload = true;
		        }
		        else
		        	result = false;
		        return result;	      
		    }
		});
		pDialog.show();
	}
	
	void downloadFile(){
		Thread downlaodThread  = new Thread(){
			public void run(){
				
				 DefaultHttpClient httpClient = new DefaultHttpClient();
				 HttpGet    httpGet    = new HttpGet(strURL);
				 HttpResponse    httpResponse;
		         InputStream    iStream    = null;
		         
		         File outAppFile;
		         FileOutputStream oStream = null;
		         int realLength    = 0;
		         int currentSize   = 0;
		         int appSize       = 0;
		         // The body is copied in 1 KB chunks, and the dialog is updated after each one.
		         byte onePackage[] = new byte[1024];
				
				try{
					httpResponse = httpClient.execute(httpGet);
					// A non-200 status returns with iResult still 0; the finally block still
					// closes the dialog and wakes the waiter.
					if(httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) return;
					HttpEntity entity = httpResponse.getEntity();
					// The long content length is narrowed to int before it is used as the progress
					// bar maximum.
					appSize = (int)entity.getContentLength();
					pDialog.setMax(appSize);
					iStream = entity.getContent();
					if(iStream==null) return;
					outAppFile = new File(Environment.getExternalStorageDirectory(), strApkName);									
					oStream    = new FileOutputStream(outAppFile);
					realLength = iStream.read(onePackage);
					while(realLength != -1 && !bStopDownload){
						oStream.write(onePackage, 0, realLength);	
						currentSize += realLength;
						pDialog.setProgress(currentSize);
						realLength = iStream.read(onePackage);
					}
					
					oStream.flush();
					oStream.close();
					// A cancelled download leaves the partial file on external storage and iResult
					// at 0.
					if(bStopDownload) return;
					// installApp ends by killing this process.
					installApp();
					iResult = 1;
				}catch (ClientProtocolException e) {
					iResult = -2;
					e.printStackTrace();
				}catch (IOException e) {	
					
					e.printStackTrace();
				}
				catch(Exception e){
					
					e.printStackTrace();
				}finally{
					// Runs on every exit path, so the waiting caller is always woken and the
					// dialog is always closed.
					try{
						if(oStream != null) oStream.close();
					}catch (IOException e) {
					}
					// closes the connection, and so the response stream, without reading the rest
					httpClient.getConnectionManager().shutdown();
					downloadFlish();
				}
			}
		};
		downlaodThread.start();	
	}
	
	/**
	 * Closes the dialog and wakes the thread waiting in AppAWSService.AWSUpdate, which then reads
	 * GetResult.
	 */
	void downloadFlish(){
		pDialog.cancel();
		synchronized (sysLockObject) {
			sysLockObject.notify();
		}
	}

	void installApp(){
		Intent intent = new Intent("android.intent.action.VIEW");
		// Points the installer at the same external-storage file that downloadFile wrote.
		intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(),strApkName)), "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		MainActivity.startActivity(intent);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
