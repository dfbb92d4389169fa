/*
 * Drives the test-case screens as a user would. The category list, the case list and one case's
 * screen are each built from the intent that the previous click started. Pressing run stores the
 * case's procedure in JaltatraActivity.pTestCaseProc, and the app started afterwards logs that
 * procedure as passed. reset() clears that static and destroys the app. Two further tests cover a
 * category with no cases and an unknown case.
 */
package com.jaltatra.mobile.amp.test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltatra.mobile.amp.AppStarter;
import com.jaltatra.mobile.amp.JaltatraActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TestCaseScreensTest {
	private ActivityController<JaltatraActivity> app;

	@After
	public void reset() {
		// pTestCaseProc is static, so it outlives the activity and would otherwise carry into
		// later tests.
		JaltatraActivity.pTestCaseProc = 0;
		if (app != null)
			app.pause().stop().destroy();
	}

	/** Clicks the row that shows text and returns the activity the click started. */
	private static Intent click(android.app.ListActivity screen, String text) {
		ListView list = screen.getListView();
		// Rows match by equality of the adapter item with text, so the items must be the row
		// strings, and the first match wins.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text.equals(list.getAdapter().getItem(i))) {
				// Runs the list's click listener with a freshly built row view; the index serves
				// as both position and id.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return shadowOf(screen).getNextStartedActivity();
			}
		}
		// Fails the test instead of returning null when no row shows the text.
		throw new AssertionError(text + " not listed");
	}

	private static void collect(View v, List<View> out) {
		// Depth-first walk that adds v before its descendants.
		out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	@Test
	public void categoryCaseAndRunButtonStartTheAppWithTheCaseProcedure() throws Exception {
		TestCatogaryActivity categories = Robolectric.buildActivity(TestCatogaryActivity.class).setup().get();
		Intent toCases = click(categories, "Invoke Java");
		TestCaseListActivity cases = Robolectric.buildActivity(TestCaseListActivity.class, toCases).setup().get();
		Intent toCase = click(cases, "TestInvokeNativeAPI2");
		Activity testCase = Robolectric.buildActivity(TestCaseActivity.class, toCase).setup().get();

		List<View> views = new ArrayList<>();
		collect(testCase.getWindow().getDecorView(), views);
		Button run = null;
		List<String> texts = new ArrayList<>();
		for (View v : views) {
			// Button extends TextView, so it is checked first; the last Button found becomes run,
			// and its label stays out of texts.
			if (v instanceof Button)
				run = (Button) v;
			else if (v instanceof TextView)
				texts.add(((TextView) v).getText().toString());
		}
		assertTrue(texts.contains("TestInvokeNativeAPI2"));
		// The description on screen must match the tester's own record of the case.
		assertTrue(texts.contains(AmpTester.getTester().getTestCase("Invoke Java", "TestInvokeNativeAPI2").strDescription));

		run.performClick();
		Intent toApp = shadowOf(testCase).getNextStartedActivity();
		assertEquals(JaltatraActivity.class.getName(), toApp.getComponent().getClassName());
		long proc = AmpTester.getTester().getTestCaseProc("Invoke Java", "TestInvokeNativeAPI2");
		// Zero is what reset() restores, so a non-zero value shows the click set it.
		assertNotEquals(0, proc);
		assertEquals(proc, JaltatraActivity.pTestCaseProc);

		// the app thread runs the case's procedure, which passes
		app = AppStarter.start();
		// Polls the log for the line whose text carries the procedure value.
		assertTrue(AppStarter.until(() -> ShadowLog.getLogsForTag("TestInterfaceNdk").stream()
				.anyMatch(l -> l.msg.equals("test case " + proc + " passed"))));
	}

	@Test
	public void categoryWithoutCasesShowsAnEmptyList() {
		Intent intent = new Intent().putExtra(TestCaseListActivity.EXTRA_CATEGORY, "NoSuchCategory");
		TestCaseListActivity cases = Robolectric.buildActivity(TestCaseListActivity.class, intent).setup().get();
		// A category with no cases yields an empty list rather than an error.
		assertEquals(0, cases.getListView().getAdapter().getCount());
	}

	@Test
	public void unknownCaseShowsItsDialog() {
		Intent intent = new Intent().putExtra(TestCaseActivity.EXTRA_CATEGORY, "Invoke Java")
				.putExtra(TestCaseActivity.EXTRA_TESTCASE, "NoSuchCase");
		Robolectric.buildActivity(TestCaseActivity.class, intent).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The unknown case's name appears in brackets in the message.
		assertEquals("unknown testcase [NoSuchCase].", shadowOf(dialog).getMessage().toString());
	}
}
