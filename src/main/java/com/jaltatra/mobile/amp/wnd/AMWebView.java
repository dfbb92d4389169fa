/*
 * Wraps one JavaScript-enabled WebView in a ContainerView and bridges it to native code. Init must
 * run before the other methods, since most of them use the WebView it creates. Page events and
 * script prompts go through TrackMessage to the native thread whose id sits in the Tag_ThreadID
 * tag, keyed by the parent's hash code. runJavaScript plus WaitForJSReturn form a blocking script
 * call: the value returns through the eon_android bridge, which stores it in strJSResult and wakes
 * the waiter under mJSLock.
 */
package com.jaltatra.mobile.amp.wnd;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaltatra.mobile.amp.inf.NDKAppFunction;
import com.jaltatra.mobile.amp.runtime.ContainerView;


public class AMWebView extends ContainerView {

	private WebView mWebView = null;
	private int iErrorCode = 0;
	private String mStrError = "";
	public String strJSResult = "";
	public Object mJSLock = new Object();  	//Used for JavaScript's Sync Call.
	private boolean bJSReturned = false;	//Set when a result has come that no wait has taken yet.
	
	/**
	 * Blocks until getJSResult has delivered a value, then clears the flag so the next call waits
	 * for a fresh result; the loop re-checks the flag after every wake. If interrupted, it returns
	 * with the flag unchanged.
	 */
	public void WaitForJSReturn() {
		synchronized (mJSLock)
		{
			try {
				while(!bJSReturned)
					mJSLock.wait();
				bJSReturned = false;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stretches the WebView over the whole container, from (0,0) to the container's own width and
	 * height.
	 */
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w  = r - l;
		int h  = b - t;
		mWebView.layout(0, 0, w, h);
	}
	
	/**
	 * Mirrors the same params onto the inner WebView, so Init must have run first.
	 */
	@Override
    public void setLayoutParams(ViewGroup.LayoutParams params) { 
		super.setLayoutParams(params);
		mWebView.setLayoutParams(params);
	}
	
	public AMWebView(Context context) {
		super(context);
	}
	
	public void Init(Context context) {
		createWebView(context);
	}
	
	@SuppressLint({"SetJavaScriptEnabled"})
	private void createWebView(Context context) {
		// Calling Init again removes the old WebView so only one remains as a child.
		if( mWebView != null) {
			removeView(mWebView);
		}
		mWebView = new WebView(context);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setDisplayZoomControls(false);
		mWebView.getSettings().setUseWideViewPort(true);		
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.setWebChromeClient(new WebChromeClient(){
			public boolean onJsPrompt(WebView view, String origin, String message,
                    String defaultValue, JsPromptResult result){
				// Pages raise events by calling prompt with this 14-character prefix; it is
				// stripped, so "JaltatraEvent>save" posts "save" with length 4, and the prompt is
				// confirmed with an empty string instead of showing a dialog.
				if (message!= null && message.startsWith("JaltatraEvent>")) {	
						String arg = message.substring(14);
						TrackMessage(66338, arg.length(), arg);
		                result.confirm("");
		                return true;
                }
				
				return super.onJsPrompt(view, origin, message, defaultValue, result);
			};
		});
	

		// Exposed to page scripts as eon_android: getJSResult completes a runJavaScript round
		// trip, and callbackappeon posts a string event to the native thread.
		class JsObject{
			@JavascriptInterface
			public void getJSResult( String strJSValue)
			{
				synchronized (mJSLock)
				{
					strJSResult = strJSValue;
					bJSReturned = true;
					mJSLock.notify();
				}
			}
			
			@JavascriptInterface
			public void callbackappeon(String strEvent){
				ContainerView parent = (ContainerView) AMWebView.this.getParent();
				if(parent!=null){
					Object tag = AMWebView.this.getTag(Tag_ThreadID);
					if(tag!=null){
						// The tag goes through its string form, so it must hold a decimal number.
						long lThreadId = Long.valueOf(String.valueOf(tag));
						NDKAppFunction.JavaPostJSMessage(lThreadId, parent.hashCode(), strEvent);
					}
				}
			}
		};
		mWebView.addJavascriptInterface(new JsObject(), "eon_android");

		// Forwards page load events to the native thread.
		mWebView.setWebViewClient(new WebViewClient() {
			// Each page callback updates local state first, then posts its message code to the
			// native thread with zero arguments.
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				bIsLoading = false;
				TrackMessage(66328, 0, 0);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				bIsLoading = true;
				TrackMessage(66327, 0, 0);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Kept for getLastError and getLastErrorCode.
				iErrorCode = errorCode;
				mStrError = description;
				TrackMessage(66329, 0, 0);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			};
		});

		addView(mWebView);
		mWebView.loadData("", "text/html", null);
	}
	
	/**
	 * Posts only when the WebView exists, the view has a parent and the thread tag is set;
	 * otherwise the message is dropped without notice.
	 */
	public void TrackMessage(int iMessage, int wParam, int lParam) {
		if( this.mWebView != null) {
			ContainerView parent = (ContainerView) AMWebView.this.getParent();
			if(parent!=null){
				Object tag = AMWebView.this.getTag(Tag_ThreadID);
				if(tag!=null){
					long lThreadId = Long.valueOf(String.valueOf(tag));
					NDKAppFunction.JavaPostThreadMessage(lThreadId, parent.hashCode(), iMessage, wParam, lParam, 0, 0);
				}
			}
		}
	}
	
	@Override
	public void setEnabled(boolean bEnable) {
		super.setEnabled(bEnable);
		if(mWebView != null)
		{
			// Disabling also turns off zoom; a listener returning true consumes every touch so the
			// page ignores input, while false lets touches through.
			WebSettings wbSettings = mWebView.getSettings();
			wbSettings.setSupportZoom(bEnable);
			if(bEnable == true)
			{
				mWebView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return false;
					}
				});
			}
			else
			{
				mWebView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
			}
		}
	}
	/**
	 * Same routing as the integer overload, but carries a string argument through
	 * JavaPostThreadMessageEx.
	 */
	public void TrackMessage(int iMessage, int wParam, String arg) {
		if( this.mWebView != null) {
			ContainerView parent = (ContainerView) AMWebView.this.getParent();
			if(parent!=null){
				Object tag = AMWebView.this.getTag(Tag_ThreadID);
				if(tag!=null){
					long lThreadId = Long.valueOf(String.valueOf(tag));
					NDKAppFunction.JavaPostThreadMessageEx(lThreadId, parent.hashCode(), iMessage, wParam, 0, 0, 0, arg);
					}
			}
		}
	}

	public void setUrl(String url) {
		// Any URL ending in "pdf" is passed as a parameter to an online viewer page, with wide
		// viewport off; setHelpUrl turns it back on.
		if (url.endsWith("pdf")) {
			mWebView.getSettings().setUseWideViewPort(false);
			url = "http://docs.google.com/gview?embedded=true&url=" + url;
		}
		mWebView.loadUrl(url);
	}
	
	public void setHelpUrl(String url) {
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.loadUrl(url);
	}

	public void stoploading() {
		mWebView.stopLoading();
	}

	public void reload() {
		mWebView.reload();
	}

	public void goback() {
		mWebView.goBack();
	}

	public void goforward() {
		mWebView.goForward();
	}

	public boolean cangoback() {
		return mWebView.canGoBack();
	}

	public boolean cangoforward() {
		return mWebView.canGoForward();
	}

	public String getLastError() {
		return mStrError;
	}

	public int getLastErrorCode() {
		return iErrorCode;
	}

	public void runJavaScript(String strJS) {
		// Backslashes are escaped first, then quotes and line breaks, so alert("a") is embedded as
		// eval("alert(\"a\")"); a leading 11-character javascript: prefix is dropped.
		String strTemp = "javascript:var strResult = eval(\"";
		if( strJS.startsWith("javascript:") == true){
			strJS = strJS.substring(11);
			strJS = strJS.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
		}else{
			strJS = strJS.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
		}
		strTemp += strJS;
		strTemp += "\")";
		// Three steps run in order: evaluate into the global strResult, hand it to getJSResult,
		// then reset it. evaluateJavascript needs API 19; older versions run each step as a
		// javascript: URL.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)  
		{  
			mWebView.evaluateJavascript(strTemp, null);
			strTemp ="javascript:eon_android.getJSResult(strResult)";
			mWebView.evaluateJavascript(strTemp, null);
			strTemp = "javascript:strResult = \"\"";
			mWebView.evaluateJavascript(strTemp, null);
		}else{
			mWebView.loadUrl(strTemp);
			strTemp ="javascript:eon_android.getJSResult(strResult)";
			mWebView.loadUrl(strTemp);
			strTemp = "javascript:strResult = \"\"";
			mWebView.loadUrl(strTemp);
		} 
	}
	
	public void loadLocalFile(String filePath) {
		String s = "file:///";
		s += filePath;
		mWebView.loadUrl(s);
	}

	public void loadHtmlString(String strHtmlString) {
		mWebView.loadDataWithBaseURL("", strHtmlString, "text/html", "UTF-8", "");
	}
	
	public void destroyWebView() {
		mWebView.destroy();
	}
	
	/**
	 * Set by onPageStarted and cleared by onPageFinished.
	 */
	private boolean bIsLoading = false;
	public boolean isLoading() {
		return bIsLoading;
	}
}
