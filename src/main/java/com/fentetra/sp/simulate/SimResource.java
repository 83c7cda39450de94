package com.fentetra.sp.simulate;

import com.fentetra.intf.ResourceStat;
import com.fentetra.sp.SPParser.Expression;
import com.fentetra.sp.dom.SPDOM;
import com.fentetra.sp.primitives.MonitorQueue;
import com.fentetra.sp.statistics.StatMonitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A resource of the run. Its capacity (the sampled units, again at the start of each replication that starts empty)
 * is split into idle, busy (held by entities), reserved and planned or unplanned down units, each a level statistic
 * (keys "name:tag") and monitor. Requests wait in entity-priority order, then in arrival order; freed units go first to
 * the downtimes that wait for idle units, then to the waiting requests they satisfy. Consumable units are used up when
 * they are freed (a FreeResource action without consume returns them) and come back through ReplenishResource; the
 * capacity of a consumable resource is the units it has. Units of a resource that is not fractional are whole.
 */
final class SimResource {
	private static final int CAPACITY = 0;
	private static final int IDLE = 1;
	private static final int BUSY = 2;
	private static final int PLANNED = 3;
	private static final int UNPLANNED = 4;
	private static final int RESERVED = 5;

	/** Units an entity holds: acquired at an activity, under a GetResource's tag (null elsewhere). */
	static final class Hold {
		final SimResource resource;
		final Entity entity;
		final SimActivity activity;
		final String tag;
		double units;

		Hold(SimResource resource, Entity entity, SimActivity activity, String tag) {
			this.resource = resource;
			this.entity = entity;
			this.activity = activity;
			this.tag = tag;
		}
	}

	final SimulationManager sim;
	final String id;
	final String name;
	final boolean fractional;
	final boolean consumable;
	final Attributes attributes;
	final Map<String, Expression> expressions;
	final TreeSet<Usage.Request> waiting = new TreeSet<>();
	final List<Hold> holds = new ArrayList<>();
	final List<Downtime> downtimes = new ArrayList<>();
	/** Downtime occurrences taking units as they become idle, and those waiting for an empty queue. */
	final List<Downtime.Down> claims = new ArrayList<>();
	final List<Downtime.Down> queued = new ArrayList<>();
	final Costs costs;
	/** The clock time of the replication start. */
	double origin;
	private final String units;
	private double initial;
	private final double[] level = new double[6];
	private final StatMonitor[] stats = new StatMonitor[6];
	private final StatMonitor down;
	private final MonitorQueue byActivityList;
	private final Map<SimActivity, StatMonitor> byActivity = new HashMap<>();

	SimResource(SimulationManager sim, Element e, Map<String, Attributes.Def> globalDefs) {
		this.sim = sim;
		id = e.getAttribute("id");
		name = e.getAttribute("name");
		units = ((Element) SPDOM.selectSingleNode(e, "units")).getAttribute("distribution");
		fractional = "true".equals(Attributes.value(e, "fractional"));
		consumable = "true".equals(Attributes.value(e, "consumable"));
		Map<String, Attributes.Def> defs = new LinkedHashMap<>(globalDefs);
		defs.putAll(sim.defs(e, "localResourceAttributes"));
		attributes = new Attributes(defs);
		expressions = sim.expressions(e, "expressionList", name);
		MonitorQueue list = sim.collect(sim.stats.getResourceStatList(), e, "collectResStats");
		String[] tags = StatSet.tags(ResourceStat.values(), ResourceStat::getDisplayValue);
		for (int i = 0; i < tags.length; i++) {
			stats[i] = new StatMonitor(sim.stats, name, tags[i], StatMonitor.LEVEL, null);
			if (list != null) list.put(name + ":" + tags[i], stats[i]);
		}
		down = new StatMonitor(sim.stats, name, "resrcdown+maintenance", StatMonitor.LEVEL, null);
		byActivityList = sim.collect(sim.stats.getResByActStatList(), e, "collectResActStats");
		NodeList schedules = SPDOM.selectNodeList(e, "downtime/downtimeSchedules/downtimeSchedule");
		double[] window = sim.window((Element) SPDOM.selectSingleNode(e, "downtime"));
		for (int i = 0; i < schedules.getLength(); i++) downtimes.add(new Downtime(this, (Element) schedules.item(i), window));
		Element cost = (Element) SPDOM.selectSingleNode(e, "cost/resourceCost");
		costs = cost == null || !"true".equals(Attributes.value(cost, "collectCostStats")) ? null : Costs.of(this, cost);
	}

	/** An activity that requests this resource: its busy level here, its cost users. */
	void usedBy(SimActivity activity) {
		byActivity.computeIfAbsent(activity, a -> {
			StatMonitor m = new StatMonitor(sim.stats, name + ":" + a.getFullName(), "byactivitybusy.level", StatMonitor.LEVEL, null);
			if (byActivityList != null) byActivityList.put(name + ":" + a.getFullName() + ":byactivitybusy.level", m);
			if (costs != null) costs.usedBy(a);
			return m;
		});
	}

	/** The live monitor of a ResourceValue constant name. */
	StatMonitor monitor(String value) {
		return value.equals("UNITS_DOWN") ? down : stats[ResourceStat.valueOf(value).ordinal()];
	}

	RunContext context(SimActivity activity, Entity e) {
		RunContext c = new RunContext(sim, activity, e, e == null ? null : e.type);
		c.resource = this;
		return c;
	}

	/** Runs the resource's expression of that name, then the activity's, with this resource in the context. */
	void run(String expression, SimActivity activity, Entity e) {
		RunContext c = context(activity, e);
		sim.run(expressions, expression, name, c);
		if (activity != null) sim.run(activity.expressions, expression, activity.getFullName(), c);
	}

	/** Starts a replication: the last one's downtimes end, an empty system gets its capacity again; downtimes and costs start. */
	void start(boolean fresh) {
		origin = sim.now();
		for (Downtime d : downtimes) d.stop(fresh);
		if (fresh) {
			attributes.init(sim.getReplication() == 1);
			waiting.clear();
			holds.clear();
			claims.clear();
			queued.clear();
			Arrays.fill(level, 0);
			initial = whole(sim.sample(units, context(null, null)));
			add(CAPACITY, initial);
			add(IDLE, initial);
		} else dispatch();
		for (Downtime d : downtimes) d.start();
		if (costs != null) costs.start(fresh);
	}

	void hook(String name) {
		sim.run(expressions, name, this.name, context(null, null));
		if (costs != null) costs.hook(name);
	}

	double whole(double units) {
		return fractional ? Math.max(0, units) : Math.max(0, Math.round(units));
	}

	double capacity() {
		return level[CAPACITY];
	}

	double idle() {
		return level[IDLE];
	}

	/** The units neither down nor claimed by a downtime. */
	double up() {
		double u = level[CAPACITY] - level[PLANNED] - level[UNPLANNED];
		for (Downtime.Down d : claims) u -= d.need - d.got;
		for (Downtime.Down d : queued) u -= d.need;
		return u;
	}

	private void add(int state, double delta) {
		if (delta == 0) return;
		level[state] += delta;
		stats[state].add(delta);
		if (state == PLANNED || state == UNPLANNED) down.add(delta);
	}

	void reserve(double q) {
		add(IDLE, -q);
		add(RESERVED, q);
	}

	void unreserve(double q) {
		add(RESERVED, -q);
		add(IDLE, q);
	}

	/** Idle units go down (planned or not). */
	void goDown(double q, boolean planned) {
		add(IDLE, -q);
		add(planned ? PLANNED : UNPLANNED, q);
	}

	void comeUp(double q, boolean planned) {
		add(planned ? PLANNED : UNPLANNED, -q);
		add(IDLE, q);
	}

	/** Adds units (ReplenishResource): back to the replication's first capacity when toCapacity, else q more. */
	void replenish(double q, boolean toCapacity) {
		double add = toCapacity ? initial - level[CAPACITY] : q;
		if (add <= 0) return;
		add(CAPACITY, add);
		add(IDLE, add);
		dispatch();
	}

	/** q units (idle, or reserved by the holder) become busy for the hold; charge: a new acquisition (costs, usage). */
	void take(Hold h, double q, boolean reserved, boolean charge) {
		if (costs != null) costs.change(h, q, charge);
		for (Downtime d : downtimes) d.used(q, charge);
		if (h.units == 0) {
			holds.add(h);
			h.entity.holds.add(h);
		}
		h.units += q;
		add(reserved ? RESERVED : IDLE, -q);
		add(BUSY, q);
		byActivity.get(h.activity).add(q);
	}

	/** The hold gives back q units: they become idle, or are used up (consume, of a consumable resource). */
	void give(Hold h, double q, boolean consume) {
		if (costs != null) costs.change(h, -q, false);
		for (Downtime d : downtimes) d.used(-q, false);
		h.units -= q;
		if (h.units <= 1e-12) {
			h.units = 0;
			holds.remove(h);
			h.entity.holds.remove(h);
		}
		add(BUSY, -q);
		byActivity.get(h.activity).add(-q);
		if (consume && consumable) add(CAPACITY, -q);
		else add(IDLE, q);
	}

	/** Frees the hold: Free Resource expressions, then the units go to those that wait. */
	void free(Hold h, SimActivity at, boolean consume) {
		give(h, h.units, consume);
		run("Free Resource", at, h.entity);
		dispatch();
	}

	double busy() {
		return level[BUSY];
	}

	/** Gives idle units to the downtimes that claim them, then to the waiting requests; empty queue: queued downtimes start. */
	void dispatch() {
		for (Downtime.Down d : new ArrayList<>(claims)) d.feed();
		for (Usage.Request q : new ArrayList<>(waiting)) {
			if (idle() <= 1e-9) break;
			if (waiting.contains(q)) q.serve(true);
		}
		if (waiting.isEmpty() && !queued.isEmpty()) {
			List<Downtime.Down> now = new ArrayList<>(queued);
			queued.clear();
			for (Downtime.Down d : now) d.claim(false);
		}
	}
}
