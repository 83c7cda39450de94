package com.fentetra.sp.model;

import org.w3c.dom.Element;

/**
 * The list of the global attributes of one kind (a <code>global…Attributes</code> element).
 */
public class GlobalAttributeListManager extends ListManager {

	public GlobalAttributeListManager(SPModel model, Element list) {
		super(model, list);
	}

	public boolean findGlobalName(String name) {
		return findName(name);
	}
}
