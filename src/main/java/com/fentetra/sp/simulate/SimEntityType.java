package com.fentetra.sp.simulate;

import com.fentetra.intf.EntityTypeStat;
import com.fentetra.sp.SPParser.Expression;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * An entity type of the run: priority, the attribute definitions of its entities, its own attribute values, the
 * expressions of the type and of its entities, and its statistics (keys "type:tag").
 */
final class SimEntityType {
	final String id;
	final String name;
	final double priority;
	/** Entities of the type take resource units from entities of lower priority. */
	final boolean preempt;
	final Map<String, Attributes.Def> entityDefs = new LinkedHashMap<>();
	final Attributes attributes;
	final Map<String, Expression> typeExpressions;
	final Map<String, Expression> entityExpressions;
	final StatSet stats;

	SimEntityType(SimulationManager sim, Element e) {
		id = e.getAttribute("id");
		name = e.getAttribute("name");
		priority = Double.parseDouble(Attributes.value(e, "priority"));
		preempt = "true".equals(Attributes.value(e, "checkBox"));
		entityDefs.putAll(sim.entityDefs);
		entityDefs.putAll(sim.defs(e, "attrexpr/localEntityAttributes"));
		Map<String, Attributes.Def> typeDefs = new LinkedHashMap<>(sim.typeDefs);
		typeDefs.putAll(sim.defs(e, "attrexpr/localEntityTypeAttributes"));
		attributes = new Attributes(typeDefs);
		typeExpressions = sim.expressions(e, "attrexpr/entityTypeExpressions/expressionList", name);
		entityExpressions = sim.expressions(e, "attrexpr/entityInstanceExpressions/expressionList", name);
		stats = new StatSet(sim.stats, name, StatSet.tags(EntityTypeStat.values(), EntityTypeStat::getDisplayValue),
				sim.collect(sim.stats.getEntityStatList(), e, "collectEntStats"), null, null, null);
	}
}
