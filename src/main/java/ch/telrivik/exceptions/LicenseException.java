/*
 * Checked exception for license failures; its four constructors only pass message and cause to
 * Exception.
 */
package ch.telrivik.exceptions;

public class LicenseException extends Exception{

	public LicenseException() {
		super();
	}

	public LicenseException(String message) {
		super(message);
	}

	public LicenseException(Throwable cause) {
		super(cause);
	}

	public LicenseException(String message, Throwable cause) {
		super(message, cause);
	}

}
