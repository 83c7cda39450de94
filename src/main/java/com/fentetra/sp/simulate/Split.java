package com.fentetra.sp.simulate;

import com.fentetra.sp.dom.SPDOM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Split: after the duration, makes for each connection that leaves the Clones pad its quantity of clones of its
 * entity type, copying what the connection says from the original, and sends them along it; the original leaves
 * through the Original pad. The original and its clones form a family of the Split's family name.
 */
final class Split extends StructureActivity {
	/** A family: its name, original, number of clones, and whether a Join has already joined it. */
	static final class Family {
		final String name;
		final Entity original;
		int size;
		boolean joined;

		Family(String name, Entity original) {
			this.name = name;
			this.original = original;
		}
	}

	private static final class Clones {
		final SimConnection connection;
		final SimEntityType type;
		final String quantity;
		final Copy copy;

		Clones(SimConnection connection, SimEntityType type, String quantity, Copy copy) {
			this.connection = connection;
			this.type = type;
			this.quantity = quantity;
			this.copy = copy;
		}
	}

	private final String family;
	private final Pad clonePad;
	private List<Clones> clones;

	Split(SimulationManager sim, Element element, String fullName) {
		super(sim, element, fullName);
		family = Attributes.value(element, "familyName");
		clonePad = pad("subtype", "Clones");
	}

	@Override
	void hook(String name) {
		super.hook(name);
		if (clones != null) return;
		clones = new ArrayList<>();
		for (SimConnection c : clonePad.out) {
			Element split = (Element) SPDOM.selectSingleNode(c.getElement(), "splitEntities");
			clones.add(new Clones(c, type(split, "entity", "clone"), sim.box(split, "quantity"),
					new Copy(sim, (Element) SPDOM.selectSingleNode(split, "copyAttributes"))));
		}
	}

	@Override
	void release(Entity e) {
		Family f = new Family(family, e);
		List<Entity> made = new ArrayList<>();
		for (Clones c : clones)
			for (long i = count(c.quantity, e); i > 0; i--) {
				Entity clone = make(c.type);
				c.copy.apply(e, clone);
				clone.family = f;
				route(clone, c.connection);
				made.add(clone);
			}
		f.size = made.size();
		if (e.families == null) e.families = new HashMap<>();
		e.families.put(family, f);
		super.release(e);
		for (Entity clone : made) super.release(clone);
	}
}
