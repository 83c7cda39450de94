package com.fentetra.sp;

import com.fentetra.sp.dom.SPDOM;
import com.fentetra.sp.graph.SPGraph;
import com.fentetra.sp.primitives.MonitorQueue;
import com.fentetra.sp.statistics.StatMonitor;

import java.awt.Rectangle;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Static helpers: XML resources, serialization, layout; statistics look-ups.
 */
public final class SPUtilities {

	private SPUtilities() {
	}

	/**
	 * Parses an XML file of the class path (such as "/com/fentetra/sp/xml/CostPeriod.xml"), leaving out the text
	 * nodes that hold only white space.
	 */
	public static Document loadXMLDocument(String resourcePath) {
		try (InputStream in = SPUtilities.class.getResourceAsStream(resourcePath)) {
			if (in == null) throw new IllegalStateException("Missing resource " + resourcePath);
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			stripWhitespace(document.getDocumentElement());
			return document;
		} catch (IllegalStateException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read resource " + resourcePath, e);
		}
	}

	private static void stripWhitespace(Node node) {
		NodeList children = SPDOM.selectNodeList(node, "node()");
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().isEmpty())
				node.removeChild(child);
			else if (child.getNodeType() == Node.ELEMENT_NODE)
				stripWhitespace(child);
		}
	}

	/**
	 * The XML text of an element and its descendants, indented.
	 */
	public static String serialize(Element element) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(element), new StreamResult(writer));
			return writer.toString();
		} catch (Exception e) {
			throw new IllegalStateException("Cannot serialize the model", e);
		}
	}

	/**
	 * The bounds of an activity on the drawing: its <code>@x</code>, <code>@y</code>, <code>@width</code> and
	 * <code>@height</code> attributes, 0, 0, 48 and 48 where they are missing.
	 */
	public static Rectangle getRectangle(Element activity) {
		return new Rectangle(number(activity, "x", 0), number(activity, "y", 0), number(activity, "width", 48),
				number(activity, "height", 48));
	}

	private static int number(Element element, String name, int otherwise) {
		String value = element.getAttribute(name);
		return value.isEmpty() ? otherwise : (int) Double.parseDouble(value);
	}

	/**
	 * The statistic of the monitor for a replication 1..N, -1 (average over the replications) or -2 (sum); statName
	 * and currentReplication are implied by the monitor and the run.
	 */
	public static double getStatValue(StatMonitor stats, String statName, String statType, int replication, int currentReplication) {
		return stats.getValue(statType, replication);
	}

	/**
	 * A total cost: the sum, over the cost periods and the other dimension, of the statistic of the cost monitors of the
	 * category (keys "period:X:Y:costType:category") whose resource (kind "R": X; "total": every one), activity (kind
	 * "A": Y) or entity type (kind "E": Y) is name; Double.MIN_VALUE when there is none.
	 */
	public static double getCostValue(SPGraph model, MonitorQueue costStats, String name, String costType, String statType,
			String category, String kind, int replication) {
		double total = 0;
		boolean found = false;
		String suffix = ":" + costType + ":" + category;
		if (costStats != null)
			for (Map.Entry<String, StatMonitor> e : costStats.entrySet()) {
				String key = e.getKey();
				if (!key.endsWith(suffix)) continue;
				String xy = key.substring(key.indexOf(':') + 1, key.length() - suffix.length());
				if (kind.equals("R") ? name.equals("total") || xy.startsWith(name + ":") : xy.endsWith(":" + name)) {
					total += e.getValue().getValue(statType, replication);
					found = true;
				}
			}
		return found ? total : Double.MIN_VALUE;
	}
}
