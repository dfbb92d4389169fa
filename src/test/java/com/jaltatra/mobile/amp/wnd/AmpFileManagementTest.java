/*
 * Tests the AmpFileManagement singleton: the app name it reports from the main activity, and a
 * print counter that holds file clearing back while prints are pending. The counter and the
 * clearing work together: ClearFile deletes nothing while the count is above zero. Being a
 * singleton, its state carries over between calls within a test.
 */
package com.jaltatra.mobile.amp.wnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jaltatra.mobile.amp.R;
import com.jaltatra.mobile.amp.runtime.MobServiceApp;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AmpFileManagementTest {
	@Test
	public void appNameFromTheMainActivity() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		// GetAppName reads the name from the activity registered here, so that activity must be
		// set first.
		MobServiceApp.Instance().setMainActivity(act);
		assertEquals(act.getString(R.string.app_name), AmpFileManagement.Instance().GetAppName());
	}

	@Test
	public void clearFileWaitsUntilNoPrintIsPending() throws Exception {
		AmpFileManagement fm = AmpFileManagement.Instance();
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "print");
		File f = new File(dir, "page1.png");
		dir.mkdirs();
		f.createNewFile();
		// Two adds and one subtract leave one print pending.
		fm.AddPrintCount();
		fm.AddPrintCount();
		fm.SubCountPrint();
		assertEquals(1, fm.GetPrintCount());
		// A pending print makes ClearFile skip the directory, so the file is still there.
		fm.ClearFile(dir.getPath());
		assertTrue(f.exists());
		// The second subtract takes the count to 0, and the third leaves it at 0: the count does
		// not go below zero.
		fm.SubCountPrint();
		fm.SubCountPrint();
		assertEquals(0, fm.GetPrintCount());
		fm.ClearFile(dir.getPath());
		// With nothing pending, ClearFile deletes the files in the directory.
		assertFalse(f.exists());
		// The directory itself remains, empty; delete succeeds only for an empty, existing
		// directory.
		assertTrue(dir.delete());
	}
}
