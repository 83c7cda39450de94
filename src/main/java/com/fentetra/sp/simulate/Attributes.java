package com.fentetra.sp.simulate;

import com.fentetra.sp.SPParser.ExpressionException;
import com.fentetra.sp.dom.SPDOM;
import com.fentetra.sp.model.SPModel;
import com.fentetra.sp.statistics.StatMonitor;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * The run-time attribute values of one owner: the model, an entity, an entity type or an activity. Values are Double
 * (Integer and Real modes), Boolean or String.
 */
public final class Attributes {

	/** An attribute of the model document: its owner kind, name, mode and run value (lastValue for a model parameter). */
	static final class Def {
		final String kind;
		final String name;
		final String mode;
		final Object initial;
		final boolean doNotReset;
		/** The value monitor of a numeric model attribute. */
		StatMonitor monitor;

		Def(Element e) {
			String qualified = ((SPModel) e.getOwnerDocument()).getQualifiedAttributeName(e);
			kind = qualified.substring(0, qualified.indexOf('.'));
			name = e.getAttribute("name");
			mode = value(e, "mode");
			String initialText = runValue(e);
			switch (mode) {
				case "Integer":
				case "Real":
					initial = initialText == null || initialText.isEmpty() ? 0.0 : convert(Double.valueOf(initialText));
					break;
				case "Boolean":
					initial = Boolean.valueOf("TRUE".equalsIgnoreCase(initialText));
					break;
				case "String":
					initial = initialText;
					break;
				default:
					initial = null;
					break;
			}
			doNotReset = "true".equals(value(e, "checkBox[@type='reset']"));
		}

		boolean isNumeric() {
			return mode.equals("Integer") || mode.equals("Real");
		}

		Object convert(Object v) {
			switch (mode) {
				case "Integer":
					return (double) (long) number(v, name);
				case "Real":
					return number(v, name);
				case "Boolean":
					if (!(v instanceof Boolean)) throw new ExpressionException("Attribute " + name + " needs TRUE or FALSE");
					return v;
				case "String":
					return String.valueOf(v);
				default:
					return v;
			}
		}
	}

	final Map<String, Def> defs;
	private final Map<String, Object> values = new HashMap<>();

	/** The owner of these definitions, every value initial. */
	Attributes(Map<String, Def> defs) {
		this.defs = defs;
		init(true);
	}

	/** Sets the initial values: of every attribute, or of those without "do not reset". */
	void init(boolean all) {
		for (Def d : defs.values())
			if (all || !d.doNotReset) values.put(d.name, d.initial);
	}

	Object get(String name) {
		if (!defs.containsKey(name)) throw new ExpressionException("Unknown attribute " + name);
		return values.get(name);
	}

	void set(String name, Object value) {
		Def d = defs.get(name);
		if (d == null) throw new ExpressionException("Unknown attribute " + name);
		value = d.convert(value);
		values.put(name, value);
		if (d.monitor != null) d.monitor.set((Double) value);
	}

	static double number(Object v, String what) {
		if (v instanceof Number) return ((Number) v).doubleValue();
		throw new ExpressionException(what + " needs a number, not " + v);
	}

	/** The value attribute of the element at path, or null when there is none. */
	public static String value(Element e, String path) {
		Element child = (Element) SPDOM.selectSingleNode(e, path);
		return child == null ? null : child.getAttribute("value");
	}

	/** The run value of an attribute element: a model parameter's lastValue, else its attributeValue. */
	public static String runValue(Element attribute) {
		return value(attribute, "true".equals(value(attribute, "modelParameter")) ? "lastValue" : "attributeValue");
	}
}
