/*
 * Command-line tool that reads a PKCS12 file, converts it in memory to a Java KeyStore through
 * Utils, and writes the result to disk. The file bytes travel as Base64 text: ReadFile encodes
 * them, Utils.PKCS12toJKS takes and returns Base64, and WriteFile decodes them before writing.
 */
package ch.telrivik.idm.drivers.ejbcasoap.utils;

import ch.telrivik.exceptions.LicenseException;

import java.io.File;
import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

/**
 * usage: java PKCS12toJKS FilePFX PasswordPFX FileJavaKeyStore [passphrase]
 * if passphrase is not specified default will be "changeit"
 *
 */

public class PKCS12toJKS {

	public static void main(String[] args) throws KeyStoreException, NoSuchProviderException, NoSuchAlgorithmException, CertificateException, UnrecoverableKeyException, IOException, LicenseException{

		if(args.length<3){
			System.err.println("usage: java PKCS12toJKS FilePFX PasswordPFX FileJavaKeyStore [passphrase]");
			System.exit(1);
		}
		
	    String fileName = args[0];
		String pfxPass = args[1];
		String jksFile = args[2];
		
	    // Used as the password for the JKS store and for each key entry when no fourth argument is
	    // given.
	    String jksPass = "changeit";

	    if(args.length>3)
			jksPass = args[3];

		
		// Checked up front because ReadFile returns an empty string, instead of failing, when the
		// file is missing.
		if(!new File(fileName).exists()){
			System.err.println("PKCS12 file not exists");
			System.exit(1);
		}
		
		String pfxContent = Utils.ReadFile(fileName, true);
		
		try {
			pfxContent = Utils.PKCS12toJKS(pfxContent, pfxPass, jksPass);
			Utils.WriteFile(jksFile, pfxContent, true);
			System.out.println("Conversion PKCS12 to JKS made successfuly.");
		} catch (LicenseException e) {
			throw new LicenseException(e.getMessage());
		}
		
	}
}
