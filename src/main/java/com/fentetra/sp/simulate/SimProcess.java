package com.fentetra.sp.simulate;

import org.w3c.dom.Element;

/**
 * A process: an entity reaching one of its input pads enters it (Accept Entity) and goes on along the connection of
 * the active alternative that leaves that pad; reaching one of its output pads from inside, it leaves (Release
 * Entity) along the connection of the parent that leaves that pad.
 */
final class SimProcess extends SimActivity {

	SimProcess(SimulationManager sim, Element element, String fullName) {
		super(sim, element, fullName);
	}

	@Override
	void arrive(Entity e, Pad pad) {
		if (pad.input) {
			enter(e);
			sim.run(expressions, "Accept Entity", getFullName(), this, e, e.type);
		} else {
			leave(e, true);
			sim.run(expressions, "Release Entity", getFullName(), this, e, e.type);
		}
		send(e, pad);
	}
}
