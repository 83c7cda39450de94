package com.fentetra.sp.dom;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XPath 1.0 helpers over the model document.
 */
public final class SPDOM {

	private static final ThreadLocal<XPath> XPATH = ThreadLocal.withInitial(() -> XPathFactory.newInstance().newXPath());

	private SPDOM() {
	}

	/**
	 * The first node that the path selects from the context, or null when none does.
	 */
	public static Node selectSingleNode(Node context, String xpath) {
		if (context == null) throw new NullPointerException("No context node for " + xpath);
		try {
			return (Node) XPATH.get().evaluate(xpath, context, XPathConstants.NODE);
		} catch (XPathExpressionException e) {
			throw new IllegalArgumentException("Invalid XPath " + xpath, e);
		}
	}

	/**
	 * Every node that the path selects from the context, in document order; an empty list when none.
	 */
	public static NodeList selectNodeList(Node context, String xpath) {
		if (context == null) throw new NullPointerException("No context node for " + xpath);
		try {
			return (NodeList) XPATH.get().evaluate(xpath, context, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			throw new IllegalArgumentException("Invalid XPath " + xpath, e);
		}
	}
}
