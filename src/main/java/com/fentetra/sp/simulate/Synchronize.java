package com.fentetra.sp.simulate;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Synchronize: the entities arriving at input pad k wait on hold in queue k (ranked); when every queue holds one,
 * the first of each goes through the duration and leaves through output pad k.
 */
final class Synchronize extends StructureActivity {
	private final Pad[] in;
	private final Pad[] out;
	private final HoldQueue[] queues;
	private final Map<Entity, Integer> from = new HashMap<>();

	Synchronize(SimulationManager sim, Element element, String fullName) {
		super(sim, element, fullName);
		int n = Integer.parseInt(Attributes.value(element, "numberOfPads"));
		in = new Pad[n];
		out = new Pad[n];
		queues = new HoldQueue[n];
		for (int k = 0; k < n; k++) {
			in[k] = pad("name", "in" + (k + 1));
			out[k] = pad("name", "out" + (k + 1));
			queues[k] = new HoldQueue(this);
		}
	}

	@Override
	void reset() {
		for (HoldQueue q : queues) q.clear();
		from.clear();
	}

	@Override
	void arrive(Entity e, Pad pad) {
		from.put(e, Arrays.asList(in).indexOf(pad));
		super.arrive(e, pad);
	}

	@Override
	void startProcessing(Entity e) {
		queues[from.remove(e)].add(e);
		for (HoldQueue q : queues)
			if (q.size() == 0) return;
		for (int k = 0; k < queues.length; k++) {
			Entity x = queues[k].take(null);
			route(x, out[k]);
			super.startProcessing(x);
		}
	}
}
