package com.fentetra.sp.optquest;

import org.w3c.dom.Element;

/**
 * CONTRACT STUB (issue C writes it).
 */
public class SPOptimization {
	public SPOptimization(Element optimize, String expressionConstraint) {
	}

	public boolean optimizationError() { return false; }
}
