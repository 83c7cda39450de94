/*
 * Removes each entity that leaves this activity from the run and counts down a sampled maximum,
 * ending the replication once that count is used up.
 */
package com.fentetra.sp.simulate;

import org.w3c.dom.Element;

/**
 * Dispose: destroys the entity; reaching the maximum entity count ends the replication.
 */
final class Dispose extends SimActivity {
	private final String maxCount;
	private long left;

	Dispose(SimulationManager sim, Element element, String fullName) {
		super(sim, element, fullName);
		maxCount = sim.box(element, "maxentitycount");
	}

	@Override
	void hook(String name) {
		super.hook(name);
		// left is -1 without a maximum; release only counts down while left is positive, so a
		// sampled maximum of 0 never ends the run, and a maximum of 3 ends it on the third
		// disposal.
		if (name.equals("Start Simulation")) left = maxCount == null ? -1 : Math.round(sim.sample(maxCount, context(null)));
	}

	@Override
	void release(Entity e) {
		leave(e, false);
		sim.dispose(e, this);
		if (left > 0 && --left == 0) sim.endReplication();
	}
}
