/*
 * Tests AppAWSService against a loopback HTTP server that answers with a fixed 5000-byte payload
 * and counts its requests. Each test starts the server on a free port, then starts the app through
 * AppStarter, and both are torn down afterwards. AWSUpdate blocks, so it runs on a daemon thread,
 * and AppStarter.until polls until that thread ends. The checks cover the saved file, the progress
 * dialog, the install intent, whether the process was killed, and ReleaseApp removing an app's
 * view from the main container.
 */
package com.jaltatra.mobile.amp.runtime;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.jaltatra.mobile.amp.AppStarter;
import com.jaltatra.mobile.amp.JaltatraActivity;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class AppAWSServiceTest {
	private ActivityController<JaltatraActivity> controller;
	private HttpServer server;
	private String base;
	/**
	 * Served for any requested path; its length is what the progress dialog's max and progress
	 * must equal.
	 */
	private final byte[] apk = new byte[5000];
	/**
	 * Counts hits on serveApk; the non-apk test expects it to stay at zero, proving no request was
	 * made.
	 */
	private final AtomicInteger requests = new AtomicInteger();
	/**
	 * Shared by the plain server and the HTTPS server of the secure test; the content length is
	 * sent before the body.
	 */
	private final HttpHandler serveApk = exchange -> {
		requests.incrementAndGet();
		exchange.sendResponseHeaders(200, apk.length);
		exchange.getResponseBody().write(apk);
		exchange.close();
	};

	@Before
	public void serve() throws Exception {
		// Fills the payload before any request so the saved file can be compared with it byte for
		// byte.
		Arrays.fill(apk, (byte) 0x5a);
		// Port 0 lets the system pick a free port, which is read back into base below.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", serveApk);
		server.start();
		base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
		// Starts the activity whose views, dialogs and started activities the tests inspect.
		controller = AppStarter.start();
	}

	@After
	public void stop() {
		server.stop(0);
		controller.pause().stop().destroy();
	}

	/**
	 * Stores AWSUpdate's return in result[0] from its own thread; as a daemon, a call that never
	 * returns cannot keep the JVM alive.
	 */
	private Thread update(String url, int[] result) {
		Thread t = new Thread(() -> result[0] = new AppAWSService().AWSUpdate(url));
		t.setDaemon(true);
		t.start();
		return t;
	}

	@Test
	public void releaseAppQuitsTheAppStartedUnderItsUrlAndItsDesktopLeavesMainView() throws Exception {
		// The container's first child is the view of the app started in serve(); createApp adds a
		// second child, whose hashCode it returns.
		ContainerView main = controller.get().findViewById(255);
		View own = main.getChildAt(0);
		int second = AppStarter.createApp("file:///apps/second.aws");
		assertEquals(second, main.getChildAt(1).hashCode());

		// A URL with no app behind it must leave both views in place; the removal is not
		// immediate, hence the poll.
		new AppAWSService().ReleaseApp("file:///apps/none.aws");
		new AppAWSService().ReleaseApp("file:///apps/second.aws");
		assertTrue(AppStarter.until(() -> main.getChildCount() == 1));
		assertSame(own, main.getChildAt(0));
	}

	@Test
	public void updateDownloadsTheApkWithProgressAndHandsItToTheInstaller() throws Exception {
		int[] result = new int[1];
		Thread t = update(base + "/pkg/update.apk", result);
		assertTrue(AppStarter.until(() -> !t.isAlive()));
		// 1 means a successful update; the failing tests expect 0.
		assertEquals(1, result[0]);

		// The file takes the last segment of the URL as its name and sits in external storage.
		File file = new File(Environment.getExternalStorageDirectory(), "update.apk");
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(apk.length, dialog.getMax());
		assertEquals(apk.length, dialog.getProgress());
		Intent install = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(file), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Handing the apk to the installer ends the process.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	/** localhost.p12 holds the server's key; surefire makes it the test JVM's trust store. */
	@Test
	public void updateOverHttpsSavesTheServedApkAndStartsTheInstaller() throws Exception {
		char[] pass = "changeit".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = getClass().getResourceAsStream("/localhost.p12")) {
			keys.load(in, pass);
		}
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, pass);
		SSLContext tls = SSLContext.getInstance("TLS");
		// The server presents the key from localhost.p12; null trust managers and random source
		// take the defaults.
		tls.init(factory.getKeyManagers(), null, null);
		HttpsServer secure = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		secure.setHttpsConfigurator(new HttpsConfigurator(tls));
		secure.createContext("/", serveApk);
		secure.start();
		try {
			int[] result = new int[1];
			Thread t = update("https://localhost:" + secure.getAddress().getPort() + "/pkg/secure.apk", result);
			assertTrue(AppStarter.until(() -> !t.isAlive()));
			assertEquals(1, result[0]);
			File file = new File(Environment.getExternalStorageDirectory(), "secure.apk");
			assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
			assertEquals(Uri.fromFile(file), shadowOf(controller.get()).getNextStartedActivity().getData());
		} finally {
			// Stopped here because @After only stops the plain HTTP server.
			secure.stop(0);
		}
	}

	@Test
	public void apkTheServerDoesNotHaveIsNeitherSavedNorInstalled() throws Exception {
		// This more specific context than / makes only /gone/ paths answer 404; 9 is the byte
		// length of the body written below.
		server.createContext("/gone/", exchange -> {
			exchange.sendResponseHeaders(404, 9);
			exchange.getResponseBody().write("not found".getBytes());
			exchange.close();
		});
		// Starts at -1 so a value left untouched cannot pass as the expected 0.
		int[] result = {-1};
		Thread t = update(base + "/gone/missing.apk", result);
		assertTrue(AppStarter.until(() -> !t.isAlive()));
		assertEquals(0, result[0]);
		assertFalse(new File(Environment.getExternalStorageDirectory(), "missing.apk").exists());
		// A failed download must not end the process.
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void urlThatIsNoApkReturnsZeroAtOnce() throws Exception {
		int[] result = {-1};
		Thread t = update(base + "/pkg/readme.txt", result);
		// The message names the failure if the call blocks instead of returning.
		assertTrue("AWSUpdate still waits", AppStarter.until(() -> !t.isAlive()));
		assertEquals(0, result[0]);
		assertEquals(0, requests.get());
		assertNull(ShadowDialog.getLatestDialog());
	}
}
