/*
 * Tests the Utils helpers against bundled resources and a per-test temporary folder. Keystore
 * calls must fail with a LicenseException. Base64 encoding, PEM body extraction, and file writing
 * and reading must round-trip.
 */
package ch.telrivik.idm.drivers.ejbcasoap.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import ch.telrivik.exceptions.LicenseException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Turns a classpath resource into a file-system path through its URI, so the resource must be
	 * on the test classpath.
	 */
	static String resource(String name) throws Exception {
		return new File(UtilsTest.class.getResource(name).toURI()).getPath();
	}

	// The embedded license has expired: every keystore call stops at the license check.
	@Test
	public void keystoreCallsEndInLicenseException() throws Exception {
		// The PKCS12 file is read in Base64 mode, so each keystore call below gets Base64 text.
		String p12 = Utils.ReadFile(resource("/test.p12"), true);
		assertThrows(LicenseException.class, () -> Utils.getPKCS12Keystore(p12, "secret"));
		assertThrows(LicenseException.class, () -> Utils.getCertificateFromPKCS12(p12, "secret", "test"));
		assertThrows(LicenseException.class, () -> Utils.PKCS12ChangePassword(p12, "secret", "other"));
		assertThrows(LicenseException.class, () -> Utils.PKCS12toJKS(p12, "secret", "changeit"));
	}

	@Test
	public void base64CertificateIsThePemBody() throws Exception {
		byte[] pem = Files.readAllBytes(Paths.get(resource("/test.pem")));
		X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(pem));
		// Removes the BEGIN and END lines and all whitespace, leaving the single-line body the
		// encoder must match.
		String body = new String(pem).replaceAll("-----[A-Z ]+-----|\\s", "");
		assertEquals(body, Utils.getBase64Certificate(cert));
	}

	@Test
	public void base64RoundTrip() {
		// The three bytes of "abc" give exactly four Base64 characters, with no padding.
		assertEquals("YWJj", Utils.Base64encode("abc"));
		assertEquals("key store", Utils.Base64decode(Utils.Base64encode("key store")));
	}

	@Test
	public void writeAndReadFile() throws IOException {
		String f = new File(tmp.getRoot(), "data").getPath();
		// With the flag true, the text is Base64-decoded before writing: AAEC/w== holds the bytes
		// 0, 1, 2 and 255, and 255 reads back as -1.
		Utils.WriteFile(f, "AAEC/w==", true);
		assertArrayEquals(new byte[]{0, 1, 2, -1}, Files.readAllBytes(Paths.get(f)));
		assertEquals("AAEC/w==", Utils.ReadFile(f, true));

		Utils.WriteFile(f, "abc", false);
		assertEquals("abc", Utils.ReadFile(f, false));

		// A missing file reads as an empty string, while a directory path raises IOException.
		assertEquals("", Utils.ReadFile(new File(tmp.getRoot(), "missing").getPath(), false));
		assertThrows(IOException.class, () -> Utils.ReadFile(tmp.getRoot().getPath(), false));
	}

	@Test
	public void writeFileIntoMissingFolderThrowsIOException() {
		String f = new File(tmp.getRoot(), "no-such-folder/x.txt").getPath();
		assertThrows(IOException.class, () -> Utils.WriteFile(f, "abc", false));
	}
}
