package com.fentetra.sp;

import java.util.HashMap;
import java.util.Map;

/**
 * The display texts of the label ids that the model templates carry in their <code>@label</code> attributes.
 */
public final class LabelManager {

	private static final Map<String, String> LABELS = new HashMap<>();

	static {
		LABELS.put("_58", "Attribute");
		LABELS.put("_113", "End");
		LABELS.put("_118", "Entity Type");
		LABELS.put("_173", "Otherwise");
		LABELS.put("_183", "Priority");
		LABELS.put("_185", "Probability");
		LABELS.put("_229", "Start");
	}

	private LabelManager() {
	}

	/**
	 * The text of a label id, or the id itself when it has none.
	 */
	public static String getLabel(String labelKey) {
		String label = LABELS.get(labelKey);
		return label == null ? labelKey : label;
	}
}
