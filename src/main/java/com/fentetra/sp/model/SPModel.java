package com.fentetra.sp.model;

import com.fentetra.sp.SPTemplateManager;
import com.fentetra.sp.SPUtilities;
import com.fentetra.sp.dom.SPDOM;
import com.fentetra.sp.random.RandomObj;
import com.fentetra.sp.sRnDist.SampleLibMgrObj;

import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The model document, built from <code>xml/Model.xml</code>, with the registry of element ids and run-time objects.
 * <p>
 * The root element is <code>model</code> (<code>@name</code> = model name). Its children: <code>runSettings</code>,
 * <code>globalStatisticsCollection</code>, <code>animationSettings</code>, the top <code>process</code>
 * (<code>@type='TopProcess'</code>), and the lists <code>entityTypes</code>, <code>resources</code>,
 * <code>globalEntityAttributes</code>, <code>globalEntityTypeAttributes</code>, <code>globalResourceAttributes</code>,
 * <code>globalProcessAttributes</code>, <code>globalModelAttributes</code>, <code>functions</code>,
 * <code>namedDistributions</code>, <code>tabularDistributions</code>, <code>autoFitDistributions</code>,
 * <code>tags</code>, <code>familyNames</code>; <code>expressionList</code>, <code>monitoredValues</code> and
 * <code>optQuest</code> are added on demand.
 */
public class SPModel extends DocumentImpl {

	private static final long serialVersionUID = 1L;

	private final Map<String, Object> registry = new ConcurrentHashMap<>();
	private final Map<String, List<PropertyChangeListener>> monitors = new ConcurrentHashMap<>();
	private int nextId = 1;

	public SPModel() {
		Element root = (Element) importNode(SPUtilities.loadXMLDocument("/com/fentetra/sp/xml/Model.xml").getDocumentElement(), true);
		appendChild(root);
		registerElementTree(root);
		RandomObj random = new RandomObj();
		SampleLibMgrObj library = new SampleLibMgrObj(random);
		library.LoadOrSaveLibEle();
		registry.put("RandomObj", random);
		registry.put("SampleLibMgrObj", library);
		registry.put("FamilyNames", child("familyNames"));
	}

	private Element child(String name) {
		return (Element) SPDOM.selectSingleNode(getDocumentElement(), name);
	}

	/** Registry: element ids and named run-time objects ("simMgr", "SimTime", "simModel", "RandomObj", "SampleLibMgrObj", "FamilyNames"). */
	public Object getFromRegistry(String key) {
		return key == null ? null : registry.get(key);
	}

	public Object getNonNumericFromRegistry(String key) {
		return getFromRegistry(key);
	}

	/** Stores a named object; a null value removes the key. */
	public void putInRegistry(String key, Object value) {
		if (value == null) registry.remove(key);
		else registry.put(key, value);
	}

	public void removeFromRegistry(String key) {
		registry.remove(key);
	}

	/**
	 * Gives the element a unique numeric id (keeping a numeric id that no other element has) and registers it.
	 */
	public synchronized void idElement(Element element) {
		String id = element.getAttribute("id");
		int number = -1;
		try {
			number = Integer.parseInt(id);
		} catch (NumberFormatException e) {
			// replaced below
		}
		Object holder = registry.get(id);
		if (number < 1 || (holder != null && holder != element)) {
			number = nextId;
			id = String.valueOf(number);
			element.setAttribute("id", id);
		}
		nextId = Math.max(nextId, number + 1);
		registry.put(id, element);
	}

	/** Ids and registers the element and every descendant that has an <code>@id</code>. */
	public void registerElementTree(Element element) {
		if (element.hasAttribute("id")) idElement(element);
		NodeList list = SPDOM.selectNodeList(element, ".//*");
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			if (e.hasAttribute("id")) idElement(e);
		}
	}

	/** Removes the ids of the element and its descendants from the registry. */
	public void unRegisterElementTree(Element element) {
		registry.remove(element.getAttribute("id"), element);
		NodeList list = SPDOM.selectNodeList(element, ".//*");
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			registry.remove(e.getAttribute("id"), e);
		}
	}

	/**
	 * A new, not attached copy of the Process or activity template of that type, with its pads, ided and registered.
	 */
	public Element instantiateTemplate(String typeName, Point location) {
		Element element = (Element) importNode(SPTemplateManager.getTemplate("activities", typeName), true);
		registerElementTree(element);
		return element;
	}

	public ListManager getFunctionListManager() {
		return new ListManager(this, child("functions"));
	}

	public ListManager getNamedDistributionListManager() {
		return new ListManager(this, child("namedDistributions"));
	}

	public ListManager getTabularDistributionListManager() {
		return new ListManager(this, child("tabularDistributions"));
	}

	public ListManager getAutoFitListManager() {
		return new ListManager(this, child("autoFitDistributions"));
	}

	public ListManager getEntityListManager() {
		return new ListManager(this, child("entityTypes"));
	}

	public ListManager getResourceListManager() {
		return new ListManager(this, child("resources"));
	}

	/** The global attributes of kind "Entity", "EntityType", "Resource", "Process" or "Model". */
	public GlobalAttributeListManager getGlobalAttributeListManager(String kind) {
		return new GlobalAttributeListManager(this, child("global" + kind + "Attributes"));
	}

	public String getModelName() {
		return getDocumentElement().getAttribute("name");
	}

	public void setModelName(String name) {
		getDocumentElement().setAttribute("name", name);
	}

	/** Kept on the root element (<code>@showAnimation</code>); the engine has no animation. */
	public void setShowAnimation(boolean show) {
		getDocumentElement().setAttribute("showAnimation", String.valueOf(show));
	}

	public Element getRunSettings() {
		return child("runSettings");
	}

	/**
	 * "Owner.Name" of an attribute element: Owner is Entity, EntityType, Activity, Resource or Model after the list
	 * that holds it.
	 */
	public String getQualifiedAttributeName(Element attribute) {
		String list = ((Element) attribute.getParentNode()).getTagName();
		String owner = list.endsWith("EntityTypeAttributes") ? "EntityType"
				: list.endsWith("EntityAttributes") ? "Entity"
				: list.endsWith("ProcessAttributes") ? "Activity"
				: list.endsWith("ResourceAttributes") ? "Resource" : "Model";
		return owner + "." + attribute.getAttribute("name");
	}

	public void addMonitoredValuePropertyChangeListener(String key, PropertyChangeListener listener) {
		monitors.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(listener);
	}

	public void removeMonitoredValuePropertyChangeListener(String key, PropertyChangeListener listener) {
		List<PropertyChangeListener> listeners = monitors.get(key);
		if (listeners != null) listeners.remove(listener);
	}

	/** Fires a PropertyChangeEvent (property name = report, new value) to the listeners under key = externalId + report. */
	public void fireMonitoredValue(String key, String report, Object newValue) {
		List<PropertyChangeListener> listeners = monitors.get(key);
		if (listeners == null) return;
		PropertyChangeEvent event = new PropertyChangeEvent(this, report, null, newValue);
		for (PropertyChangeListener listener : listeners) listener.propertyChange(event);
	}
}
