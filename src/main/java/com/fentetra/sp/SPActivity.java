package com.fentetra.sp;

import org.w3c.dom.Element;

/**
 * An activity or process of the run-time graph. Its full name, the prefix of its statistics keys, is its name for the
 * top process and its children, else the parent's full name, "." and its name (e.g. "Sub.Delay1").
 */
public class SPActivity {
	private final Element element;
	private final String fullName;

	public SPActivity(Element element, String fullName) {
		this.element = element;
		this.fullName = fullName;
	}

	public String getFullName() {
		return fullName;
	}

	/** The <code>process</code> element of the model document. */
	public Element getElement() {
		return element;
	}
}
