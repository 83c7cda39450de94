package com.fentetra.sp.simulate;

import com.fentetra.intf.ActivityStat;
import com.fentetra.intf.EntityTypeStat;
import com.fentetra.sp.SPActivity;
import com.fentetra.sp.SPParser.Expression;
import com.fentetra.sp.dom.SPDOM;
import com.fentetra.sp.primitives.TimeConversion;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The run-time behaviour of an activity, in steps that the activity types change: {@link #accept} (statistics,
 * Accept Entity expressions) → {@link #startProcessing} (its resources, the sampled duration) →
 * {@link #endProcessing} → {@link #release} (statistics, Release Entity expressions) → {@link #send} along the
 * connection that {@link #choose} picks. As it is, it serves Delay, Merge, Transfer and GetResource.
 */
class SimActivity extends SPActivity {
	static final String[] TAGS = StatSet.tags(ActivityStat.values(), ActivityStat::getActivityValue);
	static final String[] BY_TAGS = StatSet.tags(ActivityStat.values(), ActivityStat::getActByEntValue);

	/** A pad: its owner, its direction and the connections that leave it. */
	static final class Pad {
		final SimActivity owner;
		final boolean input;
		final List<SimConnection> out = new ArrayList<>();

		Pad(SimActivity owner, boolean input) {
			this.owner = owner;
			this.input = input;
		}
	}

	final SimulationManager sim;
	final Attributes attributes;
	final StatSet stats;
	final Map<String, Expression> expressions;
	final List<Pad> pads = new ArrayList<>();
	/** The process whose active alternative holds this node (null for the top process). */
	SimProcess parent;
	/** The resources it gets before processing and frees after (null: none). */
	final Usage usage;
	private final String duration;
	private final double durationUnit;

	SimActivity(SimulationManager sim, Element element, String fullName) {
		super(element, fullName);
		this.sim = sim;
		Map<String, Attributes.Def> defs = new LinkedHashMap<>(sim.activityDefs);
		defs.putAll(sim.defs(element, "localProcessAttributes"));
		attributes = new Attributes(defs);
		expressions = sim.expressions(element, "expressionList", fullName);
		stats = new StatSet(sim.stats, fullName, TAGS, sim.collect(sim.stats.getActivityStatList(), element, "collectactstats"),
				BY_TAGS, sim.collect(sim.stats.getActByEntStatList(), element, "collectactentstats"), sim.entityTypes.values());
		NodeList list = SPDOM.selectNodeList(element, "pad");
		for (int i = 0; i < list.getLength(); i++) {
			Element pad = (Element) list.item(i);
			Pad p = new Pad(this, pad.getAttribute("type").startsWith("In"));
			pads.add(p);
			sim.pads.put(pad.getAttribute("id"), p);
		}
		duration = sim.box(element, "duration/durationValue");
		durationUnit = duration == null ? 0 : TimeConversion.secondsPer(Attributes.value(element, "duration/timeUnit"));
		usage = Usage.of(this);
	}

	/** The run-time node of an activity element of the given type. */
	static SimActivity create(SimulationManager sim, Element element, String fullName) {
		String type = element.getAttribute("type");
		switch (type) {
			case "Delay":
			case "Merge":
			case "Transfer":
			case "GetResource":
				return new SimActivity(sim, element, fullName);
			case "FreeResource": return new FreeResource(sim, element, fullName);
			case "ReplenishResource": return new ReplenishResource(sim, element, fullName);
			case "Generate": return new Generate(sim, element, fullName);
			case "Dispose": return new Dispose(sim, element, fullName);
			case "Branch": return new Branch(sim, element, fullName);
			case "Assign": return new Assign(sim, element, fullName);
			case "Batch": return new Batch(sim, element, fullName);
			case "Unbatch": return new Unbatch(sim, element, fullName);
			case "Assemble": return new Assemble(sim, element, fullName);
			case "Split": return new Split(sim, element, fullName);
			case "Join": return new Join(sim, element, fullName);
			case "Gate": return new Gate(sim, element, fullName);
			case "Synchronize": return new Synchronize(sim, element, fullName);
			case "Transform": return new Transform(sim, element, fullName);
			default: throw new IllegalStateException("Activity type " + type + " of " + fullName + " is unknown.");
		}
	}

	RunContext context(Entity e) {
		return new RunContext(sim, this, e, e == null ? null : e.type);
	}

	/** Runs the activity's expression of that name (Start Simulation, Start Trial, End Trial, End Simulation). */
	void hook(String name) {
		sim.run(expressions, name, getFullName(), this, null, null);
	}

	/** An entity reaches an input pad of this activity. */
	void arrive(Entity e, Pad pad) {
		accept(e);
	}

	void accept(Entity e) {
		enter(e);
		sim.run(expressions, "Accept Entity", getFullName(), this, e, e.type);
		sim.run(e.type.entityExpressions, "Accept Entity", e.type.name, this, e, e.type);
		startProcessing(e);
	}

	/** Counts the entity in. */
	void enter(Entity e) {
		stats.add(ActivityStat.NUMBER_ACCEPTED, 1, e.type);
		stats.add(ActivityStat.NUMBER_IN, 1, e.type);
		e.since.put(this, sim.now());
	}

	/** Gets the activity's resources (the entity may wait, or balk), then processes the entity. */
	void startProcessing(Entity e) {
		if (usage == null) process(e);
		else usage.acquire(e, this::process);
	}

	/** Holds the entity for the sampled duration, if the activity has one, then frees the activity's resources. */
	private void process(Entity e) {
		if (duration == null) {
			processed(e);
			return;
		}
		double d = Math.max(0, sim.sample(duration, context(e)) * durationUnit);
		stats.add(ActivityStat.NUMBER_PROCESSING, 1, e.type);
		e.type.stats.add(EntityTypeStat.NUMBER_PROCESSING, 1, null);
		new Usage.Work(this, e, d, () -> {
			stats.add(ActivityStat.NUMBER_PROCESSING, -1, e.type);
			stats.observe(ActivityStat.PROCESSING_TIME, sim.stats.toOutput(d), e.type);
			e.type.stats.add(EntityTypeStat.NUMBER_PROCESSING, -1, null);
			e.processTime += d;
			processed(e);
		});
	}

	private void processed(Entity e) {
		if (usage != null) usage.free(e);
		endProcessing(e);
	}

	void endProcessing(Entity e) {
		release(e);
	}

	void release(Entity e) {
		leave(e, true);
		sim.run(expressions, "Release Entity", getFullName(), this, e, e.type);
		sim.run(e.type.entityExpressions, "Release Entity", e.type.name, this, e, e.type);
		send(e, output());
	}

	/** Counts the entity out (released or not) and observes its cycle time here. */
	void leave(Entity e, boolean released) {
		stats.add(ActivityStat.NUMBER_IN, -1, e.type);
		if (released) stats.add(ActivityStat.NUMBER_RELEASED, 1, e.type);
		stats.observe(ActivityStat.CYCLE_TIME, sim.stats.toOutput(sim.now() - e.since.remove(this)), e.type);
	}

	Pad output() {
		for (Pad p : pads)
			if (!p.input) return p;
		throw new IllegalStateException(getFullName() + " has no output pad.");
	}

	void send(Entity e, Pad pad) {
		choose(e, pad).travel(e);
	}

	/** The connection out of the pad that the entity takes. */
	SimConnection choose(Entity e, Pad pad) {
		if (pad.out.isEmpty()) throw new IllegalStateException(getFullName() + ": no connection leaves the pad the entity reaches.");
		return pad.out.get(0);
	}
}
