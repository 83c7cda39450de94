/*
 * Wraps a process element in the model DOM and exposes its alternatives, pads, local attributes,
 * statistics flags, expressions and child elements. A process holds named alternative elements,
 * one of which is flagged active="true". Child activities and subprocesses are both process
 * elements inside an alternative, and their atomic attribute tells them apart. Creating a new
 * process instantiates the Process template under the parent's active alternative, links it back
 * through parentIdRef, and then adds or removes pads from the template's single input and output
 * pad. Lookups wrap each found element in a new PadImpl, ProcessImpl or activity object on every
 * call.
 */
package com.fentetra.impl;

import com.fentetra.intf.Activity;
import com.fentetra.intf.Attribute;
import com.fentetra.intf.Pad;
import com.fentetra.intf.ProcessExpression;
import com.fentetra.sp.SPTemplateManager;
import com.fentetra.sp.dom.SPDOM;
import com.fentetra.sp.model.SPModel;

import java.awt.Point;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class ProcessImpl implements com.fentetra.intf.Process {

	/**
	 * All state is kept in this element, so separate wrappers of the same element see the same
	 * data.
	 */
	private Element         element;
	/**
	 * Set by isExpressionValid and returned by getExpressionError.
	 */
	private String          errorString;
	
	// constructor copy
	ProcessImpl(Element elem) {
		element = elem;
	}

	// constructor new
	ProcessImpl(String name, String externalId, Element parent, int numPadsIn, int numPadsOut, boolean actStats, boolean entStats) {
		
		// Only a parent whose type is "Process" or "TopProcess" is accepted; any other type throws
		// before the document is changed.
		if (!(parent.getAttribute("type").equals("Process") || parent.getAttribute("type").equals("TopProcess"))) {
			throw new IllegalArgumentException("Parent is not a Process.");
		}
		
		SPModel doc = (SPModel) parent.getOwnerDocument();
		
		// Make sure name is unique for process
		Element active = (Element) SPDOM.selectSingleNode(parent, "alternatives/alternative[@active='true']");
		// Uniqueness is checked only within the parent's active alternative, so the same name may
		// still exist under one of its other alternatives.
		Element proElement = (Element) SPDOM.selectSingleNode(active, "process[@name=" + GenerateImpl.xPathLiteral(name) + "]");
		if (proElement != null) {
			throw new IllegalArgumentException("Process name must be unique on its parent Process.");
		}

		// Instantiate sub process below active alternative
		element = doc.instantiateTemplate("Process", new Point());
		// The node returned by appendChild is kept as the process element.
		element = (Element) active.appendChild(element);
		element.setAttribute("name", name);
		if (externalId != null) {
			element.setAttribute("_externalId", externalId);
		}
        // These write to the collectactstats and collectactentstats children that come from the
        // template, so they must run after instantiation.
        setCollectActStats(actStats);
        setCollectActEntStats(entStats);
		// getParentProcess later resolves this id through the model registry.
		element.setAttribute("parentIdRef", parent.getAttribute("id"));
		// Adjust Pads as necessary (default template has one of each)
		if (numPadsIn != 1 || numPadsOut != 1) {
			adjustPads(numPadsIn, numPadsOut);
		}
	}
	
	Element getElement() {
		return element;
	}
	
	/**
	 * Assumes the element still has its single template pad of each kind; input and output counts
	 * are handled independently, and a negative count matches neither branch, so the template pad
	 * stays.
	 */
	private void adjustPads(int inPads, int outPads) {
		SPModel doc = (SPModel) element.getOwnerDocument();
		// Deal with Input Pads

		// If IN = 0, remove single pad
		if (inPads == 0) {
			Element prototype = (Element) SPDOM.selectSingleNode(element, "pad[@type='InputPad']");
			// The pad is taken out of the registry by its id before it is detached from the tree.
			doc.removeFromRegistry(prototype.getAttribute("id"));
			element.removeChild(prototype);
		}
		// If IN > 1, add N-1 Pads
		else if (inPads > 1) {
			Element prototype = (Element) SPDOM.selectSingleNode(element, "pad[@type='InputPad']");
			// The loop runs inPads minus 1 times, cloning the template pad with names starting at
			// in2; for example, inPads of 3 adds in2 and in3.
			for (int i = 1; i < inPads; i++) {
				Element newPad = (Element) prototype.cloneNode(true);
				// The clone's copied id is blanked before idElement is called, so it does not
				// carry the prototype's id.
				newPad.setAttribute("id", "");
				newPad.setAttribute("name", "in" + String.valueOf(i + 1));
				doc.idElement(newPad);
				element.appendChild(newPad);
			}
		}
		
		// Deal with Output Pads
		// If OUT = 0, remove single pad
		if (outPads == 0) {
			Element prototype = (Element) SPDOM.selectSingleNode(element, "pad[@type='OutputPad']");
			doc.removeFromRegistry(prototype.getAttribute("id"));
			element.removeChild(prototype);
		}
		// If OUT > 1, add N-1 Pads
		else if (outPads > 1) {
			Element prototype = (Element) SPDOM.selectSingleNode(element, "pad[@type='OutputPad']");
			// Mirrors the input loop: outPads of 2 adds one clone named out2.
			for (int i = 1; i < outPads; i++) {
				Element newPad = (Element) prototype.cloneNode(true);
				newPad.setAttribute("id", "");
				newPad.setAttribute("name", "out" + String.valueOf(i + 1));
				doc.idElement(newPad);
				element.appendChild(newPad);
			}
		}
	}

	//////////////////////////////////////////////////
	// General methods
	//////////////////////////////////////////////////

	public String getActiveAlternative() {
		// Finds the alternative flagged active and returns its name.
		Element active = (Element) SPDOM.selectSingleNode(element, "alternatives/alternative[@active='true']");
		return active.getAttribute("name");
	}

	public String[] getAlternativeArray() {
		return getAlternativeList().toArray(new String[0]);
	}

	public List<String> getAlternativeList() {
		List<String> alternatives = new ArrayList<String>();
		// Names are collected in document order.
		NodeList altNodeList = SPDOM.selectNodeList(element, "alternatives/alternative");
		for (int i = 0; i < altNodeList.getLength(); i++) {
			Element alt = (Element) altNodeList.item(i);
			alternatives.add(alt.getAttribute("name"));
		}
		return alternatives;
	}
	
	public boolean setActiveAlternative(String name) {
		// Find new active alternative
		Element active = (Element) SPDOM.selectSingleNode(element, "alternatives/alternative[@name=" + GenerateImpl.xPathLiteral(name) + "]");
		if (active == null) {
			// An unknown name changes nothing and reports false.
			return false;
		}
		else {
			if ("true".equals(active.getAttribute("active"))) {
				// An alternative that is already active returns true without rewriting any flags.
				return true;
			}
			// Switch the active flag directly on the elements
			Element oldActive = (Element) SPDOM.selectSingleNode(element, "alternatives/alternative[@active='true']");
			// The old flag is cleared as the new one is set, so a single alternative stays marked
			// active.
			oldActive.setAttribute("active","false");
			active.setAttribute("active","true");
			return true;
		}
	}

	public String getExternalId() {
		return element.getAttribute("_externalId");
	}

	public void setExternalId(String externalId) {
		if (externalId == null) {
			element.removeAttribute("_externalId");
		} else {
			element.setAttribute("_externalId", externalId);
		}
	}

	public String getId() {
		return element.getAttribute("id");
	}
	
	public String getName() {
		return element.getAttribute("name");
	}

	public void setName(String name) {
		if (name.equals(element.getAttribute("name"))) {
			// Returns early on the current name, so re-setting it does not fail the uniqueness
			// check below.
			return;
		}
		// Make sure name is unique
		Element parent = (Element) element.getParentNode();
		// Siblings are the process elements inside the same alternative, that is, under this
		// element's parent node.
		Element existing = (Element) SPDOM.selectSingleNode(parent, "process[@name=" + GenerateImpl.xPathLiteral(name) + "]");
		if (existing != null) {
			throw new IllegalArgumentException("Names must be unique on a single alternative");
		}
		element.setAttribute("name", name);
	}
	
	public int getNumInputPads() {
		// Counts only pad children whose type attribute is InputPad.
		NodeList inputPadList = SPDOM.selectNodeList(element, "pad[@type='InputPad']");
		return inputPadList.getLength();
	}
	
	public int getNumOutputPads() {
		NodeList outputPadList = SPDOM.selectNodeList(element, "pad[@type='OutputPad']");
		return outputPadList.getLength();
	}
	
	public List<Pad> getInputPads() {
		List<Pad> padList = new ArrayList<Pad>();
		NodeList list = SPDOM.selectNodeList(element, "pad[@type='InputPad']");
		for (int i = 0; i < list.getLength(); i++) {
			Element padElement = (Element) list.item(i);
			padList.add(new PadImpl(padElement));
		}
		return padList;
	}
	
	public List<Pad> getOutputPads() {
		List<Pad> padList = new ArrayList<Pad>();
		NodeList list = SPDOM.selectNodeList(element, "pad[@type='OutputPad']");
		for (int i = 0; i < list.getLength(); i++) {
			Element padElement = (Element) list.item(i);
			padList.add(new PadImpl(padElement));
		}
		return padList;		
	}
	
    // Returns null if pad does not exist
    public Pad getPad(Pad.PadType type) {
        Pad pad = null;
        Element padElement = null;
        // A PadType with an empty subtype is matched by the type attribute, and otherwise by the
        // subtype attribute alone; only the first match is returned.
        if (type.getSubType().equals("")) {
            padElement = (Element) SPDOM.selectSingleNode(element, "pad[@type='" + type.getType() + "']");
        }
        else {
            padElement = (Element) SPDOM.selectSingleNode(element, "pad[@subtype='" + type.getSubType() + "']");
        }
        if (padElement == null) {
            return null;
        }
        pad = new PadImpl(padElement);
        return pad;
    }
    
    // Returns null if pad does not exist
    public Pad getPad(String name) {
        Pad pad = null;
        Element padElement = (Element) SPDOM.selectSingleNode(element, "pad[@name=" + GenerateImpl.xPathLiteral(name) + "]");
        if (padElement == null) {
            return null;
        }
        pad = new PadImpl(padElement);
        return pad;
    }
   
    public com.fentetra.intf.Process getParentProcess() {
        String parentId = element.getAttribute("parentIdRef");
        // An empty or missing parentIdRef means there is no parent, and the method returns null.
        if (parentId.equals("")) return null;
        SPModel doc = (SPModel) element.getOwnerDocument();
        Element parent = (Element) doc.getFromRegistry(parentId);
        return new ProcessImpl(parent);
    }
    
    //////////////////////////////////////////////////
    // Process Attribute methods
    //////////////////////////////////////////////////

    public Attribute createAttribute(String name, String externalId, Attribute.AttributeType type, Attribute.AttributeMode mode, String initialValue) {
        Attribute attribute = null;
        // Only ACTIVITY attributes are allowed; they are created with LOCAL scope under the
        // localProcessAttributes child.
        if (type == Attribute.AttributeType.ACTIVITY) {
            Element attrElement = (Element) SPDOM.selectSingleNode(element, "localProcessAttributes");
            attribute = new AttributeImpl(name, externalId, type, mode, AttributeImpl.AttributeScope.LOCAL, attrElement, initialValue);
        }
        else {
            throw new IllegalArgumentException("Error in createAttribute method of Process. " + type + " must be ACTIVITY.");
        }
        return attribute;
    }

    public Attribute getAttribute(String name) {
        Attribute attribute = null;
        // Gives null when no local attribute with that name exists.
        Element attrElement = (Element) SPDOM.selectSingleNode(element, "localProcessAttributes/attribute[@name=" + GenerateImpl.xPathLiteral(name) + "]");
        if (attrElement != null) {
            attribute = new AttributeImpl(attrElement);
        }
        return attribute;
    }

	public boolean isCollectActStats() {
        Element e = (Element) SPDOM.selectSingleNode(element, "collectactstats");
        // Boolean.valueOf ignores case, so "TRUE" also reads as true, and any other text reads as
        // false.
        return Boolean.valueOf(e.getAttribute("value"));
	}

    public void setCollectActStats(boolean actStats) {
        Element e = (Element) SPDOM.selectSingleNode(element, "collectactstats");
        e.setAttribute("value", String.valueOf(actStats));
    }

	public boolean isCollectActEntStats() {
        Element e = (Element) SPDOM.selectSingleNode(element, "collectactentstats");
        return Boolean.valueOf(e.getAttribute("value"));
	}

    public void setCollectActEntStats(boolean entStats) {
        Element e = (Element) SPDOM.selectSingleNode(element, "collectactentstats");
        e.setAttribute("value", String.valueOf(entStats));
    }
    
    //////////////////////////////////////////////////
    //  Model Pad Methods
    //////////////////////////////////////////////////
    
    public Pad createPad(String name, Pad.PadType type, String externalId) {
        // The new pad is appended to this process element, and its name is not checked against
        // existing pads here.
        Pad pad = new PadImpl(name, externalId, type, this.getElement());
        return pad;
    }
    
    //////////////////////////////////////////////////
    // Model Expressions
    //////////////////////////////////////////////////

    public void addExpression(ProcessExpression.ExpressionType type, String expression) {
        // check if expression is a filename
        File file = new File(expression);
        // If the argument names an existing regular file, its contents become the expression code;
        // otherwise the argument itself is the code.
        if (file.isFile()) {
            expression = ImplUtilities.readExpressionFile(file);
        }

        // Validation happens before any DOM change, so invalid code leaves the process untouched
        // and leaves the reason in errorString.
        if (!isExpressionValid(expression)) {
            throw new IllegalArgumentException("Expression code for " + type + " Expression is not valid.");
        }
        Element expressionList = (Element) SPDOM.selectSingleNode(element, "expressionList");
        // The expressionList child is added from the Process expressions template the first time
        // it is needed.
        if (expressionList == null) {
            SPModel doc = (SPModel) element.getOwnerDocument();
            expressionList = (Element) doc.importNode(SPTemplateManager.getTemplate("expressions", "Process"), true);
            element.appendChild(expressionList);
        }
        // The list is expected to hold one expression slot per type, found by the type's display
        // value.
        Element expressionNode = (Element) SPDOM.selectSingleNode(expressionList, "expression[@name='" + type.getDisplayValue() + "']");
        // Each expression type can be filled once; a second call for the same type throws and
        // keeps the first expression.
        if (expressionNode.getAttribute("inUse").equals("true")) {
            throw new IllegalArgumentException(type + " Expression already exists");
        }
        expressionNode.setAttribute("inUse", "true");
        // The code is stored in the value attribute of a new lineText child of the slot.
        Element lineText = element.getOwnerDocument().createElement("lineText");
        expressionNode.appendChild(lineText);
        lineText.setAttribute("value", expression);
    }
    
    public boolean isExpressionValid(String expression) {
        errorString = null;
        boolean result = ImplUtilities.isExpressionValid(expression, false);
        if (!result) {
            errorString = ImplUtilities.getExpressionParseError();
        }
        return result;
    }
	
	//////////////////////////////////////////////////
	// Activity methods
	//////////////////////////////////////////////////

	public Activity getActivity(String name, String alternative) {
		Activity act = null;
		Element alt = (Element) SPDOM.selectSingleNode(element, "alternatives/alternative[@name=" + GenerateImpl.xPathLiteral(alternative) + "]");
		if (alt == null) {
			throw new IllegalArgumentException("Alternative " + alternative + " does not exist.");
		}
		// The search covers only the named alternative, which need not be the active one.
		Element actElement = (Element) SPDOM.selectSingleNode(alt, "process[@name=" + GenerateImpl.xPathLiteral(name) + "]");
		if (actElement != null) {
			// atomic="false" marks a subprocess, so null is returned for it; a missing atomic
			// attribute is treated as an activity here.
			if (actElement.getAttribute("atomic").equals("false")) {
				return act; // return null if activity type does not match
			}
		    // ActivityImpl.createActivity builds the activity object from the element.
		    act = ActivityImpl.createActivity(actElement);
		}
		return act;
	}
	
	//////////////////////////////////////////////////
	// Process methods
	//////////////////////////////////////////////////

	public com.fentetra.intf.Process getProcess(String name, String alt) {
		com.fentetra.intf.Process proc = null;
		Element alternative = (Element) SPDOM.selectSingleNode(element, "alternatives/alternative[@name=" + GenerateImpl.xPathLiteral(alt) + "]");
		if (alternative == null) {
			throw new IllegalArgumentException("Alternative " + alt + " does not exist.");
		}
		Element actElement = (Element) SPDOM.selectSingleNode(alternative, "process[@name=" + GenerateImpl.xPathLiteral(name) + "]");
		if (actElement != null) {
			// The mirror of getActivity: atomic="true" gives null, while a missing attribute is
			// treated as a process, so such an element is returned by both lookups.
			if (actElement.getAttribute("atomic").equals("true")) {
				return proc;
			}
			proc = new ProcessImpl(actElement);
		}
		return proc;
	}
    
    public String getExpressionError() {
        return errorString;
    }

	public boolean addAlternative(String name) {

		// A TopProcess never gets new alternatives, and a name that is already present also
		// returns false without changing anything.
		if (element.getAttribute("type").equals("TopProcess")) {
			return false;
		}

		Element alt = (Element) SPDOM.selectSingleNode(element, "alternatives/alternative[@name=" + GenerateImpl.xPathLiteral(name) + "]");
		if (alt != null) {
			return false;
		}

		// Make original alternative inactive
		Element active = (Element) SPDOM.selectSingleNode(element, "alternatives/alternative[@active='true']");
		// The current alternative keeps its contents but becomes inactive, and the new one becomes
		// active at once.
		active.setAttribute("active", "false");

		// Make the new alternative and link
		Element newAlt = element.getOwnerDocument().createElement("alternative");
		newAlt.setAttribute("active", "true");
		newAlt.setAttribute("name", name);
		// The new alternative is appended to the same alternatives element that holds the current
		// one.
		Element alternatives = (Element) active.getParentNode();
		alternatives.appendChild(newAlt);
		return true;
	}
	
	public void renameActiveAlternative(String name) {

		if (element.getAttribute("type").equals("TopProcess")) {
			throw new IllegalArgumentException("This method is not supported on TopProcess.");
		}
		else if (name == null) {
			throw new IllegalArgumentException("Parameter must not be null.");
		}
		else if (SPDOM.selectSingleNode(element, "alternatives/alternative[@active='false' and @name=" + GenerateImpl.xPathLiteral(name) + "]") != null) {
			throw new IllegalArgumentException("Alternative name already used.");
		}
		
		Element activeAlt = (Element) SPDOM.selectSingleNode(element, "alternatives/alternative[@active='true']");
		activeAlt.setAttribute("name", name);
	}

}
