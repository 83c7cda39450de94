/*
 * Updates attributes of the entity, its type, this activity or the model when each entity's
 * processing ends, then optionally resamples the entity priority. The constructor turns each
 * assign operation into an Operation holding its attribute definition, operator and value
 * distribution, and rejects unknown attributes. endProcessing applies the operations in document
 * order, so a later operation sees an earlier one's result, and then passes the entity on through
 * the superclass.
 */
package com.fentetra.sp.simulate;

import com.fentetra.sp.dom.SPDOM;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Assign: after its duration, applies its operations (=, +, -, /) to entity, entity-type, activity (its own) or
 * model attributes, the value sampled per entity, then sets the entity priority when it has one.
 */
final class Assign extends SimActivity {
	private static final class Operation {
		private final Attributes.Def attribute;
		private final String operator;
		private final String value;

		Operation(Attributes.Def attribute, String operator, String value) {
			this.attribute = attribute;
			this.operator = operator;
			this.value = value;
		}
	}

	private final List<Operation> operations = new ArrayList<>();
	private final String priority;

	Assign(SimulationManager sim, Element element, String fullName) {
		super(sim, element, fullName);
		NodeList list = SPDOM.selectNodeList(element, "assignOperations/assignOperation");
		for (int i = 0; i < list.getLength(); i++) {
			Element op = (Element) list.item(i);
			Attributes.Def d = sim.attributeDefs.get(((Element) SPDOM.selectSingleNode(op, "attribute")).getAttribute("idref"));
			if (d == null) throw new IllegalStateException(fullName + ": an assigned attribute does not exist.");
			operations.add(new Operation(d, Attributes.value(op, "operation"),
					((Element) SPDOM.selectSingleNode(op, "value")).getAttribute("distribution")));
		}
		String p = ((Element) SPDOM.selectSingleNode(element, "priority")).getAttribute("distribution");
		priority = sim.library.isNone(p) ? null : p;
	}

	@Override
	void endProcessing(Entity e) {
		RunContext context = context(e);
		for (Operation op : operations) {
			Attributes target;
			// The kind is the prefix of the attribute's qualified name; any kind other than
			// Entity, EntityType or Activity writes to the model attributes.
			switch (op.attribute.kind) {
				case "Entity":
					target = e.attributes;
					break;
				case "EntityType":
					target = e.type.attributes;
					break;
				case "Activity":
					target = attributes;
					break;
				default:
					target = sim.modelAttributes;
					break;
			}
			double value = sim.sample(op.value, context);
			if (!op.operator.equals("=")) {
				// The old value must be numeric, so "+", "-" or "/" on a Boolean or String
				// attribute throws an ExpressionException.
				double old = Attributes.number(target.get(op.attribute.name), op.attribute.name);
				// Any operator other than "+" or "-" divides: with old 10 and value 4, "+" gives
				// 14, "-" gives 6 and "/" gives 2.5.
				value = op.operator.equals("+") ? old + value : op.operator.equals("-") ? old - value : old / value;
			}
			// set converts the result to the attribute's mode, so an Integer attribute truncates
			// 2.5 to 2.0.
			target.set(op.attribute.name, value);
		}
		if (priority != null) e.priority = sim.sample(priority, context);
		super.endProcessing(e);
	}
}
