package com.fentetra.sp.simulate;

import com.fentetra.sp.dom.SPDOM;
import com.fentetra.sp.primitives.TimeConversion;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Generate: each schedule creates entities (Initialize Entity) and releases them through the output pad. The entity
 * type and quantity are the schedule's, or the Generate's when the schedule names no entity type.
 */
final class Generate extends SimActivity {
	private final List<Periodic> schedules = new ArrayList<>();

	Generate(SimulationManager sim, Element element, String fullName) {
		super(sim, element, fullName);
		NodeList list = SPDOM.selectNodeList(element, "schedules/schedule");
		for (int i = 0; i < list.getLength(); i++) {
			Element schedule = (Element) list.item(i);
			if (!schedule.getAttribute("type").equals("Periodic"))
				throw new IllegalStateException(fullName + ": " + schedule.getAttribute("type") + " schedules cannot be simulated yet.");
			schedules.add(new Periodic(schedule));
		}
	}

	@Override
	void hook(String name) {
		super.hook(name);
		if (name.equals("Start Simulation")) for (Periodic p : schedules) p.start();
	}

	private void generate(SimEntityType type, long quantity) {
		for (long i = 0; i < quantity; i++) {
			Entity e = sim.create(type, this);
			enter(e);
			release(e);
		}
	}

	/**
	 * A Periodic schedule: quantity entities every sampled interval (the first at the start with genAtStart, else after
	 * one interval) within the Generate's and the schedule's start/end, up to the schedule's maximum entity count.
	 */
	private final class Periodic {
		private final SimEntityType type;
		private final String quantity, interval, maxCount;
		private final double unit, from, to;
		private final boolean atStart;
		private long left;
		private double end;

		Periodic(Element schedule) {
			Element entity = (Element) SPDOM.selectSingleNode(schedule, "entity");
			Element source = entity != null && !entity.getAttribute("idref").isEmpty() ? schedule : getElement();
			type = sim.entityTypes.get(((Element) SPDOM.selectSingleNode(source, "entity")).getAttribute("idref"));
			if (type == null) throw new IllegalStateException(getFullName() + ": schedule " + schedule.getAttribute("name") + " has no entity type.");
			quantity = ((Element) SPDOM.selectSingleNode(source, "quantity")).getAttribute("distribution");
			interval = ((Element) SPDOM.selectSingleNode(schedule, "interval/intervalValue")).getAttribute("distribution");
			unit = TimeConversion.secondsPer(Attributes.value(schedule, "interval/timeUnit"));
			atStart = "true".equals(Attributes.value(schedule, "genAtStart"));
			double[] a = sim.window(getElement()), b = sim.window(schedule);
			from = Math.max(a[0], b[0]);
			to = Math.min(a[1], b[1]);
			Element max = (Element) SPDOM.selectSingleNode(schedule, "startEnd/maxentitycount");
			maxCount = max == null || sim.library.isNone(max.getAttribute("distribution")) ? null : max.getAttribute("distribution");
		}

		void start() {
			double begin = sim.now() + from;
			end = sim.now() + to;
			left = maxCount == null ? Long.MAX_VALUE : Math.round(sim.sample(maxCount, context(null)));
			sim.schedule(atStart ? begin : begin + next(), this::fire, false);
		}

		private double next() {
			double d = sim.sample(interval, context(null)) * unit;
			if (d <= 0) throw new IllegalStateException(getFullName() + ": the generation interval must be positive.");
			return d;
		}

		private void fire() {
			if (sim.now() > end || left <= 0) return;
			long q = Math.min(left, sim.library.isNone(quantity) ? 1 : Math.round(sim.sample(quantity, context(null))));
			left -= q;
			generate(type, q);
			sim.schedule(sim.now() + next(), this::fire, false);
		}
	}
}
