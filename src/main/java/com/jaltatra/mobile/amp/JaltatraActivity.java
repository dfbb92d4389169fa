package com.jaltatra.mobile.amp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jaltatra.mobile.amp.inf.NDKAppFunction;
import com.jaltatra.mobile.amp.runtime.AppAWSService;
import com.jaltatra.mobile.amp.runtime.MobServiceApp;
import com.jaltatra.mobile.amp.util.SysMiscUtils;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.util.ArrayList;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebViewEngine;

/**
 * The main screen. It holds the main ContainerView that app desktops are added to, a Cordova web
 * view for the apps' plugins and a splash shown until the app has loaded, and starts the app on
 * its own thread.
 */
public class JaltatraActivity extends CordovaActivity {
	private static final String Tag = "JaltatraActivity";
	private static final String EngineLibrary = "amp";
	/**
	 * The id the engine finds the main ContainerView by.
	 */
	private static final int MainViewId = 255;
	/**
	 * The Win32 quit message, posted to the app thread as a thread message (hWnd 0) in onDestroy.
	 */
	private static final int WM_QUIT = 18;
	/**
	 * The PayPal result is recognised by this code in onActivityResult; any other code goes on to
	 * Cordova.
	 */
	private static final int PAYPAL_REQUEST_CODE = 5;

	/**
	 * The thread of the running app, which messages from the screen go to; 0 until its desktop
	 * exists.
	 */
	public static long mThreadId = 0;
	/**
	 * The test case procedure handed to the engine when the app starts; 0 runs the app itself.
	 */
	public static long pTestCaseProc = 0;
	private static boolean mNDKInited = false;

	public interface ActivityResultListener {
		public void onResult(int val);
	}

	public interface ActivityStatusListener {
		public void onResume();
		public void onPause();
		public void onDestory();
		public void onNewIntent(Intent intent);
	}

	private ArrayList<ActivityStatusListener> mStatusListeners = new ArrayList<ActivityStatusListener>();
	private ExposedJsApiForCordovaPlugin mJSApi = null;
	private AppAWSService mAWSService = new AppAWSService();
	/**
	 * Volatile because it is written by the app thread and read on the main thread in onNewIntent;
	 * it is 0 until CreateApp returns.
	 */
	private volatile int mAppDesktopHandle = 0;
	private ImageView mSplashView = null;

	private boolean mIsPaypalActivity = false;
	private long mPaypalThreadID = 0;
	private int mPaypalRootView = 0;
	private int mPaymentHandle = 0;
	private String mPaymentInfo = "";
	private String mPaymentErrorInfo = "";

	/**
	 * Loads the engine once and hands it the locale; context may be null.
	 */
	public static synchronized void initNDK(Context context) {
		// A failed load is only logged, yet the engine is still marked loaded, so it is never
		// retried.
		if (mNDKInited)
			return;
		try {
			System.loadLibrary(EngineLibrary);
		} catch (UnsatisfiedLinkError e) {
			Log.e(Tag, "engine library not loaded: " + e.getMessage());
		}
		SysMiscUtils.LowLevelInit();
		mNDKInited = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before the app thread starts: it clears the desktop window, so the first
		// desktop made afterwards sets mThreadId.
		MobServiceApp.Instance().setMainActivity(this);
		initNDK(this);
		SysMiscUtils.Init(this);

		mJSApi = new ExposedJsApiForCordovaPlugin(this);
		// appView exists only after init(), so the chrome client is set after it.
		init();
		((WebView) appView.getView()).setWebChromeClient(new JaltatraWebChromClient(this));

		// A launch with no data URI passes an empty URL.
		final String appUrl = getIntent().getDataString() == null ? "" : getIntent().getDataString();
		new Thread() {
			public void run() {
				// CreateApp runs off the main thread, so the activity does not wait for it.
				mAppDesktopHandle = mAWSService.CreateApp(appUrl, pTestCaseProc);
			}
		}.start();
	}

	/**
	 * The Cordova web view lies under the main ContainerView; the splash covers both.
	 */
	@Override
	protected void createViews() {
		FrameLayout root = new FrameLayout(this);
		// Children added later draw on top: the web view is at the bottom, then the inflated
		// layout, then the splash.
		root.addView(appView.getView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		getLayoutInflater().inflate(R.layout.activity_main, root, true);
		mSplashView = new ImageView(this);
		mSplashView.setBackgroundColor(Color.WHITE);
		mSplashView.setScaleType(ImageView.ScaleType.CENTER);
		mSplashView.setImageResource(getApplicationIcon());
		root.addView(mSplashView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(root);
	}

	@Override
	public <T extends View> T findViewById(int id) {
		// Only the engine's fixed id 255 is mapped to the layout's MainView; every other id passes
		// through unchanged.
		return super.findViewById(id == MainViewId ? R.id.MainView : id);
	}

	public int getIdByName(String name) {
		// getIdentifier returns 0 when no id of that name exists.
		return getResources().getIdentifier(name, "id", getPackageName());
	}

	public CordovaWebViewEngine getCordovaWebViewEngine() {
		return appView.getEngine();
	}

	ExposedJsApiForCordovaPlugin getJaltatraJSApiObject() {
		return mJSApi;
	}

	/**
	 * Keeps the splash above a desktop just added.
	 */
	public void updateSplash() {
		if (mSplashView != null)
			mSplashView.bringToFront();
	}

	public void onAppLoaded() {
		if (mSplashView != null) {
			((ViewGroup) mSplashView.getParent()).removeView(mSplashView);
			mSplashView = null;
		}
	}

	public int getApplicationIcon() {
		return getApplicationInfo().icon;
	}

	/**
	 * Brings this screen back; onNewIntent then shows the app's desktop.
	 */
	public void onNotificationClicked(Context context, Intent intent) {
		Intent front = new Intent(context, JaltatraActivity.class);
		// REORDER_TO_FRONT brings back the running instance instead of starting a second one;
		// NEW_TASK is needed when context is not an activity.
		front.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(front);
	}

	public void addStatusListener(ActivityStatusListener listener) {
		// Duplicates are ignored, so each listener gets each event once.
		if (!mStatusListeners.contains(listener))
			mStatusListeners.add(listener);
	}

	public void removeStatusListener(ActivityStatusListener listener) {
		mStatusListeners.remove(listener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The loop runs over a copy, so a listener may add or remove listeners while it is being
		// called.
		for (ActivityStatusListener l : new ArrayList<ActivityStatusListener>(mStatusListeners))
			l.onResume();
	}

	@Override
	protected void onPause() {
		// Listeners pause before super.onPause, the reverse of onResume, which calls them after
		// super.
		for (ActivityStatusListener l : new ArrayList<ActivityStatusListener>(mStatusListeners))
			l.onPause();
		super.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		for (ActivityStatusListener l : new ArrayList<ActivityStatusListener>(mStatusListeners))
			l.onNewIntent(intent);
		// A handle of 0 means CreateApp has not returned, so there is no desktop to switch to yet.
		if (mAppDesktopHandle != 0)
			mAWSService.SwitchApp(mAppDesktopHandle);
	}

	@Override
	public void onDestroy() {
		for (ActivityStatusListener l : new ArrayList<ActivityStatusListener>(mStatusListeners))
			l.onDestory();
		// The quit message is sent only if a desktop has set the app thread's id.
		if (mThreadId != 0)
			NDKAppFunction.JavaPostThreadMessage(mThreadId, 0, WM_QUIT, 0, 0, 0, 0);
		SysMiscUtils.UnInit(this);
		super.onDestroy();
	}

	public void setIsPaypalActivity(boolean isPaypal) {
		mIsPaypalActivity = isPaypal;
	}

	public void setPaypalThreadID(long threadId) {
		mPaypalThreadID = threadId;
	}

	public void setPaypalRootView(int rootView) {
		mPaypalRootView = rootView;
	}

	public void setPaymentHandle(int handle) {
		mPaymentHandle = handle;
	}

	public String getPaymentInfo() {
		return mPaymentInfo;
	}

	public String getPaymentErrorInfo() {
		return mPaymentErrorInfo;
	}

	/**
	 * The PayPal payment started by PaymentUtility returns here with request code 5: its
	 * confirmation on success, otherwise the reason it failed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == PAYPAL_REQUEST_CODE && mIsPaypalActivity) {
			// The intent may be null, for example when the payment was cancelled.
			PaymentConfirmation confirm = intent == null ? null : (PaymentConfirmation) intent.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
			if (resultCode == RESULT_OK && confirm != null) {
				mPaymentInfo = confirm.toJSONObject().toString();
				mPaymentErrorInfo = "";
			} else {
				mPaymentInfo = "";
				// Every other outcome, including RESULT_OK without a confirmation, is reported as
				// cancelled.
				mPaymentErrorInfo = resultCode == PaymentActivity.RESULT_EXTRAS_INVALID ? "invalid payment" : "canceled";
			}
			// A PayPal result is handled here and does not reach Cordova's plugins.
			return;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
}
