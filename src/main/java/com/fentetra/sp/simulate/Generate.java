package com.fentetra.sp.simulate;

import com.fentetra.sp.dom.SPDOM;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Generate: each schedule ({@link Schedule}) creates entities (Initialize Entity) and releases them through the output
 * pad, between the Generate's start and end and its own. The entity type and quantity are the schedule's, or the
 * Generate's when the schedule names no entity type. An External schedule generates nothing: no API feeds it.
 */
final class Generate extends SimActivity {
	private final List<Schedule> schedules = new ArrayList<>();
	/** The clock time of the replication start and of the Generate's end. */
	private double origin;
	private double until;

	Generate(SimulationManager sim, Element element, String fullName) {
		super(sim, element, fullName);
		NodeList list = SPDOM.selectNodeList(element, "schedules/schedule");
		for (int i = 0; i < list.getLength(); i++) {
			Schedule s = Schedule.create(this, (Element) list.item(i), null);
			if (s != null) schedules.add(s);
		}
	}

	@Override
	void hook(String name) {
		super.hook(name);
		if (!name.equals("Start Simulation")) return;
		origin = sim.now();
		double[] a = sim.window(getElement());
		until = origin + a[1];
		for (Schedule s : schedules) {
			double[] b = sim.window(s.element);
			s.start(origin + Math.max(0, Math.max(a[0], b[0])), origin + b[1], null);
		}
	}

	/** The clock time of the Generate's end: nothing is generated after it. */
	double until() {
		return until;
	}

	/** Clock time (seconds) of a run-relative offset in seconds. */
	double clock(double offset) {
		return origin + offset;
	}

	/** The entity type of that name. */
	SimEntityType type(String name) {
		for (SimEntityType t : sim.entityTypes.values())
			if (t.name.equals(name)) return t;
		throw new IllegalStateException(getFullName() + ": there is no entity type " + name + ".");
	}

	/** Creates quantity entities of the type, initialises each (init may be null) and releases it. */
	void generate(SimEntityType type, long quantity, Consumer<Entity> init) {
		for (long i = 0; i < quantity; i++) {
			Entity e = sim.create(type, this);
			if (init != null) init.accept(e);
			enter(e);
			release(e);
		}
	}
}
