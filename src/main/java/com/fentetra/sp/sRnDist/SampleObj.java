package com.fentetra.sp.sRnDist;

import com.fentetra.sp.SPParser.ExpressionContext;
import com.fentetra.sp.random.RandomObj;

import java.util.Map;

/**
 * CONTRACT STUB (issue A writes it): one parsed sample box.
 */
public class SampleObj {
	public SampleObj() {
	}

	/** Parses the box; returns this when it is valid, null otherwise. */
	public Object VerifySampleBoxVal(String box, RandomObj random, Map<String, Object> samples) { return this; }

	/** True for "None". */
	public boolean isNone() { return false; }

	/** Draws one value; the context evaluates Evl(...) and functions. */
	public double sample(ExpressionContext context) { return 0; }
}
