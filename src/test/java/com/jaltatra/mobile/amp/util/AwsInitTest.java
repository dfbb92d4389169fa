/*
 * Tests AwsInit.Execuate, which copies the config/Aws assets into the app's external files
 * directory and writes the CA store's certificates into cacert.pem. Robolectric gives no
 * AndroidCAStore keystore, so the test installs a top-priority provider whose store holds one
 * certificate from the JDK trust store. The provider is removed after the test. Running Execuate
 * twice shows that an existing aws.xml stops the tree from being copied again, while awsV1.xml is
 * rewritten on each run.
 */
package com.jaltatra.mobile.amp.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AwsInitTest {
	/**
	 * Static because the KeyStore framework creates CaStoreSpi by class name, leaving no other way
	 * to hand it the certificate.
	 */
	static X509Certificate ca;

	/** Plays the device's CA store: holds one certificate taken from the JDK's trust store. */
	static class CaStoreProvider extends Provider {
		CaStoreProvider() {
			super("TestCaStore", "1", "test");
			// Maps the AndroidCAStore keystore type to CaStoreSpi by name, which is why that class
			// is public.
			put("KeyStore.AndroidCAStore", CaStoreSpi.class.getName());
		}
	}

	/**
	 * A read-only store with the single alias "ca"; its write, store and load methods do nothing.
	 */
	public static class CaStoreSpi extends KeyStoreSpi {
		public Key engineGetKey(String a, char[] p) { return null; }
		public Certificate[] engineGetCertificateChain(String a) { return null; }
		public Certificate engineGetCertificate(String a) { return "ca".equals(a) ? ca : null; }
		public Date engineGetCreationDate(String a) { return null; }
		public void engineSetKeyEntry(String a, Key k, char[] p, Certificate[] c) {}
		public void engineSetKeyEntry(String a, byte[] k, Certificate[] c) {}
		public void engineSetCertificateEntry(String a, Certificate c) {}
		public void engineDeleteEntry(String a) {}
		public Enumeration<String> engineAliases() { return Collections.enumeration(List.of("ca")); }
		public boolean engineContainsAlias(String a) { return "ca".equals(a); }
		public int engineSize() { return 1; }
		public boolean engineIsKeyEntry(String a) { return false; }
		public boolean engineIsCertificateEntry(String a) { return "ca".equals(a); }
		public String engineGetCertificateAlias(Certificate c) { return null; }
		public void engineStore(OutputStream o, char[] p) {}
		public void engineLoad(InputStream i, char[] p) {}
	}

	/**
	 * Reads an asset whole so the copied file can be compared with it.
	 */
	private static byte[] asset(Application app, String name) throws Exception {
		try (InputStream in = app.getAssets().open(name)) {
			return in.readAllBytes();
		}
	}

	private static String text(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@After
	public void removeCaStore() {
		// Removing the provider by name keeps it from serving AndroidCAStore to later tests.
		Security.removeProvider("TestCaStore");
	}

	@Test
	public void configAndCaBundleLandOnceAndV1FilesOnEveryRun() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		KeyStore jdk = KeyStore.getInstance(KeyStore.getDefaultType());
		try (InputStream in = new FileInputStream(System.getProperty("java.home") + "/lib/security/cacerts")) {
			// The certificates can be read without a password.
			jdk.load(in, null);
		}
		// Any certificate will do, so the first alias is taken.
		ca = (X509Certificate) jdk.getCertificate(jdk.aliases().nextElement());
		// Position 1 puts it ahead of every installed provider.
		Security.insertProviderAt(new CaStoreProvider(), 1);
		new AwsInit(app).Execuate();
		File dir = app.getExternalFilesDir(null);
		for (String name : new String[] {"aws.xml", "awsV1.xml", "aws104V1.xml"})
			assertArrayEquals(name, asset(app, "config/Aws/" + name), Files.readAllBytes(new File(dir, name).toPath()));
		String pem = text(new File(dir, "cacert.pem"));
		// Base64.DEFAULT wraps lines and ends with a newline, so the END line follows directly
		// after the encoded body.
		assertEquals("-----BEGIN CERTIFICATE-----\n" + Base64.encodeToString(ca.getEncoded(), Base64.DEFAULT)
				+ "-----END CERTIFICATE-----\n", pem);

		// the marker aws.xml keeps the copied tree; the V1 files are written again
		Files.write(new File(dir, "aws.xml").toPath(), "local".getBytes());
		// 4096 zero bytes differ from the asset, so a match after the second run proves the file
		// was rewritten.
		Files.write(new File(dir, "awsV1.xml").toPath(), new byte[4096]);
		new AwsInit(app).Execuate();
		// aws.xml still holding "local" proves the copy was skipped.
		assertEquals("local", text(new File(dir, "aws.xml")));
		assertArrayEquals(asset(app, "config/Aws/awsV1.xml"), Files.readAllBytes(new File(dir, "awsV1.xml").toPath()));
	}
}
