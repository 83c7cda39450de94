package com.fentetra.sp.simulate;

import com.fentetra.sp.dom.SPDOM;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Transform: after the duration, the entity becomes entities of the output type: for each connection that leaves
 * the output pad, the quantity (None: one) of them, copying what the activity says from the entity, which is
 * disposed of.
 */
final class Transform extends StructureActivity {
	private final SimEntityType type;
	private final String quantity;
	private final Copy copy;

	Transform(SimulationManager sim, Element element, String fullName) {
		super(sim, element, fullName);
		type = type(element, "outputEntities/entity", "output");
		quantity = sim.box(element, "outputEntities/quantity");
		copy = new Copy(sim, (Element) SPDOM.selectSingleNode(element, "outputEntities/copyAttributes"));
	}

	@Override
	void release(Entity e) {
		List<Entity> made = new ArrayList<>();
		for (SimConnection c : output().out)
			for (long i = count(quantity, e); i > 0; i--) {
				Entity x = make(type);
				copy.apply(e, x);
				route(x, c);
				made.add(x);
			}
		consume(e, null);
		for (Entity x : made) super.release(x);
	}
}
