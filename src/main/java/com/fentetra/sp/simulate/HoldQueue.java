package com.fentetra.sp.simulate;

import com.fentetra.intf.ActivityStat;
import com.fentetra.intf.EntityTypeStat;
import com.fentetra.sp.dom.SPDOM;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.ToDoubleFunction;

import org.w3c.dom.Element;

/**
 * The entities an activity holds, counted on hold (NUMBER_ON_HOLD, ON_HOLD_TIME of the activity and the entity type)
 * and drawn in the order of the activity's rank method: first in first/last out, earliest/latest created,
 * highest/lowest priority or attribute value (entity or entity-type attribute, read when drawn); ties go first in
 * first out. Without a rank, first in first out.
 */
final class HoldQueue {
	private static final class Held {
		private final Entity entity;
		private final long order;

		Held(Entity entity, long order) {
			this.entity = entity;
			this.order = order;
		}
	}

	private final SimActivity owner;
	private final List<Held> held = new ArrayList<>();
	private final Comparator<Held> rank;
	private long order;

	HoldQueue(SimActivity owner) {
		this.owner = owner;
		String method = Attributes.value(owner.getElement(), "rank/rankMethod");
		method = method == null ? "First In First Out" : method;
		ToDoubleFunction<Entity> key = method.contains("Created") ? e -> e.created
				: method.contains("Priority") ? e -> e.priority : method.contains("Attribute") ? attribute(owner) : null;
		Comparator<Held> fifo = Comparator.comparingLong(h -> h.order);
		if (key == null) rank = method.equals("First In Last Out") ? fifo.reversed() : fifo;
		else {
			Comparator<Held> byKey = Comparator.comparingDouble(h -> key.applyAsDouble(h.entity));
			rank = (method.startsWith("Highest") || method.startsWith("Latest") ? byKey.reversed() : byKey).thenComparing(fifo);
		}
	}

	private static ToDoubleFunction<Entity> attribute(SimActivity owner) {
		Element ref = (Element) SPDOM.selectSingleNode(owner.getElement(), "rank/attribute");
		Attributes.Def d = ref == null ? null : owner.sim.attributeDefs.get(ref.getAttribute("idref"));
		if (d == null) throw new IllegalStateException(owner.getFullName() + ": the rank attribute does not exist.");
		return e -> Attributes.number((d.kind.equals("EntityType") ? e.type.attributes : e.attributes).get(d.name), d.name);
	}

	void add(Entity e) {
		held.add(new Held(e, order++));
		owner.stats.add(ActivityStat.NUMBER_ON_HOLD, 1, e.type);
		e.type.stats.add(EntityTypeStat.NUMBER_ON_HOLD, 1, null);
		e.since.put(this, owner.sim.now());
	}

	int size() {
		return held.size();
	}

	/** How many of the type are held. */
	int count(SimEntityType type) {
		return (int) held.stream().filter(h -> h.entity.type == type).count();
	}

	/** Takes the first in rank (of the type; null: of any type), or null when there is none. */
	Entity take(SimEntityType type) {
		Held best = null;
		for (Held h : held)
			if ((type == null || h.entity.type == type) && (best == null || rank.compare(h, best) < 0)) best = h;
		if (best == null) return null;
		remove(best.entity);
		return best.entity;
	}

	/** Takes up to n, in rank order. */
	List<Entity> take(long n) {
		List<Entity> taken = new ArrayList<>();
		while (taken.size() < n && !held.isEmpty()) taken.add(take(null));
		return taken;
	}

	/** The entity leaves the hold: its time on hold is observed. */
	void remove(Entity e) {
		held.removeIf(h -> h.entity == e);
		double d = owner.sim.now() - e.since.remove(this);
		owner.stats.add(ActivityStat.NUMBER_ON_HOLD, -1, e.type);
		owner.stats.observe(ActivityStat.ON_HOLD_TIME, owner.sim.stats.toOutput(d), e.type);
		e.type.stats.add(EntityTypeStat.NUMBER_ON_HOLD, -1, null);
		e.holdTime += d;
	}

	void clear() {
		held.clear();
	}
}
