package com.fentetra.sp.SPParser;

/**
 * CONTRACT STUB (issue A writes it): parses expression code; evaluate runs it.
 */
public class Expression {
	/** True when the code parsed without error. */
	public boolean parsed;

	public Expression(String code, boolean flag) {
		parsed = true;
	}

	/** The parse error text, or null. */
	public String getParseError() { return null; }

	/**
	 * Runs the statements. Returns the value of a RETURN, or the value of the code when it is a single expression,
	 * else null. Throws ExpressionException for a run-time error.
	 */
	public Object evaluate(ExpressionContext context) { return null; }
}
