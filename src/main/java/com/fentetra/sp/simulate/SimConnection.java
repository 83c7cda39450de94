package com.fentetra.sp.simulate;

import com.fentetra.intf.ConnectorStat;
import com.fentetra.intf.EntityTypeStat;
import com.fentetra.sp.SPConnection;
import com.fentetra.sp.dom.SPDOM;
import com.fentetra.sp.primitives.TimeConversion;

import org.w3c.dom.Element;

/**
 * A connection: the entity travels from one pad to the other for the sampled travel time, or distance / rate, in
 * the delay's time unit (no delay: at once). A Branch's connection also holds its selected option.
 */
final class SimConnection extends SPConnection {
	final SimActivity.Pad from;
	final SimActivity.Pad to;
	final StatSet stats;
	/** The label of the selected branch option and its parameter element (null when not a branch connection). */
	final String branchOption;
	final Element branchParameter;
	private final SimulationManager sim;
	private final String time;
	private final String rate;
	private final double unit;

	SimConnection(SimulationManager sim, Element element, String fullName, SimActivity.Pad from, SimActivity.Pad to) {
		super(element, fullName);
		this.sim = sim;
		this.from = from;
		this.to = to;
		stats = new StatSet(sim.stats, fullName, StatSet.tags(ConnectorStat.values(), ConnectorStat::getConnectorValue),
				sim.collect(sim.stats.getConnectorStatList(), element, "checkBox[@type='collectStats']"),
				StatSet.tags(ConnectorStat.values(), ConnectorStat::getConnByEntValue),
				sim.collect(sim.stats.getConnByEntStatList(), element, "checkBox[@type='collectConnEntStats']"), sim.entityTypes.values());
		Element option = (Element) SPDOM.selectSingleNode(element, "branchParameters/option[@value='true']");
		branchOption = option == null ? null : option.getAttribute("label");
		branchParameter = option == null ? null : (Element) SPDOM.selectSingleNode(option, "*[@active='true']");
		boolean byTime = "true".equals(Attributes.value(element, "connectionDelay/travelTime"));
		Element delay = (Element) SPDOM.selectSingleNode(element, byTime ? "connectionDelay/travelTime/duration"
				: "connectionDelay/rateDistance[@value='true']/duration");
		time = delay == null ? null : distribution(delay, byTime ? "durationValue" : "distance");
		rate = delay == null || byTime ? null : distribution(delay, "rate");
		unit = delay == null ? 0 : TimeConversion.secondsPer(Attributes.value(delay, "timeUnit"));
	}

	private static String distribution(Element element, String path) {
		return ((Element) SPDOM.selectSingleNode(element, path)).getAttribute("distribution");
	}

	/** The entity travels to the other pad and arrives there. */
	void travel(Entity e) {
		stats.add(ConnectorStat.NUMBER_ENTERED, 1, e.type);
		stats.add(ConnectorStat.NUMBER_TRAVELING, 1, e.type);
		e.type.stats.add(EntityTypeStat.NUMBER_TRAVELING, 1, null);
		RunContext context = from.owner.context(e);
		double d = time == null ? 0 : Math.max(0, sim.sample(time, context) / (rate == null ? 1 : sim.sample(rate, context)) * unit);
		sim.after(d, () -> {
			stats.add(ConnectorStat.NUMBER_TRAVELING, -1, e.type);
			stats.add(ConnectorStat.NUMBER_EXITED, 1, e.type);
			stats.observe(ConnectorStat.CYCLE_TIME, sim.stats.toOutput(d), e.type);
			e.type.stats.add(EntityTypeStat.NUMBER_TRAVELING, -1, null);
			e.travelTime += d;
			to.owner.arrive(e, to);
		});
	}
}
