/*
 * Runs the command-line converter on the bundled PKCS12 resource and expects a LicenseException.
 * The output path sits in a per-test temporary folder.
 */
package ch.telrivik.idm.drivers.ejbcasoap.utils;

import static org.junit.Assert.assertThrows;

import ch.telrivik.exceptions.LicenseException;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PKCS12toJKSTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// The converter reaches the expired license check and ends there.
	@Test
	public void converterEndsInLicenseException() throws Exception {
		// Arguments go in this order: input PKCS12 path, password, output JKS path.
		String[] args = { UtilsTest.resource("/test.p12"), "secret", new File(tmp.getRoot(), "out.jks").getPath() };
		assertThrows(LicenseException.class, () -> PKCS12toJKS.main(args));
	}
}
