package com.fentetra.sp.util;

import com.fentetra.sp.dom.SPDOM;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the event file of a File generate schedule into its <code>eventFile</code> element.
 * <p>The file is comma separated. The first line names the columns: <code>Time,Entity,Quantity</code>, then one
 * column per entity attribute to set. Each further line is one event: the time elapsed since the start of the run
 * in hours, the entity type name, the number of entities and the attribute values. The element receives
 * <code>entityList/entity[@name]</code> (each entity type named), <code>attributeList/attribute[@name]</code>
 * (each attribute column) and <code>events/event[@time,@entity,@quantity]</code> with a <code>value[@name,@value]</code>
 * child per attribute.</p>
 */
public final class EventFileReader {

	private EventFileReader() {
	}

	public static void readEventFile(String fileName, Element eventFile, Object owner, boolean append) {
		Document doc = eventFile.getOwnerDocument();
		// Unless appending, the element is emptied first. Appending keeps the old lists and
		// events.
		if (!append) {
			for (Node child = SPDOM.selectSingleNode(eventFile, "node()"); child != null; child = SPDOM.selectSingleNode(eventFile, "node()"))
				eventFile.removeChild(child);
		}
		Element entityList = child(eventFile, "entityList");
		Element attributeList = child(eventFile, "attributeList");
		Element events = child(eventFile, "events");
		Set<String> entityNames = new LinkedHashSet<>();
		try (BufferedReader reader = new BufferedReader(new FileReader(fileName))) {
			String header = reader.readLine();
			if (header == null) throw new IllegalArgumentException(fileName + " is empty.");
			// The -1 limit keeps trailing empty fields, so a line ending in a comma still shows
			// its full field count.
			String[] columns = header.split(",", -1);
			// The first three columns are taken by position; their header names are not checked.
			if (columns.length < 3) throw new IllegalArgumentException(fileName + " must name Time, Entity and Quantity columns.");
			for (int i = 3; i < columns.length; i++) {
				// An attribute already listed, for example from an earlier append, is not added
				// again.
				if (listed(attributeList, columns[i].trim())) continue;
				Element attribute = doc.createElement("attribute");
				attribute.setAttribute("name", columns[i].trim());
				attributeList.appendChild(attribute);
			}
			String line;
			int lineNumber = 1;
			while ((line = reader.readLine()) != null) {
				lineNumber++;
				if (line.trim().isEmpty()) continue;
				String[] fields = line.split(",", -1);
				if (fields.length != columns.length)
					throw new IllegalArgumentException(fileName + " line " + lineNumber + " has " + fields.length
							+ " fields, expected " + columns.length + ".");
				try {
					// Parsing only checks the numbers; the trimmed text is what gets stored.
					Double.parseDouble(fields[0].trim());
					Double.parseDouble(fields[2].trim());
				} catch (NumberFormatException nfe) {
					throw new IllegalArgumentException(fileName + " line " + lineNumber + ": time and quantity must be numbers.");
				}
				Element event = doc.createElement("event");
				event.setAttribute("time", fields[0].trim());
				event.setAttribute("entity", fields[1].trim());
				event.setAttribute("quantity", fields[2].trim());
				for (int i = 3; i < columns.length; i++) {
					Element value = doc.createElement("value");
					value.setAttribute("name", columns[i].trim());
					value.setAttribute("value", fields[i].trim());
					event.appendChild(value);
				}
				events.appendChild(event);
				entityNames.add(fields[1].trim());
			}
		} catch (IOException ioe) {
			throw new IllegalArgumentException("Error reading event file " + fileName + ".");
		}
		// Entity types are listed after all lines are read, in the order of first appearance, each
		// once.
		for (String name : entityNames) {
			if (listed(entityList, name)) continue;
			Element entity = doc.createElement("entity");
			entity.setAttribute("name", name);
			entityList.appendChild(entity);
		}
	}

	/** Whether the list already holds an element of that name. */
	private static boolean listed(Element list, String name) {
		NodeList items = list.getChildNodes();
		for (int i = 0; i < items.getLength(); i++)
			if (items.item(i) instanceof Element && name.equals(((Element) items.item(i)).getAttribute("name"))) return true;
		return false;
	}

	private static Element child(Element parent, String name) {
		Element child = (Element) SPDOM.selectSingleNode(parent, name);
		if (child != null) return child;
		Element element = parent.getOwnerDocument().createElement(name);
		parent.appendChild(element);
		return element;
	}
}
