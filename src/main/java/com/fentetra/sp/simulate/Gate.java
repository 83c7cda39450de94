package com.fentetra.sp.simulate;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * Gate: entities arriving at the Hold pad wait on hold (ranked). An entity arriving at the Trigger pad releases all
 * of them, or up to the trigger quantity, and itself leaves at once through the plain output pad. Threshold release:
 * when the number held reaches the threshold quantity, all are released. The released entities, or one entity of
 * the batch type holding them (batch entities), go through the duration and out of the Release pad.
 */
final class Gate extends StructureActivity {
	private final HoldQueue hold = new HoldQueue(this);
	private final Pad trigger;
	private final Pad released;
	private final SimEntityType batchType;
	private final String threshold;
	private final String quantity;
	private final Set<Entity> triggers = new HashSet<>();

	Gate(SimulationManager sim, Element element, String fullName) {
		super(sim, element, fullName);
		trigger = pad("subtype", "Trigger");
		released = pad("subtype", "Release");
		batchType = "true".equals(Attributes.value(element, "checkBox[@type='batchEntities']")) ? type(element, "entity", "batch") : null;
		threshold = "true".equals(Attributes.value(element, "thresholdRelease/onOff")) ? sim.box(element, "thresholdRelease/onOff/quantity") : null;
		quantity = "true".equals(Attributes.value(element, "triggerRelease/releaseAll")) ? null : sim.box(element, "triggerRelease/quantity/quantityValue");
	}

	@Override
	void reset() {
		hold.clear();
		triggers.clear();
	}

	@Override
	void arrive(Entity e, Pad pad) {
		if (pad == trigger) triggers.add(e);
		super.arrive(e, pad);
	}

	@Override
	void startProcessing(Entity e) {
		if (triggers.remove(e)) {
			open(quantity == null ? hold.size() : count(quantity, e));
			release(e);
			return;
		}
		hold.add(e);
		if (threshold != null && hold.size() >= count(threshold, e)) open(hold.size());
	}

	private void open(long n) {
		List<Entity> out = hold.take(n);
		if (out.isEmpty()) return;
		if (batchType != null) {
			Entity b = make(batchType);
			for (Entity e : out) consume(e, b);
			out = List.of(b);
		}
		for (Entity e : out) {
			route(e, released);
			super.startProcessing(e);
		}
	}
}
