package com.fentetra.sp.simulate;

import com.fentetra.sp.SPParser.ExpressionContext;
import com.fentetra.sp.SPParser.ExpressionException;

import java.util.List;

import org.w3c.dom.Element;

/**
 * What expressions and samples see at run time: the model, the current activity, entity and entity type (each may
 * be absent), the resource (of resource expressions), the system attributes Model.SimTime, Model.Replication,
 * Entity.Priority, Entity.Type and Entity.CreateTime (times in the base unit from the replication start), named
 * distributions and functions.
 */
final class RunContext implements ExpressionContext {
	final SimulationManager sim;
	final SimActivity activity;
	final Entity entity;
	final SimEntityType type;
	/** The resource of resource expressions, of Get/Free Resource expressions and of its downtime's samples (capacity). */
	SimResource resource;

	RunContext(SimulationManager sim, SimActivity activity, Entity entity, SimEntityType type) {
		this.sim = sim;
		this.activity = activity;
		this.entity = entity;
		this.type = type;
	}

	public Object getAttribute(String owner, String name) {
		if (owner.equals("Model")) {
			if (name.equals("SimTime")) return sim.getSimTime();
			if (name.equals("Replication")) return (double) sim.getReplication();
		} else if (owner.equals("Entity")) {
			if (name.equals("Priority")) return entity().priority;
			if (name.equals("Type")) return entity().type.name;
			if (name.equals("CreateTime")) return sim.toBase(entity().created);
		}
		return attributes(owner).get(name);
	}

	public void setAttribute(String owner, String name, Object value) {
		if (owner.equals("Entity") && name.equals("Priority")) entity().priority = Attributes.number(value, name);
		else attributes(owner).set(name, value);
	}

	public Object getVariable(String name) {
		if (name.equals("capacity") && resource != null) return resource.capacity();
		if (sim.library.sampletreemap.get(name) instanceof Element) return sim.library.sample(name, this);
		throw new ExpressionException("Unknown name " + name);
	}

	public Object call(String name, List<Object> args) {
		return sim.library.call(name, args, this);
	}

	private Entity entity() {
		if (entity == null) throw new ExpressionException("No entity here");
		return entity;
	}

	private Attributes attributes(String owner) {
		switch (owner) {
			case "Model": return sim.modelAttributes;
			case "Entity": return entity().attributes;
			case "EntityType":
				if (type == null) throw new ExpressionException("No entity type here");
				return type.attributes;
			case "Activity":
				if (activity == null) throw new ExpressionException("No activity here");
				return activity.attributes;
			case "Resource":
				if (resource == null) throw new ExpressionException("No resource here");
				return resource.attributes;
			default: throw new ExpressionException("No " + owner + " here");
		}
	}
}
