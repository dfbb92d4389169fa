/*
 * Shows one registered test case and lets the user start it. onCreate reads the category and title
 * from the launching intent and looks the record up in the AmpTester registry. It copies the
 * record's description and stores its procedure value in JaltatraActivity's static pTestCaseProc,
 * then builds the screen. The run button starts JaltatraActivity only when that static value is
 * non-zero; otherwise a dialog reports an unknown procedure. Pressing back posts a message to the
 * thread id held by JaltatraActivity before the normal back handling runs.
 */
package com.jaltatra.mobile.amp.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.TextView;

import com.jaltatra.mobile.amp.JaltatraActivity;
import com.jaltatra.mobile.amp.R;
import com.jaltatra.mobile.amp.inf.NDKAppFunction;
import com.jaltatra.mobile.amp.runtime.ContainerView;

/**
 * Shows one test case and launches JaltatraActivity to run its procedure.
 */
public class TestCaseActivity extends Activity {
	public static final String EXTRA_CATEGORY = "com.jaltatra.mobile.demo.TestCaseActivity.EXTRA_CATEGORY";
	public static final String EXTRA_TESTCASE = "com.jaltatra.mobile.demo.TestCaseActivity.EXTRA_TESTCASE";
	
	public String strTestCategory;
	public String strTestCaseTitle;
	public String strTestCaseDescription;
	
	/**
	 * Kept so the click listener can pass this activity as the Intent's context.
	 */
	public Activity mActivity = this;
	
	/**
	 * Places the title, description and run button at absolute positions inside the MainView
	 * container, sized from the visible window frame. It reads strTestCaseTitle and
	 * strTestCaseDescription, so onCreate must fill them before calling it.
	 */
	private void createUI() {
		AbsoluteLayout rootView = new AbsoluteLayout(this);
		ContainerView mainView = (ContainerView) findViewById(R.id.MainView);
		mainView.addView(rootView);
		mainView.setPadding(0, 0, 0, 0);
		
		Rect rect = new Rect(); 
		Window window = getWindow();   
		window.getDecorView().getWindowVisibleDisplayFrame(rect);   
		int nWidth = rect.right - rect.left;   
		int nHeight = rect.bottom - rect.top;   
		
		// Only the title is offset by the frame's left and top; the description and button use x 0
		// and fixed y values.
		AbsoluteLayout.LayoutParams titleViewLayout = new AbsoluteLayout.LayoutParams(nWidth, 100, rect.left, rect.top);
		TextView titleView = new TextView(this); 
		titleView.setLayoutParams(titleViewLayout);
		titleView.setText(strTestCaseTitle);
		rootView.addView(titleView);
		
		// Example: a 1080x1920 visible frame gives a 1080x100 title at the frame origin, a
		// 1080x1620 description at y 120 and a 1080x100 button at y 1670.
		AbsoluteLayout.LayoutParams descViewLayout = new AbsoluteLayout.LayoutParams(nWidth, nHeight - 300, 0, 120);
		TextView descView = new TextView(this); 
		descView.setLayoutParams(descViewLayout);
		descView.setGravity(Gravity.LEFT | Gravity.TOP);
		descView.setText(strTestCaseDescription);
		rootView.addView(descView);
		
		AbsoluteLayout.LayoutParams btnTestLayout = new AbsoluteLayout.LayoutParams(nWidth, 100, 0, nHeight - 250);
		Button btnTest = new Button(this);
		btnTest.setLayoutParams(btnTestLayout);
		btnTest.setText("Run TestCase");
		rootView.addView(btnTest);
		
		btnTest.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Zero is read as no procedure, which matches what AmpTester.getTestCaseProc
				// returns for a missing case.
				if (JaltatraActivity.pTestCaseProc != 0) {
					Intent intent = new Intent();
					intent.setPackage("com.jaltatra.mobile.amp");
					intent.setClass(mActivity, JaltatraActivity.class);
					startActivity(intent);
				}
				else {
					AlertDialog.Builder msgBox = new AlertDialog.Builder(TestCaseActivity.this);
					msgBox.setTitle("info");
					msgBox.setMessage("unknown testcase procedure.");
					msgBox.create().show();					
				}
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		
		Intent intent = getIntent();
		strTestCategory = intent.getStringExtra(EXTRA_CATEGORY);
		strTestCaseTitle = intent.getStringExtra(EXTRA_TESTCASE);
		
		AmpTester.TestCase testCase = AmpTester.getTester().getTestCase(strTestCategory, strTestCaseTitle);
		// For an unknown pair, a dialog is shown and the method returns before createUI, so no
		// title, description or run button is added.
		if (testCase == null) {
			AlertDialog.Builder msgBox = new AlertDialog.Builder(this);
			msgBox.setTitle("info");
			msgBox.setMessage("unknown testcase [" + strTestCaseTitle + "].");
			msgBox.create().show();
			return;
		}
		
		strTestCaseDescription = testCase.strDescription;
		// The handle is handed over through a static field on JaltatraActivity, so it must be set
		// before the run button starts that activity.
		JaltatraActivity.pTestCaseProc = testCase.pTestCaseProc;
		
		createUI();
	}
	
	@Override
	public void onBackPressed() {
        // The message goes to the thread whose id JaltatraActivity.mThreadId holds, and it is
        // posted before super.onBackPressed finishes this activity.
        NDKAppFunction.JavaPostThreadMessage(JaltatraActivity.mThreadId, 0, 18, 0, 0, 0, 0);
		super.onBackPressed();
	}
}
