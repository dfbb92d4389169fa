/*
 * Lists the titles of the test cases in one category, read from the AmpTester registry under the
 * category name passed in the launching intent, and opens TestCaseActivity for the title the user
 * taps.
 */
package com.jaltatra.mobile.amp.test;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class TestCaseListActivity extends ListActivity {
	public static final String EXTRA_CATEGORY = "com.jaltatra.mobile.demo.TestCaseListActivity.EXTRA_CATEGORY";
	
	/**
	 * Category taken from the intent and forwarded unchanged to TestCaseActivity, so that activity
	 * looks up the tapped case in the same category.
	 */
	public String strTestCategory;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Intent intent = getIntent();
		strTestCategory = intent.getStringExtra(EXTRA_CATEGORY);		
		
		AmpTester ampTester = AmpTester.getTester();
		
		// getTestCases returns null for an unknown or empty category, which shows an empty list.
		String[] arrTextCases = ampTester.getTestCases(strTestCategory);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, 
				android.R.layout.simple_list_item_1, arrTextCases != null ? arrTextCases : new String[0]);
		setListAdapter(adapter);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The row's text is the title itself, so it serves directly as the lookup key instead of
		// the list position.
		String strTestCase = ((TextView) v).getText().toString();
		
		Intent intent = new Intent(this, TestCaseActivity.class);
		intent.putExtra(TestCaseActivity.EXTRA_CATEGORY, strTestCategory);
		intent.putExtra(TestCaseActivity.EXTRA_TESTCASE, strTestCase);
		startActivity(intent);
	}
}
