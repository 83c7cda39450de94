package com.fentetra.sp;

import com.fentetra.sp.dom.SPDOM;

import org.w3c.dom.Element;

/**
 * Helpers for process elements.
 */
public final class SPProcess {

	private SPProcess() {
	}

	/**
	 * The active alternative of a process: the one that is simulated and that new activities join.
	 */
	public static Element getAlternative(Element process) {
		return (Element) SPDOM.selectSingleNode(process, "alternatives/alternative[@active='true']");
	}
}
