package com.fentetra.sp.statistics;

import com.fentetra.sp.model.SPModel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One statistic of one owner, with its value for each replication. Its kind follows the tag (see {@link #kindOf}):
 * a time-weighted level, observations (times in the output time unit, attribute values), a count, or the current
 * value of the owner's level (number remaining). Statistics cover the period after the warm-up.
 */
public class StatMonitor {
	public static final int LEVEL = 0;
	public static final int OBSERVATION = 1;
	public static final int COUNT = 2;
	public static final int CURRENT = 3;
	private static final List<String> TYPES = List.of("avg", "stdev", "min", "max", "count", "runlength");

	private final SimTime time;
	private final String owner;
	private final String stat;
	private final int kind;
	private final StatMonitor source;
	private final List<double[]> done = new CopyOnWriteArrayList<>();
	private double level;
	private double last;
	private double start;
	private double sum;
	private double sum2;
	private double min;
	private double max;
	private long n;
	private SPModel model;
	private String fireKey;
	private String report;

	/** A monitor registered in the time's list of all monitors; source is the level that a CURRENT monitor reads. */
	public StatMonitor(SimTime time, String owner, String stat, int kind, StatMonitor source) {
		this.time = time;
		this.owner = owner;
		this.stat = stat;
		this.kind = kind;
		this.source = source;
		time.add(this);
		reset();
	}

	/** LEVEL for tags ending in "level", OBSERVATION for "delay" tags, CURRENT for "here"/"alive", else COUNT. */
	public static int kindOf(String tag) {
		return tag.endsWith("level") ? LEVEL : tag.contains("delay") ? OBSERVATION
				: tag.endsWith("here") || tag.endsWith("alive") ? CURRENT : COUNT;
	}

	/** The owner's name: activity/process or connector full name (then ":" and the entity type name for the by-entity lists), entity type, resource or attribute name. */
	public String getOwnerName() {
		return owner;
	}

	/** The statistic tag: "tokenlevel", "tokendelay", "resrcbusy", "UDV", "byactivitybusy.level", a cost type... */
	public String getStatName() {
		return stat;
	}

	/** True for a time-weighted level, false for observations. */
	public boolean isTimeWeighted() {
		return kind == LEVEL;
	}

	/** The level or count now (a CURRENT monitor: its source's level). */
	private double getLevel() {
		return kind == CURRENT ? source.level : level;
	}

	/** Fires the current value to the listeners of the model under key = externalId + report on every change. */
	public void setListenerKey(SPModel model, String key, String report) {
		this.model = model;
		this.fireKey = key;
		this.report = report;
	}

	/** Adds delta to a level or count. */
	public void add(double delta) {
		set(level + delta);
	}

	/**
	 * Sets a level (or count) to the value; records an observation for an OBSERVATION monitor. A level's first value
	 * set at the start of the period is where it starts: the one it replaces is not its minimum or maximum.
	 */
	public void set(double value) {
		if (kind == OBSERVATION) {
			sum += value;
			sum2 += value * value;
			n++;
		} else {
			double now = time.getNow();
			sum += level * (now - last);
			sum2 += level * level * (now - last);
			last = now;
			level = value;
			if (kind == LEVEL && n++ == 0 && now == start) min = max = value;
		}
		min = Math.min(min, value);
		max = Math.max(max, value);
		if (fireKey != null) model.fireMonitoredValue(fireKey, report, value);
	}

	/** Starts the statistics period now: observations and counts are cleared, a level keeps its value. */
	void reset() {
		start = last = time.getNow();
		sum = sum2 = 0;
		n = 0;
		if (kind == COUNT) level = 0;
		min = kind == OBSERVATION ? Double.POSITIVE_INFINITY : level;
		max = kind == OBSERVATION ? Double.NEGATIVE_INFINITY : level;
	}

	/** Ends the replication: keeps its values. */
	void endReplication() {
		done.add(values());
	}

	/** Starts a replication's statistics; clearLevel empties a level. */
	void startReplication(boolean clearLevel) {
		if (clearLevel && kind == LEVEL) level = 0;
		reset();
	}

	private double[] values() {
		double now = time.getNow(), length = now - start, avg, sd, lo = min, hi = max, count = n;
		if (kind == LEVEL) {
			double area = sum + level * (now - last), area2 = sum2 + level * level * (now - last);
			avg = length > 0 ? area / length : level;
			sd = length > 0 ? Math.sqrt(Math.max(0, area2 / length - avg * avg)) : 0;
		} else if (kind == OBSERVATION) {
			avg = n > 0 ? sum / n : Double.NaN;
			sd = n > 1 ? Math.sqrt(Math.max(0, (sum2 - n * avg * avg) / (n - 1))) : n == 1 ? 0 : Double.NaN;
			if (n == 0) lo = hi = Double.NaN;
		} else {
			avg = lo = hi = count = getLevel();
			sd = 0;
		}
		return new double[] {avg, sd, lo, hi, count, time.toOutput(length)};
	}

	/**
	 * statType "avg", "stdev", "min", "max", "count" or "runlength"; replication 1..N (the current one is computed up to
	 * now), -1 the average and -2 the sum over the replications completed. NaN when there is no value.
	 */
	public double getValue(String statType, int replication) {
		int i = TYPES.indexOf(statType);
		if (i < 0) throw new IllegalArgumentException("Unknown statistic type " + statType);
		if (replication < 0) {
			double total = 0;
			for (double[] v : done) total += v[i];
			return done.isEmpty() ? Double.NaN : replication == -1 ? total / done.size() : total;
		}
		if (replication >= 1 && replication <= done.size()) return done.get(replication - 1)[i];
		return replication == done.size() + 1 && time.isInReplication() ? values()[i] : Double.NaN;
	}
}
