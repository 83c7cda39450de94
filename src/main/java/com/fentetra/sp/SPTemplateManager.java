package com.fentetra.sp;

import com.fentetra.sp.dom.SPDOM;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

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
		NodeList categories = SPDOM.selectNodeList(root, "*");
		for (int i = 0; i < categories.getLength(); i++) {
			Element c = (Element) categories.item(i);
			String category = c.getAttribute("name");
			NodeList templates = SPDOM.selectNodeList(c, "*");
			for (int j = 0; j < templates.getLength(); j++) {
				Element t = (Element) templates.item(j);
				Element template = firstElement(t);
				map.putIfAbsent(category + "/", template);
				map.put(category + "/" + t.getAttribute("name"), template);
			}
		}
		return map;
	}

	private static Element firstElement(Node parent) {
		return (Element) SPDOM.selectSingleNode(parent, "*");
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
