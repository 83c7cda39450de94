package com.fentetra.sp;

/**
 * CONTRACT STUB (issue B writes it).
 */
public class SPActivity {
	public String getFullName() { return null; }
}
