package com.fentetra.sp.simulate;

import com.fentetra.intf.ActivityStat;
import com.fentetra.intf.EntityTypeStat;
import com.fentetra.sp.dom.SPDOM;
import com.fentetra.sp.primitives.TimeConversion;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The resource usage of an activity (<code>resourceUsage</code>). Before processing, the entity gets the requested
 * units under the policy: of every resource ("all"), of the first one that has them ("one"), of the first N that have
 * them ("numberOf", N the policy quantity), or of every resource, reserving units as they become idle and starting
 * when all are reserved ("reserve"). Until then it waits (NUMBER_WAITING, WAIT_TIME); waiting longer than the max wait,
 * it balks: it leaves through the output pad unprocessed (NUMBER_BALKED). An entity of a type that pre-empts lower
 * priorities takes busy units from entities of lower priority in processing (lowest priority, then latest held,
 * first), when that gives it what it needs. After processing the activity frees the units of the resources in its
 * freeResource list; a GetResource frees nothing: the entity holds the units, under the GetResource's tag, until a
 * FreeResource frees them (or it is disposed). Get Resource and Free Resource expressions (of the resource, then of
 * the activity) run once per resource got or freed, with that resource as Resource.
 */
final class Usage {
	private static final AtomicLong ORDER = new AtomicLong();
	private static final Comparator<Request> QUEUE = Comparator.<Request>comparingDouble(r -> -r.priority).thenComparingLong(r -> r.order);

	final SimActivity activity;
	final boolean releaseDown;
	private final String policy;
	private final String number;
	private final String maxWait;
	private final String tag;
	private final double maxWaitUnit;
	private final List<SimResource> resources = new ArrayList<>();
	private final List<String> quantities = new ArrayList<>();
	private final Set<SimResource> frees = new HashSet<>();

	private Usage(SimActivity activity, Element usage) {
		this.activity = activity;
		SimulationManager sim = activity.sim;
		policy = ((Element) SPDOM.selectSingleNode(usage, "policy")).getAttribute("policyType");
		String n = ((Element) SPDOM.selectSingleNode(usage, "policy")).getAttribute("distribution");
		number = sim.library.isNone(n) ? "1" : n;
		NodeList list = SPDOM.selectNodeList(usage, "getResource/requiredResource");
		for (int i = 0; i < list.getLength(); i++) {
			Element r = (Element) list.item(i);
			SimResource resource = resource(sim, r.getAttribute("idref"));
			resource.usedBy(activity);
			resources.add(resource);
			quantities.add(((Element) SPDOM.selectSingleNode(r, "quantity")).getAttribute("distribution"));
		}
		list = SPDOM.selectNodeList(usage, "freeResource/requiredResource");
		for (int i = 0; i < list.getLength(); i++) frees.add(resource(sim, ((Element) list.item(i)).getAttribute("idref")));
		Element wait = (Element) SPDOM.selectSingleNode(usage, "interval/intervalValue");
		maxWait = wait == null ? null : wait.getAttribute("distribution");
		maxWaitUnit = wait == null ? 0 : TimeConversion.secondsPer(Attributes.value(usage, "interval/timeUnit"));
		releaseDown = "true".equals(Attributes.value(usage, "checkBox[@type='releaseDown']"));
		tag = activity.getElement().getAttribute("type").equals("GetResource") ? Attributes.value(activity.getElement(), "tag") : null;
	}

	/** The usage of the activity, or null when it requests no resource. */
	static Usage of(SimActivity activity) {
		Element usage = (Element) SPDOM.selectSingleNode(activity.getElement(), "resourceUsage");
		return usage == null || SPDOM.selectSingleNode(usage, "getResource/requiredResource") == null ? null : new Usage(activity, usage);
	}

	static SimResource resource(SimulationManager sim, String id) {
		SimResource r = sim.resources.get(id);
		if (r == null) throw new IllegalStateException("Resource " + id + " does not exist.");
		return r;
	}

	/** The entity gets its units, now or after waiting, then goes on to then (unless it balks). */
	void acquire(Entity e, Consumer<Entity> then) {
		RunContext context = activity.context(e);
		SimResource[] res = resources.toArray(new SimResource[0]);
		double[] amount = new double[res.length];
		for (int i = 0; i < res.length; i++) amount[i] = res[i].whole(activity.sim.sample(quantities.get(i), context));
		int n = policy.equals("one") ? 1 : policy.equals("numberOf")
				? (int) Math.min(res.length, Math.max(0, Math.round(activity.sim.sample(number, context)))) : res.length;
		Request q = new Request(e, res, amount, n, policy.equals("reserve"), () -> then.accept(e));
		q.usage = this;
		q.since = activity.sim.now();
		if (q.serve(false)) return;
		if (e.type.preempt && q.preempt()) return;
		q.enqueue();
		q.queued = true;
		activity.stats.add(ActivityStat.NUMBER_WAITING, 1, e.type);
		e.type.stats.add(EntityTypeStat.NUMBER_WAITING, 1, null);
		if (maxWait != null) activity.sim.after(activity.sim.sample(maxWait, context) * maxWaitUnit, () -> {
			if (!q.done) q.balk();
		});
	}

	/** After processing: frees the units got here of the resources in the freeResource list. */
	void free(Entity e) {
		for (SimResource.Hold h : new ArrayList<>(e.holds))
			if (h.activity == activity && h.tag == null && frees.contains(h.resource)) h.resource.free(h, activity, true);
	}

	/**
	 * The entity loses q units of the hold, and, when others, its other units got at the activity where it is
	 * processing: its processing stops until it has them all back (the others once the hold's units are back).
	 */
	static void interrupt(SimResource.Hold h, double q, boolean others) {
		Work w = h.entity.work;
		w.interrupt();
		List<SimResource.Hold> rest = new ArrayList<>();
		List<Double> units = new ArrayList<>();
		if (others)
			for (SimResource.Hold o : new ArrayList<>(h.entity.holds))
				if (o != h && o.activity == w.activity) {
					rest.add(o);
					units.add(o.units);
					o.resource.give(o, o.units, false);
					o.resource.dispatch();
				}
		h.resource.give(h, q, false);
		back(h, q, () -> {
			for (int i = 0; i < rest.size(); i++) {
				w.lost++;
				back(rest.get(i), units.get(i), w::regain);
				rest.get(i).resource.dispatch();
			}
			w.regain();
		});
	}

	/** The entity waits, ahead of the requests of its priority, to get back units of the hold. */
	private static void back(SimResource.Hold h, double units, Runnable then) {
		Request r = new Request(h.entity, new SimResource[] {h.resource}, new double[] {units}, 1, false, then);
		r.hold = h;
		r.order = Long.MIN_VALUE + ORDER.incrementAndGet();
		r.enqueue();
	}

	/** The holds of the resource that entities in processing, of priority below that, may lose: the first to go first. */
	static List<SimResource.Hold> victims(SimResource r, double below) {
		List<SimResource.Hold> list = new ArrayList<>();
		for (SimResource.Hold h : r.holds)
			if (h.entity.priority < below && h.entity.work != null && h.entity.work.lost == 0) list.add(0, h);
		list.sort(Comparator.comparingDouble(h -> h.entity.priority));
		return list;
	}

	/** An entity's request for units: of an activity's usage, or to get back the units of a hold it lost. */
	static final class Request implements Comparable<Request> {
		final Entity entity;
		final double priority;
		final SimResource[] res;
		final double[] amount;
		final double[] reserved;
		final int number;
		final boolean reserve;
		final Runnable then;
		long order = ORDER.incrementAndGet();
		Usage usage;
		SimResource.Hold hold;
		double since;
		boolean done;
		boolean queued;

		Request(Entity entity, SimResource[] res, double[] amount, int number, boolean reserve, Runnable then) {
			this.entity = entity;
			this.priority = entity.priority;
			this.res = res;
			this.amount = amount;
			this.reserved = new double[res.length];
			this.number = number;
			this.reserve = reserve;
			this.then = then;
		}

		public int compareTo(Request o) {
			return QUEUE.compare(this, o);
		}

		void enqueue() {
			for (SimResource r : res) r.waiting.add(this);
		}

		/** Takes the units when it can (reserving what it can under "reserve"); deferred: go on as a new event. */
		boolean serve(boolean deferred) {
			List<Integer> chosen = new ArrayList<>();
			if (reserve) {
				boolean all = true;
				for (int i = 0; i < res.length; i++) {
					double x = Math.min(res[i].idle(), amount[i] - reserved[i]);
					if (x > 1e-12) {
						res[i].reserve(x);
						reserved[i] += x;
					}
					all &= reserved[i] >= amount[i] - 1e-9;
					chosen.add(i);
				}
				if (!all) return false;
			} else {
				for (int i = 0; i < res.length && chosen.size() < number; i++)
					if (res[i].idle() >= amount[i] - 1e-9) chosen.add(i);
				if (chosen.size() < number) return false;
			}
			grant(chosen, deferred);
			return true;
		}

		/** Pre-empts lower-priority entities in processing when that gives the units; true when then served. */
		boolean preempt() {
			List<Integer> chosen = new ArrayList<>();
			for (int i = 0; i < res.length && chosen.size() < number; i++) {
				double can = res[i].idle();
				for (SimResource.Hold h : victims(res[i], priority)) can += h.units;
				if (can >= amount[i] - reserved[i] - 1e-9) chosen.add(i);
			}
			if (chosen.size() < number) return false;
			for (int i : chosen)
				for (SimResource.Hold h : victims(res[i], priority)) {
					double lack = amount[i] - reserved[i] - res[i].idle();
					if (lack <= 1e-9) break;
					interrupt(h, Math.min(h.units, lack), false);
				}
			return serve(false);
		}

		private void grant(List<Integer> chosen, boolean deferred) {
			done = true;
			for (SimResource r : res) r.waiting.remove(this);
			SimulationManager sim = res[0].sim;
			if (usage != null) waited();
			for (int i : chosen) {
				SimResource.Hold h = hold != null ? hold
						: new SimResource.Hold(res[i], entity, usage.activity, usage.tag);
				res[i].take(h, amount[i], reserve, hold == null);
				if (hold == null) res[i].run("Get Resource", usage.activity, entity);
			}
			if (deferred) sim.schedule(sim.now(), then, true);
			else then.run();
		}

		/** The wait at the activity ends: counted out of NUMBER_WAITING when it was queued, its time observed. */
		private void waited() {
			SimActivity a = usage.activity;
			double w = a.sim.now() - since;
			if (queued) {
				a.stats.add(ActivityStat.NUMBER_WAITING, -1, entity.type);
				entity.type.stats.add(EntityTypeStat.NUMBER_WAITING, -1, null);
			}
			a.stats.observe(ActivityStat.WAIT_TIME, a.sim.stats.toOutput(w), entity.type);
			entity.waitTime += w;
		}

		/** Waited too long: leaves the activity through its output pad, unprocessed. */
		void balk() {
			done = true;
			for (int i = 0; i < res.length; i++) {
				res[i].waiting.remove(this);
				if (reserved[i] > 0) {
					res[i].unreserve(reserved[i]);
					res[i].dispatch();
				}
			}
			waited();
			SimActivity a = usage.activity;
			a.leave(entity, false);
			a.stats.add(ActivityStat.NUMBER_BALKED, 1, entity.type);
			a.send(entity, a.output());
		}
	}

	/** The processing of an entity at an activity: it ends after its duration, not counting the time it is interrupted. */
	static final class Work {
		final SimActivity activity;
		final Entity entity;
		private final Runnable done;
		private double left;
		private double since;
		private int token;
		int lost;

		Work(SimActivity activity, Entity entity, double duration, Runnable done) {
			this.activity = activity;
			this.entity = entity;
			this.done = done;
			left = duration;
			entity.work = this;
			start();
		}

		private void start() {
			SimulationManager sim = activity.sim;
			since = sim.now();
			int t = ++token;
			sim.after(left, () -> {
				if (t != token) return;
				entity.work = null;
				done.run();
			});
		}

		/** Stops the processing (Interrupt Processing): the entity waits for its units. */
		void interrupt() {
			if (lost++ > 0) return;
			SimulationManager sim = activity.sim;
			left -= sim.now() - since;
			since = sim.now();
			token++;
			count(-1);
			sim.run(entity.type.entityExpressions, "Interrupt Processing", entity.type.name, activity, entity, entity.type);
		}

		/** A lost hold is back; with all back, processing goes on (Resume Processing). */
		void regain() {
			if (--lost > 0) return;
			SimulationManager sim = activity.sim;
			entity.waitTime += sim.now() - since;
			count(1);
			sim.run(entity.type.entityExpressions, "Resume Processing", entity.type.name, activity, entity, entity.type);
			start();
		}

		private void count(int processing) {
			activity.stats.add(ActivityStat.NUMBER_PROCESSING, processing, entity.type);
			activity.stats.add(ActivityStat.NUMBER_WAITING, -processing, entity.type);
			entity.type.stats.add(EntityTypeStat.NUMBER_PROCESSING, processing, null);
			entity.type.stats.add(EntityTypeStat.NUMBER_WAITING, -processing, null);
		}
	}
}
