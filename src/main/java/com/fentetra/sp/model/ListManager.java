package com.fentetra.sp.model;

import org.w3c.dom.Element;

/**
 * CONTRACT STUB (issue A writes it): a named list of the model (functions, distributions, entity types, resources).
 */
public class ListManager {
	public Element getListElement() { return null; }
	public boolean findName(String name) { return false; }
	public String getId(String name) { return null; }
	public void putInSampleTreeMap(Element entry) { }
}
