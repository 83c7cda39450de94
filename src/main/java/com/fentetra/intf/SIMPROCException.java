package com.fentetra.intf;

/**
 * This class extends RuntimeException to include the option of passing an optional throwable object as well as defining any cause for the
 * exception.
 */
@SuppressWarnings("serial")
public class SIMPROCException extends RuntimeException {

	/**
	 * Overloaded constructor to include a message.
	 * @param message
	 */
	public SIMPROCException(String message) {
		// Unchecked, so callers need not declare it; the cause stays null unless it is set later
		// with initCause.
		super(message);
	}

	/**
	 * Overloaded constructor to include a message and throwable object.
	 * @param message
	 * @param throwable
	 */
	public SIMPROCException(String message, Throwable throwable) {
		super(message, throwable);
	}
	
	/**
	 * Overloaded constructor to include a throwable object.
	 * @param throwable
	 */
	public SIMPROCException(Throwable throwable) {
		// The message becomes the cause's toString, or null when the cause is null.
		super(throwable);
	}
	
}
