package com.fentetra.sp.SPParser;

import java.util.HashMap;
import java.util.Map;

/**
 * CONTRACT STUB (issue A writes it): the system attributes, key = owner + name, value {owner, name, mode}.
 */
public final class SPPSysConstants {
	public static final Map<String, String[]> systemattr = new HashMap<>();

	private SPPSysConstants() {
	}

	public static String getSystemAttrName(String attrName) { return attrName; }
}
