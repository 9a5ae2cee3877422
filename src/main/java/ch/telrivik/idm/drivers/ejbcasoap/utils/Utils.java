package ch.telrivik.idm.drivers.ejbcasoap.utils;

import ch.telrivik.exceptions.LicenseException;
import ch.telrivik.idm.drivers.ejbcasoap.license.EjbcaSoap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

import javax.crypto.Cipher;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;

public class Utils {
	
	private static final String MsgExpired = Base64decode("TGljZW5zZSBleHBpcmVkLiBQbGVhc2UgY29udGFjdCBTS3lQUk8gQUcgLSB3d3cuc2t5cHJvLmNo");
	private static final String MsgNoLicense = Base64decode("TGljZL4bBXUmrBrvSGmdQQ4we6Rxoiqfk3WmZ61hngHxsPGkPnKEzSTfe7GyD62qgDMydUZWE7bXBv3yIRxbWXB7x2epm2t8rYHsLsBx");

	private static final String EJBCASoap_ProductName = "EJBCA.SOAP";
	private static long IDx=0;
	
	// Decrypts the license with the public key and stores its expiry time (end of the expiry day) in IDx
	static{
		try{
			// Registered only if absent, because the cipher, key factory and PKCS12 keystore are
			// all requested from provider "BC".
			if (Security.getProvider("BC") == null)
				Security.addProvider(new BouncyCastleProvider());
			
			// Raw RSA with no padding; decrypting with the public key recovers data produced with
			// the matching private key.
			Cipher rsa = Cipher.getInstance("RSA/NONE/NoPadding", "BC");
			
			KeyFactory kf = KeyFactory.getInstance("RSA", "BC");
	        // Public exponent 0x10001 is 65537.
	        RSAPublicKey pubKey = (RSAPublicKey) kf.generatePublic(new RSAPublicKeySpec(new BigInteger("99e6fcff7656b202af95622dd0d1d286bbfb031955503ea1f63b0f09c5e4a789987ca7c2e14f8e366ae16dba73cb1e9d88e6ab748822cfe5fb4409becc76dbdee40772bdf0875265470fabd16e595acf8698dc2e094702f821a449eec55e1c4c23ea285467982eb7fdaa2393862afa0ba5fd183b2d0c70eab522d857a5129688f35e46ddeff7c5d4ebe1f8b3cc8ad2c96f0492c117a9784b6ab6307e4fad072f838ec50ede0b25a0d36d36bc49a68c130b90417663280e060b5da907d1abb67f42cd0072374cbbeb6b5e543b7f88242f25dee3de120c22f134a34870d0a29af28d9401c9f4016bc4e0e6bc58839cdfd7b652751b883e9da8c73854c2cb0bd3d5",16), new BigInteger("10001",16)));

			rsa.init(Cipher.DECRYPT_MODE, pubKey);			

			// The first two characters hold a format number; only format 1 is parsed, and anything
			// else leaves IDx at 0.
			if(Integer.parseInt(EjbcaSoap.License.substring(0,2))==1){
				String lic = EjbcaSoap.License.substring(2);
				
				String licData = new String(rsa.doFinal(Base64.decode(lic.getBytes())));
								
				// Fields are pipe-separated: field 2 must equal the product name and field 3 is
				// the expiry date as yyyyMMdd.
				String lData[] =  licData.split("\\|");
				
				if(EJBCASoap_ProductName.equals(lData[2])){
					// Adds one day (24*60*60*1000 = 86,400,000 ms) to midnight of the parsed date
					// in the default time zone, so the license stays valid through the whole
					// expiry day.
					IDx = (new SimpleDateFormat("yyyyMMdd")).parse(lData[3]).getTime() + 24*60*60*1000;
					
					lic="";
				}
			}
		}
		catch(Exception e){}
	}
	
	
    /**
     * IDx 0 means no license was accepted; an IDx earlier than now means it has expired.
     */
    private static void TestProvider() throws LicenseException{
    	
    	if(IDx==0)
    		throw new LicenseException(MsgNoLicense);
    	
    	if(IDx<((new Date()).getTime()))
    		throw new LicenseException(MsgExpired);
    }


	/**
	 * Decoded bytes become a string in the platform default charset.
	 */
	public static String Base64decode(String data){
		return new String(Base64.decode(data));
	}

	/**
	 * The string's default-charset bytes are what gets encoded.
	 */
	public static String Base64encode(String data){
		return new String(Base64.encode(data.getBytes()));
	}

	
	/**
	 * returns PKCS12 keystore 
	 * 
	 * @param base64Content
	 * @param password
	 * @return
	 * @throws KeyStoreException
	 * @throws NoSuchProviderException
	 * @throws NoSuchAlgorithmException
	 * @throws CertificateException
	 * @throws IOException
	 * @throws LicenseException 
	 */
	public static KeyStore getPKCS12Keystore(String base64Content, String password) throws KeyStoreException, NoSuchProviderException, NoSuchAlgorithmException, CertificateException, IOException, LicenseException{

		KeyStore ks = null;
		
		// The license check runs first, so every keystore operation in this class fails with
		// LicenseException when unlicensed.
		TestProvider();
		
		ks = KeyStore.getInstance("PKCS12", "BC");
		// The content is Base64 text; the same password unlocks the PKCS12 store.
		ks.load(new ByteArrayInputStream(Base64.decode(base64Content)), password.toCharArray());
		return ks;
		
	}
	
	
	/**
	 * returns the certificate associated to the alias
	 * @param base64Content
	 * @param password
	 * @return
	 * @throws KeyStoreException
	 * @throws NoSuchProviderException
	 * @throws NoSuchAlgorithmException
	 * @throws CertificateException
	 * @throws IOException
	 * @throws LicenseException 
	 */
	public static X509Certificate getCertificateFromPKCS12(String base64Content, String password, String alias) throws KeyStoreException, NoSuchProviderException, NoSuchAlgorithmException, CertificateException, IOException, LicenseException{

		KeyStore ks = getPKCS12Keystore(base64Content, password);
		
		// KeyStore.getCertificate returns null when the alias is unknown, so this can return null.
		return (X509Certificate) ks.getCertificate(alias);
		
	}
	
	/**
	 * returns the certificate in base64 format
	 * @param certificate
	 * @return
	 * @throws KeyStoreException
	 * @throws NoSuchProviderException
	 * @throws NoSuchAlgorithmException
	 * @throws CertificateException
	 * @throws IOException
	 */
	public static String getBase64Certificate(X509Certificate certificate) throws KeyStoreException, NoSuchProviderException, NoSuchAlgorithmException, CertificateException, IOException{

		return new String(Base64.encode(certificate.getEncoded()));
		
	}
	
	
	/**
	 * changes the password of a PKCS12 keystore
	 * 
	 * @param base64Content
	 * @param currentPassword
	 * @param newPassword
	 * @return
	 * @throws KeyStoreException
	 * @throws NoSuchProviderException
	 * @throws NoSuchAlgorithmException
	 * @throws CertificateException
	 * @throws IOException
	 * @throws LicenseException 
	 */
	public static String PKCS12ChangePassword(String base64Content, String currentPassword, String newPassword) throws KeyStoreException, NoSuchProviderException, NoSuchAlgorithmException, CertificateException, IOException, LicenseException{
		
		String pfxb64 = "";
		ByteArrayOutputStream ostr = null;
		try{
			KeyStore ks = getPKCS12Keystore(base64Content, currentPassword);
			ostr = new ByteArrayOutputStream();
			// Re-serializes the loaded store under the new password; the caller gets it back as
			// Base64.
			ks.store(ostr , newPassword.toCharArray());
			ostr.flush();
			pfxb64 = new String(Base64.encode(ostr.toByteArray()));
		}
		catch (LicenseException e) {
			throw new LicenseException(e.getMessage());
		}
		finally{
			if(ostr !=null)
				ostr.close();
		}
		
		return pfxb64;

	}

	/**
	 * transform pfx file (PKCS12) to jks file (java) 
	 * @param pfxBase64Content
	 * @param pfxPassword
	 * @param jksPassword
	 * @return
	 * @throws KeyStoreException
	 * @throws NoSuchProviderException
	 * @throws NoSuchAlgorithmException
	 * @throws CertificateException
	 * @throws IOException
	 * @throws UnrecoverableKeyException
	 * @throws LicenseException 
	 */
	public static String PKCS12toJKS(String pfxBase64Content, String pfxPassword, String jksPassword) throws KeyStoreException, NoSuchProviderException, NoSuchAlgorithmException, CertificateException, IOException, UnrecoverableKeyException, LicenseException{
		
		String base64JKS = "";
		ByteArrayOutputStream ostr = null;
		try{
			KeyStore ks = getPKCS12Keystore(pfxBase64Content, pfxPassword);
			KeyStore ksNew = KeyStore.getInstance("JKS");
			// An empty JKS must be initialized with load(null, null) before entries can be added.
			ksNew.load( null, null );
			 
			Enumeration<String> e = ks.aliases();
			while ( e.hasMoreElements() )
			{
			    String alias = e.nextElement();
			    if ( ks.isKeyEntry( alias ) )
			    {
			       // Private keys are read with the store password, so the PKCS12 keys must use
			       // the same password as the store.
			       Key key = ks.getKey(alias ,pfxPassword.toCharArray());
			       Certificate[] chain = ks.getCertificateChain( alias );
			       // Each key entry is re-protected with the JKS password and keeps its
			       // certificate chain.
			       ksNew.setKeyEntry( alias, key, jksPassword.toCharArray(), chain );
				}
				else if ( ks.isCertificateEntry( alias ) )
				{
				    // Trusted certificates are copied as they are; aliases of any other entry type
				    // are not copied.
				    ksNew.setCertificateEntry( alias, ks.getCertificate( alias ) );
				}
			}

			ostr = new ByteArrayOutputStream();
			ksNew.store(ostr , jksPassword.toCharArray());
			ostr.flush();
			base64JKS = new String(Base64.encode(ostr.toByteArray()));
			
		}
		finally{
			if(ostr !=null)
				ostr.close();
		}
		
		return base64JKS;

	}
	
	/**
	 * Write content to file, Base64-decoding it first if is64 is set
	 * @param filename
	 * @param content
	 * @param is64
	 * @throws IOException
	 */
	public static void WriteFile(String filename, String content, boolean is64) throws IOException{
		FileOutputStream fos =null;
		try{
		
			// With is64 the content is Base64-decoded to raw bytes; otherwise its default-charset
			// bytes are written.
			ByteArrayInputStream sourceStream = new ByteArrayInputStream(is64 ? Base64.decode(content) : content.getBytes());
			fos = new FileOutputStream(filename);			
			
			int rc=0;
			byte[] buf = new byte[1024];
			// Copies in 1024-byte chunks until end of stream.
			while((rc = sourceStream.read(buf))!=-1)
				fos.write(buf,0,rc);
			
			fos.flush();	
		}
		finally{
			if(fos !=null)
				fos.close();
		}
	}

	
	/**
	 * Read File content, Base64-encoded if is64 is set
	 * @param filename
	 * @param is64
	 * @return
	 * @throws IOException
	 */
	public static String ReadFile(String filename, boolean is64) throws IOException{
		FileInputStream fis = null;
		String r = "";

		try{
			fis = new FileInputStream(filename);
			ByteArrayOutputStream ostr = new ByteArrayOutputStream();
			int rc=0;
			byte[] buf = new byte[1024];
			while((rc = fis.read(buf))!=-1)	
				ostr.write(buf,0,rc);

			ostr.flush();
			
			// With is64 the raw bytes are returned Base64-encoded, so binary files such as
			// keystores survive as text.
			r =  new String(is64 ? Base64.encode(ostr.toByteArray()) : ostr.toByteArray());
		}
		catch(FileNotFoundException e){
			// A missing file reads as ""; a file that exists but cannot be read reaches the caller.
			if(new File(filename).exists())
				throw e;
		}
		finally{
			if(fis !=null)
				fis.close();
		}
		
		return r;
	}
	
	
	public static void main(String[] arg){
	}
}
