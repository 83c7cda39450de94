package com.fentetra.sp.simulate;

import java.util.List;

import org.w3c.dom.Element;

/**
 * Unbatch: after the duration, releases the entities batched in the arriving entity (an entity that holds none
 * passes through), then the batch entity itself when it is retained, else disposes of it. Nested: a batched entity
 * that is a batch itself is unbatched the same way.
 */
final class Unbatch extends StructureActivity {
	private final boolean retain;
	private final boolean nested;

	Unbatch(SimulationManager sim, Element element, String fullName) {
		super(sim, element, fullName);
		retain = "true".equals(Attributes.value(element, "checkBox[@type='retainBatched']"));
		nested = "true".equals(Attributes.value(element, "checkBox[@type='unbatchNested']"));
	}

	@Override
	void release(Entity e) {
		List<Entity> members = e.members;
		if (members == null) {
			super.release(e);
			return;
		}
		e.members = null;
		for (Entity m : members) {
			unpack(m);
			if (nested) release(m);
			else super.release(m);
		}
		if (retain) super.release(e);
		else consume(e, null);
	}
}
