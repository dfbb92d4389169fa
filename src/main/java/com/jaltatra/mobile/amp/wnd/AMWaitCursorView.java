/*
 * Shows a borderless busy indicator as a progress dialog. onCreate turns off background dimming,
 * reads the main activity's display density and registers a show listener. Only when the dialog is
 * shown does that listener load two asset bitmaps and stack them, centred, in a RelativeLayout
 * sized from the background image. It then replaces the dialog's content with that layout and
 * starts an endless rotation on the foreground image.
 */
package com.jaltatra.mobile.amp.wnd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jaltatra.mobile.amp.runtime.MobServiceApp;

import java.io.IOException;
import java.io.InputStream;

public class AMWaitCursorView extends ProgressDialog{
	
	private float mDensity;
	/**
	 * Holds the dialog itself so the anonymous show listener can reach its context and content
	 * view; set at the start of onCreate, before the listener can run.
	 */
	private AMWaitCursorView mThis;
	
	public AMWaitCursorView(Context context) {
		super(context);
	}
	
	public AMWaitCursorView(Context context, int theme) {
        super(context, theme);
    }
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mThis = this;
		Window window = getWindow();
		LayoutParams params = window.getAttributes();
		 
	    // Set new layout parameters.
		params.dimAmount = 0;
		DisplayMetrics outMetrics  = new DisplayMetrics();
		Activity activity = MobServiceApp.Instance().getMainActivity();
		activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		mDensity  = outMetrics.density;
		
		OnShowListener showListener = new OnShowListener(){
			public void onShow(DialogInterface dialog) {
				Activity activity = MobServiceApp.Instance().getMainActivity();
				Context context  = mThis.getContext();
				ImageView imgBkgnd = new ImageView(context); 
				ImageView imgWait = new ImageView(context);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				// Both streams close automatically; if either asset cannot be opened, the
				// IOException is only printed and both image views are added without a bitmap.
				try (InputStream bk = activity.getAssets().open("images/waitcursorbk.png"); InputStream wait = activity.getAssets().open("images/waitcursor.png")) {
					Bitmap bm = BitmapFactory.decodeStream(bk);
					imgBkgnd.setImageBitmap(bm);
					// setImageAlpha exists only from API 16, so older devices draw the background
					// fully opaque; 100 out of 255 leaves it partly transparent.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
						imgBkgnd.setImageAlpha(100);
					}
					// One LayoutParams object sizes both views, so the spinner is drawn in the
					// background's box: a 64×64 bitmap at density 2.0 gives 128×128.
					lp.width = (int) (bm.getWidth() * mDensity);
					lp.height  = (int) (bm.getHeight() * mDensity);
					bm = BitmapFactory.decodeStream(wait);
					imgWait.setImageBitmap(bm);
				} catch (IOException e) {
					e.printStackTrace();
				}
				RelativeLayout layout = new RelativeLayout(context);
				layout.setGravity(Gravity.CENTER);
				layout.addView(imgBkgnd, lp);
				layout.addView(imgWait, lp);
				mThis.setContentView(layout);
				
				// Turns from 0 to 359 degrees about the image centre, repeats forever (-1), and
				// makes one turn every 3000 ms at constant speed.
				Animation anim = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				anim.setRepeatCount(-1);
				anim.setDuration(3000);
				anim.setInterpolator(new LinearInterpolator());
				imgWait.setAnimation(anim);
			}
			
		};
		setOnShowListener(showListener);
	}
}
