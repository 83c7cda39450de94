package com.fentetra.sp.simulate;

import com.fentetra.sp.dom.SPDOM;
import com.fentetra.sp.primitives.TimeConversion;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A downtime schedule of a resource, within the downtime's start and end: Periodic (every interval from the start),
 * Usage (once interval units have been got, "Unit Based", or the units have been busy for interval unit-time, "Time
 * Based", counted again after each downtime), Calendar (at each match of its date fields: each hour, week, month or
 * year, or once at the Date) or Weekly (on each flagged day, from the start to the end time). Each occurrence takes
 * its units down (unitsDown, with Evl(capacity) all; at most those up), planned or unplanned. Start when idle (and
 * Usage): it takes idle units, then freed units before any waiting entity. Interrupt activities: it takes busy units
 * of entities in processing too (lowest priority, then latest held, first), whose processing stops until they get
 * units back; with release all resources, or the activity's release at start of downtime, the entity also gives up
 * its other units of that activity until then. Start when queue empty: once no entity waits for the resource, as
 * start when idle. The duration runs from when all its units are down (Start Downtime); End Downtime brings them up.
 */
final class Downtime {
	private final SimResource resource;
	private final Element schedule;
	private final String type;
	private final String unitsDown;
	private final String duration;
	private final String interval;
	private final double durationUnit;
	private final double intervalUnit;
	private final boolean planned;
	private final boolean interrupt;
	private final boolean queue;
	private final boolean releaseAll;
	private final boolean timeBased;
	private final double[] window;
	private final Schedule.Dates dates;
	private final Schedule.Week week;
	private final List<Down> active = new ArrayList<>();
	private double used;
	private double target;
	private double last;
	private double length;
	private boolean counting;
	private int token;

	/** One occurrence: the units it takes down and those it has. */
	final class Down {
		final double need;
		double got;

		Down(double need) {
			this.need = need;
			active.add(this);
		}

		/** Takes idle units, busy ones too when interrupting; then starts, or claims the rest as they become idle. */
		void claim(boolean interrupting) {
			take();
			if (interrupting)
				for (SimResource.Hold h : Usage.victims(resource, Double.POSITIVE_INFINITY)) {
					if (got >= need - 1e-9) break;
					Usage u = h.entity.work.activity.usage;
					Usage.interrupt(h, Math.min(h.units, need - got), releaseAll || u != null && u.releaseDown);
					take();
				}
			if (got >= need - 1e-9) begin();
			else resource.claims.add(this);
		}

		void feed() {
			take();
			if (got < need - 1e-9) return;
			resource.claims.remove(this);
			begin();
		}

		private void take() {
			double x = Math.min(resource.idle(), need - got);
			if (x <= 0) return;
			resource.goDown(x, planned);
			got += x;
		}

		private void begin() {
			resource.run("Start Downtime", null, null);
			SimulationManager sim = resource.sim;
			double d = type.equals("Weekly") ? length : sample(duration) * durationUnit;
			sim.schedule(sim.now() + Math.max(0, d), this::end, false);
		}

		private void end() {
			active.remove(this);
			resource.comeUp(got, planned);
			resource.run("End Downtime", null, null);
			resource.dispatch();
			if (type.equals("Usage")) count();
		}
	}

	Downtime(SimResource resource, Element schedule, double[] window) {
		this.resource = resource;
		this.schedule = schedule;
		this.window = window;
		type = schedule.getAttribute("type");
		planned = "true".equals(Attributes.value(schedule, "planned"));
		unitsDown = ((Element) SPDOM.selectSingleNode(schedule, "unitsDown")).getAttribute("distribution");
		duration = resource.sim.box(schedule, "duration/durationValue");
		durationUnit = unit("duration/timeUnit");
		timeBased = "Time Based".equals(Attributes.value(schedule, "usage/usageType"));
		interval = resource.sim.box(schedule, type.equals("Usage") ? "usage/intervalValue" : "interval/intervalValue");
		intervalUnit = type.equals("Usage") ? timeBased ? unit("usage/timeUnit") : 1 : unit("interval/timeUnit");
		interrupt = "true".equals(Attributes.value(schedule, "downtimePolicy/interrupt"));
		queue = "true".equals(Attributes.value(schedule, "downtimePolicy/emptyQueue"));
		releaseAll = interrupt && "true".equals(Attributes.value(schedule, "downtimePolicy/interrupt/checkBox"));
		dates = type.equals("Calendar") ? new Schedule.Dates(schedule) : null;
		week = type.equals("Weekly") ? new Schedule.Week(schedule) : null;
	}

	private double unit(String path) {
		String u = Attributes.value(schedule, path);
		return u == null ? 0 : TimeConversion.secondsPer(u);
	}

	/** Starts the schedule at the start of a replication. */
	void start() {
		double from = resource.origin + Math.max(0, window[0]);
		switch (type) {
			case "Periodic":
				at(from + gap());
				break;
			case "Usage":
				count();
				break;
			default:
				at(next(from, true));
				break;
		}
	}

	/** Ends the occurrences of the last replication; their units come up unless the system is reset (fresh). */
	void stop(boolean fresh) {
		token++;
		for (Down d : active) {
			if (!fresh) resource.comeUp(d.got, planned);
			resource.claims.remove(d);
			resource.queued.remove(d);
		}
		active.clear();
	}

	/** A sample of the box; an absent or None box draws 0. */
	private double sample(String box) {
		return box == null ? 0 : resource.sim.sample(box, resource.context(null, null));
	}

	private double gap() {
		double d = sample(interval) * intervalUnit;
		if (d <= 0) throw new IllegalStateException(resource.name + ": the downtime interval must be positive.");
		return d;
	}

	private void at(double time) {
		if (time <= resource.origin + window[1]) resource.sim.schedule(time, this::due, false);
	}

	/** An occurrence falls due; the next one is scheduled. */
	private void due() {
		switch (type) {
			case "Periodic":
				at(resource.sim.now() + gap());
				break;
			case "Usage":
				counting = false;
				break;
			default:
				at(next(resource.sim.now(), false));
				break;
		}
		double n = Math.min(resource.whole(sample(unitsDown)), resource.up());
		Down d = new Down(Math.max(0, n));
		if (queue && !resource.waiting.isEmpty()) resource.queued.add(d);
		else d.claim(interrupt);
	}

	/** Usage: counts again from zero. */
	private void count() {
		used = 0;
		target = sample(interval) * intervalUnit;
		last = resource.sim.now();
		counting = true;
		used(0, false);
	}

	/** Units are got (q &gt; 0 and acquired) or freed: a Usage schedule counts them, or the busy unit-time. */
	void used(double q, boolean acquired) {
		if (!counting) return;
		SimulationManager sim = resource.sim;
		if (!timeBased) {
			if (acquired && (used += q) >= target - 1e-9) {
				counting = false;
				sim.schedule(sim.now(), this::due, false);
			}
			return;
		}
		used += resource.busy() * (sim.now() - last);
		last = sim.now();
		double busy = resource.busy() + q;
		int t = ++token;
		if (busy > 1e-12) sim.schedule(sim.now() + Math.max(0, target - used) / busy, () -> {
			if (t == token && counting) due();
		}, false);
	}

	/** The clock time of the first start at or after (inclusive) or after the clock time t; infinity when none. */
	private double next(double t, boolean inclusive) {
		if (week == null) return dates.next(resource.sim, t, !inclusive);
		for (int k = 0; k <= 7; k++) {
			double[] w = week.window(resource.sim, t, k);
			if (w != null && (w[0] > t || inclusive && w[0] == t)) {
				length = w[1] - w[0];
				return w[0];
			}
		}
		return Double.POSITIVE_INFINITY;
	}
}
