package com.fentetra.sp.model;

import com.fentetra.sp.dom.SPDOM;
import com.fentetra.sp.sRnDist.SampleLibMgrObj;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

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

	public Element getListElement() {
		return list;
	}

	private Element getEntry(String name) {
		NodeList entries = SPDOM.selectNodeList(list, "*");
		for (int i = 0; i < entries.getLength(); i++) {
			Element entry = (Element) entries.item(i);
			if (entry.getAttribute("name").equals(name)) return entry;
		}
		return null;
	}

	public boolean findName(String name) {
		return getEntry(name) != null;
	}

	public String getId(String name) {
		Element entry = getEntry(name);
		return entry == null ? null : entry.getAttribute("id");
	}

	/** Makes the entry usable by name in sample boxes and expressions. */
	public void putInSampleTreeMap(Element entry) {
		((SampleLibMgrObj) model.getFromRegistry("SampleLibMgrObj")).sampletreemap.put(entry.getAttribute("name"), entry);
	}
}
