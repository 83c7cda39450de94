package com.fentetra.sp.statistics;

import com.fentetra.sp.dom.SPDOM;
import com.fentetra.sp.primitives.MonitorQueue;
import com.fentetra.sp.primitives.TimeConversion;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * The clock of a run (seconds, never reset between replications) and its statistics lists, each null when the
 * model's global switch does not collect it (the attribute and cost lists have no switch). Keys are those of the statistic
 * getters of the engine.
 */
public class SimTime {
	private final List<StatMonitor> all = new ArrayList<>();
	private final MonitorQueue activity;
	private final MonitorQueue actByEnt;
	private final MonitorQueue attribute = new MonitorQueue();
	private final MonitorQueue connector;
	private final MonitorQueue connByEnt;
	private final MonitorQueue entity;
	private final MonitorQueue resource;
	private final MonitorQueue resByAct;
	private final MonitorQueue cost = new MonitorQueue();
	private final double outputSeconds;
	private volatile double now;
	private volatile boolean inReplication;

	/** The lists that the model's <code>globalStatisticsCollection</code> switches on; times in its unit. */
	public SimTime(Element globalStatistics) {
		activity = list(globalStatistics, "collectactstats");
		actByEnt = list(globalStatistics, "collectactentstats");
		connector = list(globalStatistics, "collectConnStats");
		connByEnt = list(globalStatistics, "collectConnEntStats");
		entity = list(globalStatistics, "collectEntStats");
		resource = list(globalStatistics, "collectResStats");
		resByAct = list(globalStatistics, "collectResActStats");
		outputSeconds = TimeConversion.secondsPer(
				((Element) SPDOM.selectSingleNode(globalStatistics, "timeUnit")).getAttribute("value"));
	}

	private static MonitorQueue list(Element statistics, String type) {
		Element box = (Element) SPDOM.selectSingleNode(statistics, "checkBox[@type='" + type + "']");
		return box != null && box.getAttribute("value").equals("true") ? new MonitorQueue() : null;
	}

	public MonitorQueue getActivityStatList() {
		return activity;
	}

	public MonitorQueue getActByEntStatList() {
		return actByEnt;
	}

	public MonitorQueue getAttributeStatList() {
		return attribute;
	}

	public MonitorQueue getConnectorStatList() {
		return connector;
	}

	public MonitorQueue getConnByEntStatList() {
		return connByEnt;
	}

	public MonitorQueue getEntityStatList() {
		return entity;
	}

	public MonitorQueue getCostStatList() {
		return cost;
	}

	public MonitorQueue getResByActStatList() {
		return resByAct;
	}

	public MonitorQueue getResourceStatList() {
		return resource;
	}

	/** The clock, seconds since the start of the run. */
	public double getNow() {
		return now;
	}

	public void setNow(double now) {
		this.now = now;
	}

	/** A time in seconds in the output time unit. */
	public double toOutput(double seconds) {
		return seconds / outputSeconds;
	}

	boolean isInReplication() {
		return inReplication;
	}

	void add(StatMonitor monitor) {
		all.add(monitor);
	}

	/** Starts the statistics of a replication now; clearLevels empties every level (the system was reset). */
	public void startReplication(boolean clearLevels) {
		for (StatMonitor m : all) m.startReplication(clearLevels);
		inReplication = true;
	}

	/** Restarts every statistic now: the end of the warm-up. */
	public void resetStatistics() {
		for (StatMonitor m : all) m.reset();
	}

	/** Keeps the values of the replication that ends now. */
	public void endReplication() {
		for (StatMonitor m : all) m.endReplication();
		inReplication = false;
	}
}
