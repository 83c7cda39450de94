package com.fentetra.sp.report;

import com.fentetra.intf.ActivityStat;
import com.fentetra.intf.ConnectorStat;
import com.fentetra.intf.EntityTypeStat;
import com.fentetra.intf.ResourceStat;
import com.fentetra.sp.model.SPModel;
import com.fentetra.sp.primitives.MonitorQueue;
import com.fentetra.sp.statistics.SimTime;
import com.fentetra.sp.statistics.StatMonitor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * The standard report of one run, as CSV: a title line (<code>Standard Report,model,Replication n</code>,
 * <code>Average</code> or <code>Sum</code>), then a section per statistics list that holds monitors: its name, the
 * header <code>Name,Statistic,Average,Std Dev,Minimum,Maximum,Count</code> and a row per monitor.
 */
public class StandardReport {
	/**
	 * Column order of the values: Average, Std Dev, Minimum, Maximum, Count.
	 */
	private static final String[] TYPES = {"avg", "stdev", "min", "max", "count"};
	/**
	 * Maps each statistic tag to its readable name. Activity and Connector take both their plain
	 * tags and their by-entity tags.
	 */
	private static final Map<String, String> ACTIVITY = labels(ActivityStat.values(), s -> List.of(s.getActivityValue(), s.getActByEntValue()));
	private static final Map<String, String> CONNECTOR = labels(ConnectorStat.values(), s -> List.of(s.getConnectorValue(), s.getConnByEntValue()));
	private static final Map<String, String> ENTITY = labels(EntityTypeStat.values(), s -> List.of(s.getDisplayValue()));
	private static final Map<String, String> RESOURCE = labels(ResourceStat.values(), s -> List.of(s.getDisplayValue()));
	private final String modelName;
	private final SimTime stats;

	/** The report of the run now registered in the model (its "SimTime"). */
	public StandardReport(SPModel model) {
		modelName = model.getModelName();
		stats = (SimTime) model.getFromRegistry("SimTime");
	}

	/** Writes the report of replication 1..N, -1 (average over the replications) or -2 (sum) to a temp file; its path. */
	public String createStandardReport(int replication, boolean flag, int n) throws FileNotFoundException {
		File file;
		try {
			file = File.createTempFile("SIMPROC", ".csv");
		} catch (IOException e) {
			// Rethrown as the only checked exception the signature allows.
			throw new FileNotFoundException(e.getMessage());
		}
		try (PrintWriter out = new PrintWriter(file)) {
			out.println("Standard Report," + csv(modelName) + ","
					+ (replication == -1 ? "Average" : replication == -2 ? "Sum" : "Replication " + replication));
			// Triples of section title, statistics list and label map, read three at a time.
			Object[] sections = {"Activity", stats.getActivityStatList(), ACTIVITY, "Activity by Entity", stats.getActByEntStatList(),
				ACTIVITY, "Entity", stats.getEntityStatList(), ENTITY, "Resource", stats.getResourceStatList(), RESOURCE,
				"Resource by Activity", stats.getResByActStatList(), Map.of("byactivitybusy.level", "Units busy"),
				"Connector", stats.getConnectorStatList(), CONNECTOR,
				"Connector by Entity", stats.getConnByEntStatList(), CONNECTOR, "Attribute", stats.getAttributeStatList(), Map.of("UDV", "Value"),
				"Cost", stats.getCostStatList(), Map.of()};
			for (int i = 0; i < sections.length; i += 3) {
				MonitorQueue list = (MonitorQueue) sections[i + 1];
				// Missing or empty lists leave out the whole section.
				if (list == null || list.isEmpty()) continue;
				out.println();
				out.println(sections[i]);
				out.println("Name,Statistic,Average,Std Dev,Minimum,Maximum,Count");
				for (StatMonitor m : list.values()) {
					// A tag with no label is printed as it is.
					Object stat = ((Map<?, ?>) sections[i + 2]).get(m.getStatName());
					StringBuilder row = new StringBuilder(csv(m.getOwnerName())).append(',').append(csv(stat == null ? m.getStatName() : stat.toString()));
					for (String type : TYPES) row.append(',').append(number(m.getValue(type, replication)));
					out.println(row);
				}
			}
		}
		return file.getPath();
	}

	/** The statistic tags of the enum, each to its constant's name in words ("CYCLE_TIME" -> "Cycle time"). */
	private static <E extends Enum<E>> Map<String, String> labels(E[] stats, Function<E, List<String>> tags) {
		Map<String, String> map = new HashMap<>();
		// When two constants share a tag, the first constant keeps it.
		for (E s : stats)
			for (String tag : tags.apply(s)) map.putIfAbsent(tag, s.name().charAt(0) + s.name().substring(1).toLowerCase().replace('_', ' '));
		return map;
	}

	private static String number(double v) {
		// NaN and infinite values print as empty. Others keep 10 significant digits without an
		// exponent: 1/3 gives 0.3333333333 and 1200.0 gives 1200.
		return Double.isNaN(v) || Double.isInfinite(v) ? ""
				: BigDecimal.valueOf(v).round(new MathContext(10)).stripTrailingZeros().toPlainString();
	}

	private static String csv(String text) {
		// Quotes text that holds a comma, a quote or a newline, and doubles the quotes: a"b
		// becomes "a""b".
		return text.matches("(?s).*[,\"\\n].*") ? "\"" + text.replace("\"", "\"\"") + "\"" : text;
	}
}
