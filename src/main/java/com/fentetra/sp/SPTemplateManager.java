package com.fentetra.sp;

import org.w3c.dom.Element;

/**
 * CONTRACT STUB (issue A writes it).
 */
public final class SPTemplateManager {
	private SPTemplateManager() {
	}

	public static Element getTemplate(String category, String name) { return null; }
}
