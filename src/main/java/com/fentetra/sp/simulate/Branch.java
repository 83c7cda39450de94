/*
 * Reads the Branch element once into the selected option label, a random stream and, for attribute
 * branching, the owner kind and name of the attribute to test. When routing, choose walks the
 * pad's outgoing connections in order and considers only those whose branch option equals that
 * label; the first one the entity satisfies is returned. The otherwise connection, found in the
 * same walk, is used when none matches; failing that, the last probability connection; else an
 * exception is thrown.
 */
package com.fentetra.sp.simulate;

import com.fentetra.sp.SPParser.SPPSysConstants;
import com.fentetra.sp.dom.SPDOM;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Branch: after its duration, sends the entity along exactly one connection, chosen by probability (a draw from the
 * Branch's stream against the connections' cumulative probabilities), entity type, priority or attribute criteria;
 * the "otherwise" connection takes the entities that no other one takes.
 */
final class Branch extends SimActivity {
	private static final String PROBABILITY = "_185";
	private static final String ENTITY_TYPE = "_118";
	private static final String PRIORITY = "_183";
	private static final String OTHERWISE = "_173";
	private final String type;
	private final int stream;
	private final String attributeOwner;
	private final String attributeName;

	Branch(SimulationManager sim, Element element, String fullName) {
		super(sim, element, fullName);
		// The selected option is the typeOption whose value is true; its label is compared with
		// each connection's branchOption.
		type = ((Element) SPDOM.selectSingleNode(element, "type/typeOption[@value='true']")).getAttribute("label");
		String s = Attributes.value(element, "type/typeOption[@label='" + PROBABILITY + "']/stream");
		// An absent or empty stream falls back to stream 1.
		stream = s == null || s.isEmpty() ? 1 : Integer.parseInt(s);
		Element attribute = (Element) SPDOM.selectSingleNode(element, "type/typeOption[@label='_58']/attribute");
		String owner = null, name = null;
		if (type.equals("_58")) {
			// A non-empty idref names a model attribute definition; otherwise the name is looked
			// up among the system attributes.
			if (!attribute.getAttribute("idref").isEmpty()) {
				Attributes.Def d = sim.attributeDefs.get(attribute.getAttribute("idref"));
				owner = d.kind;
				name = d.name;
			} else {
				String[] system = SPPSysConstants.systemattr.get(attribute.getAttribute("name"));
				if (system == null) throw new IllegalStateException(fullName + ": unknown branch attribute " + attribute.getAttribute("name"));
				owner = system[0];
				name = system[1];
			}
		}
		attributeOwner = owner;
		attributeName = name;
	}

	@Override
	SimConnection choose(Entity e, Pad pad) {
		// Only probability branching draws, so other kinds take no numbers from the stream.
		// Example: probabilities 0.2, 0.5, 0.3 and u = 0.6 give sums 0.2 then 0.7, so the second
		// connection is chosen.
		double u = type.equals(PROBABILITY) ? sim.random.uniform(stream) : 0, sum = 0;
		Object value = attributeOwner == null ? null : context(e).getAttribute(attributeOwner, attributeName);
		SimConnection otherwise = null, last = null;
		for (SimConnection c : pad.out) {
			if (OTHERWISE.equals(c.branchOption)) otherwise = c;
			if (!type.equals(c.branchOption)) continue;
			Element p = c.branchParameter;
			switch (type) {
				case PROBABILITY:
					sum += Double.parseDouble(p.getAttribute("value"));
					last = c;
					if (u < sum) return c;
					break;
				case ENTITY_TYPE:
					NodeList list = SPDOM.selectNodeList(p, ".//entity");
					for (int i = 0; i < list.getLength(); i++)
						if (((Element) list.item(i)).getAttribute("idref").equals(e.type.id)) return c;
					break;
				case PRIORITY:
					if (Double.parseDouble(p.getAttribute("value")) == e.priority) return c;
					break;
				default:
					if (matches(p, value)) return c;
					break;
			}
		}
		if (otherwise != null) return otherwise;
		// When the probabilities sum to less than u, the last probability connection takes the
		// entity.
		if (last != null) return last;
		throw new IllegalStateException(getFullName() + ": no branch connection takes the entity.");
	}

	private static boolean matches(Element p, Object value) {
		String subtype = p.getAttribute("subtype");
		// Compares case-insensitively, so a Boolean value printing as "true" matches "TRUE".
		if (subtype.equals("Boolean")) return String.valueOf(value).equalsIgnoreCase(p.getAttribute("value"));
		if (subtype.equals("String")) return String.valueOf(value).equals(p.getAttribute("value"));
		double v = Attributes.number(value, "Branch attribute");
		Element max = (Element) SPDOM.selectSingleNode(p, "maxValue"), min = (Element) SPDOM.selectSingleNode(p, "minValue");
		String op = max.getAttribute("condition");
		// The max bound always applies; with "=" the min bound is ignored. Example: max "<=" 10,
		// min ">" 2, v = 5 passes both.
		return compare(v, op, max.getAttribute("value")) && (op.equals("=") || compare(v, min.getAttribute("condition"), min.getAttribute("value")));
	}

	private static boolean compare(double v, String op, String bound) {
		switch (op) {
			case "<":
				return v < Double.parseDouble(bound);
			case "<=":
				return v <= Double.parseDouble(bound);
			case "=":
				return v == Double.parseDouble(bound);
			case ">":
				return v > Double.parseDouble(bound);
			case ">=":
				return v >= Double.parseDouble(bound);
			// An unrecognised or empty condition imposes no bound.
			default:
				return true;
		}
	}
}
