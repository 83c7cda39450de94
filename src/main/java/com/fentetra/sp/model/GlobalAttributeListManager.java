package com.fentetra.sp.model;

/**
 * CONTRACT STUB (issue A writes it): a list of global attributes of one kind.
 */
public class GlobalAttributeListManager extends ListManager {
	public boolean findGlobalName(String name) { return false; }
}
