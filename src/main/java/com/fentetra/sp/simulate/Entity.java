package com.fentetra.sp.simulate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An entity of the run: its type, creation time, priority, attribute values, the times it has spent in each state
 * and when it entered the activities, processes and connections it is in; the entities batched inside it and its
 * split families.
 */
final class Entity {
	final SimEntityType type;
	double created;
	final Attributes attributes;
	double priority;
	double processTime;
	double travelTime;
	double waitTime;
	double holdTime;
	final Map<Object, Double> since = new HashMap<>();
	/** The entities batched inside (null: none); the family it is a clone in; the families it is the original of, by name. */
	List<Entity> members;
	Split.Family family;
	Map<String, Split.Family> families;
	/** The resource units it holds; its processing at an activity (null: none). */
	final List<SimResource.Hold> holds = new ArrayList<>();
	Usage.Work work;

	Entity(SimEntityType type, double created) {
		this.type = type;
		this.created = created;
		this.priority = type.priority;
		this.attributes = new Attributes(type.entityDefs);
	}
}
