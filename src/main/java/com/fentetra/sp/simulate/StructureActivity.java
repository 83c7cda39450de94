package com.fentetra.sp.simulate;

import com.fentetra.intf.ActivityStat;
import com.fentetra.sp.dom.SPDOM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The base of the activities that hold, create, combine or consume entities (Batch, Unbatch, Assemble, Split, Join,
 * Gate, Synchronize, Transform). An entity created here is in the activity (not accepted) and is released from it;
 * one consumed here leaves it unreleased and is disposed or batched into another (then it is in no process until
 * it is unbatched). What these activities hold is forgotten when a replication starts from an empty system.
 */
abstract class StructureActivity extends SimActivity {
	private final Map<Entity, Object> ways = new HashMap<>();

	StructureActivity(SimulationManager sim, Element element, String fullName) {
		super(sim, element, fullName);
	}

	@Override
	void hook(String name) {
		super.hook(name);
		if (name.equals("Start Simulation") && sim.fresh) {
			ways.clear();
			reset();
		}
	}

	/** Forgets what the activity holds. */
	void reset() {
	}

	/** On release the entity takes that pad or connection, not the output pad. */
	void route(Entity e, Object way) {
		ways.put(e, way);
	}

	@Override
	void send(Entity e, Pad pad) {
		Object way = ways.remove(e);
		if (way instanceof SimConnection) ((SimConnection) way).travel(e);
		else super.send(e, way == null ? pad : (Pad) way);
	}

	/** A new entity of the type, created in this activity. */
	Entity make(SimEntityType type) {
		Entity e = sim.create(type, this);
		inside(e);
		return e;
	}

	/** An entity taken out of a batch here: it is in this activity and the processes around it. */
	void unpack(Entity e) {
		for (SimProcess p = parent; p != null; p = p.parent) p.enter(e);
		inside(e);
	}

	private void inside(Entity e) {
		stats.add(ActivityStat.NUMBER_IN, 1, e.type);
		e.since.put(this, sim.now());
	}

	/** The entity ends here: batched into the batch entity (leaving its processes), or disposed when batch is null. */
	void consume(Entity e, Entity batch) {
		leave(e, false);
		if (batch == null) {
			sim.dispose(e, this);
			return;
		}
		for (SimProcess p = parent; p != null; p = p.parent) p.leave(e, false);
		if (batch.members == null) batch.members = new ArrayList<>();
		batch.members.add(e);
	}

	/** The entity type that the element at path names (idref); an error when it names none. */
	SimEntityType type(Element owner, String path, String what) {
		Element ref = (Element) SPDOM.selectSingleNode(owner, path);
		SimEntityType t = ref == null ? null : sim.entityTypes.get(ref.getAttribute("idref"));
		if (t == null) throw new IllegalStateException(getFullName() + " has no " + what + " entity type.");
		return t;
	}

	/** A whole number sampled from the box (null: 1). */
	long count(String box, Entity e) {
		return box == null ? 1 : Math.round(sim.sample(box, context(e)));
	}

	/** The pad whose attribute (name, subtype) has the value. */
	Pad pad(String attribute, String value) {
		NodeList list = SPDOM.selectNodeList(getElement(), "pad");
		for (int i = 0; i < list.getLength(); i++)
			if (((Element) list.item(i)).getAttribute(attribute).equals(value)) return pads.get(i);
		throw new IllegalStateException(getFullName() + " has no pad " + value + ".");
	}

	/**
	 * What an entity made from another takes over (copyAttributes): its creation time, its time stamps (the times
	 * spent processing, travelling, waiting and on hold, observed when it is disposed), its priority, and the values
	 * of the listed global entity attributes.
	 */
	static final class Copy {
		private final boolean created;
		private final boolean stamps;
		private final boolean priority;
		private final List<String> attributes = new ArrayList<>();

		Copy(SimulationManager sim, Element copy) {
			created = "true".equals(Attributes.value(copy, "copyCreationTime"));
			stamps = "true".equals(Attributes.value(copy, "copyTimeStamps"));
			priority = "true".equals(Attributes.value(copy, "copyEntityPriority"));
			NodeList list = SPDOM.selectNodeList(copy, "attributesToCopy/attribute");
			for (int i = 0; i < list.getLength(); i++) {
				Attributes.Def d = sim.attributeDefs.get(((Element) list.item(i)).getAttribute("idref"));
				if (d != null) attributes.add(d.name);
			}
		}

		void apply(Entity from, Entity to) {
			if (created) to.created = from.created;
			if (priority) to.priority = from.priority;
			if (stamps) {
				to.processTime = from.processTime;
				to.travelTime = from.travelTime;
				to.waitTime = from.waitTime;
				to.holdTime = from.holdTime;
			}
			for (String a : attributes) to.attributes.set(a, from.attributes.get(a));
		}
	}
}
