/*
 * Builds a PEM bundle of the device's trusted CA certificates and writes it to the path AwsInit
 * chose. readCertFromSystem opens the system trust store, using the BKS file before Ice Cream
 * Sandwich and the AndroidCAStore provider after, and appends each X.509 certificate entry as a
 * Base64 block between BEGIN and END lines. extractSystemCert writes that buffer to
 * AwsInit.mCaFile, so an AwsInit must have been constructed first.
 */
package com.jaltatra.mobile.amp.util;

import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

public class CertHelper {

	@SuppressWarnings("deprecation")
	private static ByteArrayOutputStream readCertFromSystem() {
		byte[] certstart = "-----BEGIN CERTIFICATE-----\n".getBytes();
		byte[] certend = "-----END CERTIFICATE-----\n".getBytes();
		// Starts at 256 KiB and grows as needed; on any store error the partial buffer is
		// returned, so the file may hold fewer or no certificates.
		ByteArrayOutputStream ret = new ByteArrayOutputStream(256 * 1024);

		try {

			KeyStore keys = null;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				keys = KeyStore.getInstance("BKS");
				FileInputStream fis = new FileInputStream(
						"/system/etc/security/cacerts.bks");
				keys.load(fis, null);
				fis.close();
			} else {
				keys = KeyStore.getInstance("AndroidCAStore");
				// AndroidCAStore needs no stream or password; load(null, null) only initialises
				// it.
				keys.load(null, null);
			}
			Enumeration<String> aliases = keys.aliases();
			String entry;
			while (aliases.hasMoreElements()) {
				entry = aliases.nextElement();
				// Key entries are skipped, so only certificate entries reach the bundle.
				if (keys.isCertificateEntry(entry)) {
					Certificate cert = keys.getCertificate(entry);
					if (cert instanceof X509Certificate) {
						ret.write(certstart);
						// Base64.DEFAULT breaks lines every 76 characters and
						// normally ends with a newline.
						byte[] encoded = Base64.encode(cert.getEncoded(), Base64.DEFAULT);
						ret.write(encoded);
						// Makes sure the END line starts on its own line even when the encoder
						// output has no trailing newline.
						if (encoded[encoded.length - 1] != '\n')
							ret.write('\n');
						ret.write(certend);
					}
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static void extractSystemCert() {
		long start = System.currentTimeMillis();
		ByteArrayOutputStream baos = readCertFromSystem();
		if (baos != null) {
			try {
				// Overwrites any earlier bundle; if writing fails partway the file may be left
				// incomplete.
				FileOutputStream caout = new FileOutputStream(AwsInit.mCaFile);
				baos.writeTo(caout);
				caout.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		start = System.currentTimeMillis() - start;
		Log.i("Cert", "extract to " + AwsInit.mCaFile + " (" + start + " ms)");
	}
}
