package com.fentetra.intf.opt;

import com.fentetra.intf.SIMPROCException;

/**
 * This class is used as an exception outputted during encountering an error during optimization.
 * @see SIMPROCException
 */
@SuppressWarnings("serial")
public class OptimizationException extends SIMPROCException {

	/**
	 * Overloaded constructor to include a message.
	 * @param message
	 */
	public OptimizationException(String message) {
		// Extends SIMPROCException, so it is unchecked and a catch for SIMPROCException also
		// catches it.
		super(message);
	}

	/**
	 * Overloaded constructor to include a message and throwable object.
	 * @param message
	 * @param throwable
	 */
	public OptimizationException(String message, Throwable throwable) {
		super(message, throwable);
	}
	
	/**
	 * Overloaded constructor to include a throwable object.
	 * @param throwable
	 */
	public OptimizationException(Throwable throwable) {
		// The message becomes the cause's toString, or null when the cause is null.
		super(throwable);
	}

}
