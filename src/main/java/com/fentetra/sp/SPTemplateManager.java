package com.fentetra.sp;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The model templates of <code>xml/Templates.xml</code>: <code>category[@name]/template[@name]</code>, each holding
 * one template element. Callers import the returned element into their document.
 */
public final class SPTemplateManager {

	private static final Map<String, Element> TEMPLATES = load();

	private SPTemplateManager() {
	}

	private static Map<String, Element> load() {
		Map<String, Element> map = new HashMap<>();
		Element root = SPUtilities.loadXMLDocument("/com/fentetra/sp/xml/Templates.xml").getDocumentElement();
		for (Node c = root.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (!(c instanceof Element)) continue;
			String category = ((Element) c).getAttribute("name");
			for (Node t = c.getFirstChild(); t != null; t = t.getNextSibling()) {
				if (!(t instanceof Element)) continue;
				Element template = firstElement(t);
				map.putIfAbsent(category + "/", template);
				map.put(category + "/" + ((Element) t).getAttribute("name"), template);
			}
		}
		return map;
	}

	private static Element firstElement(Node parent) {
		Node n = parent.getFirstChild();
		while (n != null && !(n instanceof Element)) n = n.getNextSibling();
		return (Element) n;
	}

	/**
	 * The template of that category and name; a null name gives the first template of the category.
	 */
	public static Element getTemplate(String category, String name) {
		Element template = TEMPLATES.get(category + "/" + (name == null ? "" : name));
		if (template == null) throw new IllegalArgumentException("No template " + category + "/" + name);
		return template;
	}
}
