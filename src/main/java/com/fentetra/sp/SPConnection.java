package com.fentetra.sp;

import org.w3c.dom.Element;

/**
 * A connection of the run-time graph. Its full name, the prefix of its statistics keys, is its name at the top
 * level, else the full name of the process that holds it, "." and its name.
 */
public class SPConnection {
	private final Element element;
	private final String fullName;

	public SPConnection(Element element, String fullName) {
		this.element = element;
		this.fullName = fullName;
	}

	public String getFullName() {
		return fullName;
	}

	/** The <code>connection</code> element of the model document. */
	public Element getElement() {
		return element;
	}
}
