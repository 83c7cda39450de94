package com.fentetra.sp;

/**
 * CONTRACT STUB (issue B writes it).
 */
public class SPConnection {
	public String getFullName() { return null; }
}
