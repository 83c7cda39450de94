package com.fentetra.sp.simulate;

import com.fentetra.sp.primitives.MonitorQueue;
import com.fentetra.sp.statistics.SimTime;
import com.fentetra.sp.statistics.StatMonitor;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * The statistics of one owner (activity, process, connection or entity type), overall and by entity type, indexed
 * by the ordinal of the owner's statistic enum. Monitors always exist (live monitors read them); they are put in a
 * list, under "owner:tag" and "owner:entityType:tag", only when it is given (collected).
 */
final class StatSet {
	private final StatMonitor[] all;
	private final Map<SimEntityType, StatMonitor[]> byType = new HashMap<>();

	StatSet(SimTime time, String owner, String[] tags, MonitorQueue list, String[] byTags, MonitorQueue byList,
			Collection<SimEntityType> types) {
		all = monitors(time, owner, tags, list);
		if (byTags != null) for (SimEntityType t : types) byType.put(t, monitors(time, owner + ":" + t.name, byTags, byList));
	}

	static <E> String[] tags(E[] stats, Function<E, String> tag) {
		return Arrays.stream(stats).map(tag).toArray(String[]::new);
	}

	private static StatMonitor[] monitors(SimTime time, String owner, String[] tags, MonitorQueue list) {
		StatMonitor[] m = new StatMonitor[tags.length];
		int level = Math.max(Arrays.asList(tags).indexOf("tokenlevel"), Arrays.asList(tags).indexOf("bytoken.level"));
		m[level] = new StatMonitor(time, owner, tags[level], StatMonitor.LEVEL, null);
		for (int i = 0; i < tags.length; i++) {
			if (m[i] == null) m[i] = new StatMonitor(time, owner, tags[i], StatMonitor.kindOf(tags[i]), m[level]);
			if (list != null) list.put(owner + ":" + tags[i], m[i]);
		}
		return m;
	}

	StatMonitor get(Enum<?> stat) {
		return all[stat.ordinal()];
	}

	/** Adds delta to a level or count, overall and for the entity type (null: overall only). */
	void add(Enum<?> stat, double delta, SimEntityType type) {
		all[stat.ordinal()].add(delta);
		StatMonitor[] by = byType.get(type);
		if (by != null) by[stat.ordinal()].add(delta);
	}

	/** Records an observation, overall and for the entity type. */
	void observe(Enum<?> stat, double value, SimEntityType type) {
		all[stat.ordinal()].set(value);
		StatMonitor[] by = byType.get(type);
		if (by != null) by[stat.ordinal()].set(value);
	}
}
