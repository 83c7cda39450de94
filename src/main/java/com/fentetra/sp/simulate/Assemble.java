package com.fentetra.sp.simulate;

import com.fentetra.sp.dom.SPDOM;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Assemble: the components arriving at the Component pad wait on hold until each listed component type is there in
 * its quantity (sampled per assembly); then the first of each type in rank are batched into (batch components) or
 * disposed of for one new entity of the assembled type, which goes through the duration and out. Entities of other
 * types stay on hold. The "hold" setting changes nothing: components always wait for a full set.
 */
final class Assemble extends StructureActivity {
	private final HoldQueue hold = new HoldQueue(this);
	private final SimEntityType type;
	private final boolean batch;
	private final SimEntityType[] parts;
	private final String[] quantities;
	private long[] need;

	Assemble(SimulationManager sim, Element element, String fullName) {
		super(sim, element, fullName);
		type = type(element, "assembledEntity", "assembled");
		batch = "true".equals(Attributes.value(element, "componentEntities/batchComponents"));
		NodeList list = SPDOM.selectNodeList(element, "componentEntities/entities/componentEntity");
		parts = new SimEntityType[list.getLength()];
		quantities = new String[parts.length];
		for (int i = 0; i < parts.length; i++) {
			parts[i] = type((Element) list.item(i), "entity", "component");
			quantities[i] = sim.box((Element) list.item(i), "quantity");
		}
	}

	@Override
	void reset() {
		hold.clear();
		need = null;
	}

	@Override
	void startProcessing(Entity e) {
		hold.add(e);
		if (need == null) {
			need = new long[parts.length];
			for (int i = 0; i < parts.length; i++) need[i] = count(quantities[i], null);
		}
		for (int i = 0; i < parts.length; i++)
			if (hold.count(parts[i]) < need[i]) return;
		Entity a = make(type);
		for (int i = 0; i < parts.length; i++)
			for (long n = need[i]; n > 0; n--) consume(hold.take(parts[i]), batch ? a : null);
		need = null;
		super.startProcessing(a);
	}
}
