package com.fentetra.sp.simulate;

import java.util.HashMap;
import java.util.Map;

/**
 * An entity of the run: its type, creation time, priority, attribute values, the times it has spent in each state
 * and when it entered the activities, processes and connections it is in.
 */
final class Entity {
	final SimEntityType type;
	final double created;
	final Attributes attributes;
	double priority, processTime, travelTime, waitTime, holdTime;
	final Map<Object, Double> since = new HashMap<>();

	Entity(SimEntityType type, double created) {
		this.type = type;
		this.created = created;
		this.priority = type.priority;
		this.attributes = new Attributes(type.entityDefs);
	}
}
