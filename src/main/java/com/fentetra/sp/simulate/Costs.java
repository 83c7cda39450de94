package com.fentetra.sp.simulate;

import com.fentetra.sp.dom.SPDOM;
import com.fentetra.sp.primitives.MonitorQueue;
import com.fentetra.sp.primitives.TimeConversion;
import com.fentetra.sp.statistics.StatMonitor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The costs of a resource in each cost period of the run settings, charged to the activity where its units were got
 * and to the entity type of their holder. The per entity and per unit costs are charged when units are got, the per
 * time unit cost for each unit busy. At the end of a period (or of the trial) its fixed cost (per unit of capacity per
 * costing frequency: a week, or a calendar month, quarter, half-year or year from the run start) is shared among the
 * users by their busy unit-time: Absorption charges all of it, Capacity only the share of the capacity they used
 * (their busy unit-time over the capacity's unit-time), so idle capacity is not charged. Both include the variable
 * costs. The cumulative costs are statistics under "period:resource:activity:type:Resource by Activity",
 * "period:resource:entityType:type:Resource by Entity" and "period:activity:entityType:type:Activity by Entity"
 * (type Capacity or Absorption); a model without cost periods has none.
 */
final class Costs {
	private static final String[] TYPES = {"Capacity", "Absorption"};
	private static final String[] CATEGORIES = {"Resource by Activity", "Resource by Entity", "Activity by Entity"};

	/** The units of the resource got at an activity by entities of a type, and their monitors by period. */
	private static final class User {
		final StatMonitor[][] monitors;
		double units;
		double unitSeconds;

		User(int periods) {
			monitors = new StatMonitor[periods][];
		}
	}

	private final SimResource resource;
	private final String perEntity;
	private final String perUnit;
	private final String perTime;
	private final String fixed;
	private final String frequency;
	private final double timeUnit;
	private final String[] names;
	private final double[] ends;
	private final Map<SimActivity, Map<SimEntityType, User>> users = new HashMap<>();
	private final List<User> all = new ArrayList<>();
	private int period;
	private double last;
	private double periodStart;
	private double rate;
	private double fixedCost;

	private Costs(SimResource resource, Element cost, NodeList periods) {
		this.resource = resource;
		perEntity = resource.sim.box(cost, "variableCosts/costPerEntity");
		perUnit = resource.sim.box(cost, "variableCosts/costPerUnit");
		perTime = resource.sim.box(cost, "variableCosts/hourlyCost");
		fixed = resource.sim.box(cost, "fixedCosts/perUnit");
		frequency = Attributes.value(cost, "fixedCosts/costingFrequency");
		String unit = Attributes.value(cost, "variableCosts/timeUnit");
		timeUnit = unit == null ? 1 : TimeConversion.secondsPer(unit);
		names = new String[periods.getLength()];
		ends = new double[names.length];
		for (int i = 0; i < names.length; i++) {
			Element p = (Element) periods.item(i);
			names[i] = p.getAttribute("name");
			ends[i] = resource.sim.window((Element) SPDOM.selectSingleNode(p, "date"))[1];
		}
	}

	/** The costs of the resource (its resourceCost element), or null when the model has no cost periods. */
	static Costs of(SimResource resource, Element cost) {
		NodeList periods = SPDOM.selectNodeList(resource.sim.model.getRunSettings(), "costPeriods/periods/costPeriod");
		return periods.getLength() == 0 ? null : new Costs(resource, cost, periods);
	}

	/** An activity that gets units of the resource: its users (one per entity type) and their statistics. */
	void usedBy(SimActivity activity) {
		SimulationManager sim = resource.sim;
		MonitorQueue list = sim.stats.getCostStatList();
		Map<SimEntityType, User> map = new HashMap<>();
		for (SimEntityType t : sim.entityTypes.values()) {
			User u = new User(names.length);
			for (int p = 0; p < names.length; p++) {
				String[] owners = {names[p] + ":" + resource.name + ":" + activity.getFullName(),
					names[p] + ":" + resource.name + ":" + t.name, names[p] + ":" + activity.getFullName() + ":" + t.name};
				u.monitors[p] = new StatMonitor[6];
				for (int i = 0; i < 6; i++) {
					String owner = owners[i / 2] + ":" + CATEGORIES[i / 2], type = TYPES[i % 2];
					u.monitors[p][i] = list.computeIfAbsent(owners[i / 2] + ":" + type + ":" + CATEGORIES[i / 2],
							k -> new StatMonitor(sim.stats, owner, type, StatMonitor.COUNT, null));
				}
			}
			map.put(t, u);
			all.add(u);
		}
		users.put(activity, map);
	}

	/** Starts the periods of a replication; the variable and fixed rates are sampled. */
	void start(boolean fresh) {
		SimulationManager sim = resource.sim;
		RunContext context = resource.context(null, null);
		rate = perTime == null ? 0 : sim.sample(perTime, context) / timeUnit;
		fixedCost = fixed == null ? 0 : sim.sample(fixed, context);
		period = 0;
		last = periodStart = sim.now();
		for (User u : all) {
			u.unitSeconds = 0;
			if (fresh) u.units = 0;
		}
		for (double end : ends) sim.schedule(resource.origin + end, this::close, false);
	}

	void hook(String name) {
		if (name.equals("Start Trial")) {
			last = periodStart = resource.sim.now();
			for (User u : all) u.unitSeconds = 0;
		} else if (name.equals("End Trial")) close();
	}

	/** The hold's units change by q; charge: they are got (per entity and per unit costs). */
	void change(SimResource.Hold h, double q, boolean charge) {
		accrue();
		User u = users.get(h.activity).get(h.entity.type);
		u.units += q;
		if (!charge || q <= 0) return;
		RunContext context = resource.context(h.activity, h.entity);
		double c = (perEntity == null ? 0 : resource.sim.sample(perEntity, context))
				+ (perUnit == null ? 0 : resource.sim.sample(perUnit, context) * q);
		charge(u, c, c);
	}

	private void charge(User u, double capacity, double absorption) {
		if (period >= names.length) return;
		for (int i = 0; i < 6; i++) u.monitors[period][i].add(i % 2 == 0 ? capacity : absorption);
	}

	/** Charges the per time unit cost of the busy units up to now. */
	private void accrue() {
		double now = resource.sim.now(), dt = now - last;
		last = now;
		if (dt <= 0) return;
		for (User u : all)
			if (u.units > 0) {
				u.unitSeconds += u.units * dt;
				charge(u, rate * u.units * dt, rate * u.units * dt);
			}
	}

	/** Ends the current period: its fixed cost is shared among the users. */
	private void close() {
		accrue();
		double now = resource.sim.now(), capacity = resource.capacity() * (now - periodStart), used = 0;
		double cost = fixedCost * resource.capacity() * frequencies(periodStart, now);
		for (User u : all) used += u.unitSeconds;
		for (User u : all) {
			if (u.unitSeconds > 0) charge(u, capacity > 0 ? cost * u.unitSeconds / capacity : 0, cost * u.unitSeconds / used);
			u.unitSeconds = 0;
		}
		periodStart = now;
		period++;
	}

	/** How many costing-frequency periods lie between the clock times a and b. */
	private double frequencies(double a, double b) {
		if (frequency == null || frequency.equals("Weekly")) return (b - a) / (7 * 86400.0);
		int months;
		switch (frequency) {
			case "Monthly":
				months = 1;
				break;
			case "Quarterly":
				months = 3;
				break;
			case "Half-Yearly":
				months = 6;
				break;
			default:
				months = 12;
				break;
		}
		return (months(b) - months(a)) / months;
	}

	/** Calendar months (with the fraction of the current one) from the replication start to the clock time t. */
	private double months(double t) {
		int m = 0;
		while (month(m + 1) <= t) m++;
		return m + (t - month(m)) / (month(m + 1) - month(m));
	}

	private double month(int m) {
		Calendar c = resource.sim.calendar(resource.origin);
		c.add(Calendar.MONTH, m);
		return resource.sim.clock(c);
	}
}
