package com.fentetra.sp.model;

import java.awt.Point;
import java.beans.PropertyChangeListener;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Element;

/**
 * CONTRACT STUB (issue A writes it): the model document.
 */
public class SPModel extends DocumentImpl {

	private static final long serialVersionUID = 1L;

	public SPModel() {
	}

	/** Registry: element ids and named run-time objects ("simMgr", "SimTime", "simModel", "RandomObj", "SampleLibMgrObj", "FamilyNames"). */
	public Object getFromRegistry(String key) { return null; }
	public Object getNonNumericFromRegistry(String key) { return null; }
	public void putInRegistry(String key, Object value) { }
	public void removeFromRegistry(String key) { }

	public void idElement(Element element) { }
	public void registerElementTree(Element element) { }
	public void unRegisterElementTree(Element element) { }
	public Element instantiateTemplate(String typeName, Point location) { return null; }

	public ListManager getFunctionListManager() { return null; }
	public ListManager getNamedDistributionListManager() { return null; }
	public ListManager getTabularDistributionListManager() { return null; }
	public ListManager getAutoFitListManager() { return null; }
	public ListManager getEntityListManager() { return null; }
	public ListManager getResourceListManager() { return null; }
	public GlobalAttributeListManager getGlobalAttributeListManager(String kind) { return null; }

	public String getModelName() { return null; }
	public void setModelName(String name) { }
	public void setShowAnimation(boolean show) { }
	public Element getRunSettings() { return null; }
	public String getQualifiedAttributeName(Element attribute) { return null; }

	public void addMonitoredValuePropertyChangeListener(String key, PropertyChangeListener listener) { }
	public void removeMonitoredValuePropertyChangeListener(String key, PropertyChangeListener listener) { }
	/** Fires a PropertyChangeEvent (property name = report, new value) to the listeners under key = externalId + report. */
	public void fireMonitoredValue(String key, String report, Object newValue) { }
	public boolean hasMonitoredValueListeners(String key) { return false; }
}
