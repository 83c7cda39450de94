package com.fentetra.sp.model;

import com.fentetra.sp.sRnDist.SampleLibMgrObj;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A named list of the model (functions, distributions, entity types, resources): its entries are the child elements
 * of the list element, each with a unique <code>@name</code> and an <code>@id</code>.
 */
public class ListManager {
	private final SPModel model;
	private final Element list;

	public ListManager(SPModel model, Element list) {
		this.model = model;
		this.list = list;
	}

	public Element getListElement() { return list; }

	private Element getEntry(String name) {
		for (Node n = list.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && ((Element) n).getAttribute("name").equals(name)) return (Element) n;
		return null;
	}

	public boolean findName(String name) { return getEntry(name) != null; }

	public String getId(String name) {
		Element entry = getEntry(name);
		return entry == null ? null : entry.getAttribute("id");
	}

	/** Makes the entry usable by name in sample boxes and expressions. */
	public void putInSampleTreeMap(Element entry) {
		((SampleLibMgrObj) model.getFromRegistry("SampleLibMgrObj")).sampletreemap.put(entry.getAttribute("name"), entry);
	}
}
