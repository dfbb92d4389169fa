/*
 * Entry list of test categories. The native layer is initialized once when the class loads, and
 * the shared AmpTester registry is passed to TestInterfaceNdk.Initialize. The activity then lists
 * the registered category names and opens TestCaseListActivity for the one the user taps.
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

import com.jaltatra.mobile.amp.JaltatraActivity;

public class TestCatogaryActivity extends ListActivity {
	static {
		// Runs once per process, when the class is initialized, before any onCreate.
		JaltatraActivity.initNDK(null);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	
		AmpTester ampTester = AmpTester.getTester();
		TestInterfaceNdk.Initialize(ampTester);
		
		// Read after Initialize returns, so the list shows the registry as it stands at that
		// point.
		String[] arrTestCaseCategory = ampTester.getCategories();
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, 
				android.R.layout.simple_list_item_1, arrTestCaseCategory);
		setListAdapter(adapter);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		String strCategory = ((TextView) v).getText().toString();
		
		Intent intent = new Intent(this, TestCaseListActivity.class);
		intent.putExtra(TestCaseListActivity.EXTRA_CATEGORY, strCategory);
		startActivity(intent);
	}
}
