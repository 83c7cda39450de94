/*
 * Wraps a pad element belonging to a process. The pad is either an existing element or a fresh
 * deep copy of the InputPad or OutputPad template appended to a parent. The pad type is worked out
 * once, when the object is built, and kept in padType, so later edits to the element's type
 * attributes are not seen by getPadType. The name and external id live as attributes on the
 * element.
 */
package com.fentetra.impl;

import com.fentetra.intf.Pad;
import com.fentetra.sp.SPTemplateManager;
import com.fentetra.sp.dom.SPDOM;
import com.fentetra.sp.model.SPModel;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class PadImpl implements Pad {

	/**
	 * Every accessor reads or writes attributes of this element.
	 */
	private Element         element;
	private PadType         padType;
	
	// constructor copy
	PadImpl(Element elem) {
		element = elem;
		// The type is derived once here from the element's subtype or type attribute.
		padType = findPadType();
	}
	
	PadImpl(String name, String externalId, PadType type, Element parent) {
		SPModel doc = (SPModel) parent.getOwnerDocument();
		if (type == PadType.INPUT) {
			// A deep import copies the whole template into this model document before any
			// attribute is changed.
			element = (Element) doc.importNode(SPTemplateManager.getTemplate("pads", "InputPad"), true);
		}
		else if (type == PadType.OUTPUT) {
			element = (Element) doc.importNode(SPTemplateManager.getTemplate("pads", "OutputPad"), true);
		}
		else {
			// Any PadType other than INPUT or OUTPUT is rejected before the document is touched.
			throw new IllegalArgumentException("Error in Pad. Pad.PadType for new Pads must be INPUT or OUPTUT.");			
		}
		// The name is set directly here, without the sibling check that setName performs.
		element.setAttribute("name", name);
		setExternalId(externalId);
		parent.appendChild(element);
		// The element is handed to the model's idElement only after it has been attached to its
		// parent.
		doc.idElement(element);
		padType = type;
	}
	
	Element getElement() {
		return element;
	}
	
	public PadType getPadType() {
		return padType;
	}


    //////////////////////////////////////////////////
	// Pad properties methods
	//////////////////////////////////////////////////

	public String getExternalId() {
		return element.getAttribute("_externalId");
	}

	public void setExternalId(String externalId) {
		if (externalId == null) {
			// A null id removes the attribute, and getExternalId then returns the empty string.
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
		// Make sure name is a unique one for process
		Element proElement = (Element) element.getParentNode();
		// A sibling pad with the same name under the same parent makes the call throw, leaving the
		// name unchanged.
		Node potential = SPDOM.selectSingleNode(proElement, "pad[@name=" + GenerateImpl.xPathLiteral(name) + "]");
		if (potential != null) {
			throw new IllegalArgumentException("Pad with name " + name + " already exists for Process.");
		}
		element.setAttribute("name", name);
	}
	
	//////////////////////////////////////////////////
	// Helper methods
	//////////////////////////////////////////////////
	
	private PadType findPadType() {
		
		// First look for 'subtype' option
		String subtype = element.getAttribute("subtype");
		if (!"".equals(subtype)) {
			// A non-empty subtype takes priority and is upper-cased to match a constant name, for
			// example "input" gives INPUT; an unknown subtype makes valueOf throw
			// IllegalArgumentException.
			return (PadType.valueOf(subtype.toUpperCase()));
		}
		
		// Then fall back to 'type'
		String startString = element.getAttribute("type");
		// Any type that begins with "In", such as "InputPad", gives INPUT; anything else,
		// including an empty type, gives OUTPUT.
		if (startString.startsWith("In")) {
			return PadType.INPUT;
		} 
		else {
			return PadType.OUTPUT;
		}
	}
}
