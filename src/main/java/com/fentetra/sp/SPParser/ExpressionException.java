package com.fentetra.sp.SPParser;

/**
 * An error while an expression is evaluated.
 */
public class ExpressionException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ExpressionException(String message) {
		super(message);
	}
}
