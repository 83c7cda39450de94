/*
 * Searches for the decision-variable values that give the best objective by running the model's
 * simulation once for each candidate point. optimize reads the active optimize element and
 * prepares the model. That means switching on the statistics the objective and constraints need,
 * and choosing the process alternatives and the number of replications; each change is recorded in
 * undo so the finally block can put it back. search then picks the points. evaluate writes each
 * point into the parameters' lastValue, starts a run through ModelRegistry, polls the
 * SimulationManager until it completes, and scores the per-replication statistics from the SimTime
 * object in the registry. Current and best results sit in concurrent maps and volatile fields,
 * read by the getters and fired to the monitors.
 */
package com.fentetra.sp.optquest;

import com.fentetra.intf.ActivityStat;
import com.fentetra.intf.ConnectorStat;
import com.fentetra.intf.EntityTypeStat;
import com.fentetra.intf.ResourceStat;
import com.fentetra.intf.opt.ActivityOptStat;
import com.fentetra.intf.opt.ConnectorOptStat;
import com.fentetra.intf.opt.EntityTypeOptStat;
import com.fentetra.intf.opt.ProcessOptStat;
import com.fentetra.intf.opt.ResourceOptStat;
import com.fentetra.sp.SIMPROCInterface;
import com.fentetra.sp.SPActivity;
import com.fentetra.sp.SPConnection;
import com.fentetra.sp.SPUtilities;
import com.fentetra.sp.dispatcher.ModelRegistry;
import com.fentetra.sp.dom.SPDOM;
import com.fentetra.sp.graph.SPGraph;
import com.fentetra.sp.model.SPModel;
import com.fentetra.sp.primitives.MonitorQueue;
import com.fentetra.sp.sRnDist.SampleLibMgrObj;
import com.fentetra.sp.simulate.Attributes;
import com.fentetra.sp.simulate.SimulationManager;
import com.fentetra.sp.statistics.SimTime;
import com.fentetra.sp.statistics.StatMonitor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.IntToDoubleFunction;

import org.apache.commons.math3.stat.descriptive.SummaryStatistics;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The optimiser of a model: a local search over the decision variables (model parameters) of the active
 * <code>optQuest/optimize</code>, run in the calling thread of {@link #optimize()}. Iteration 1 tries the start
 * values; each later one moves the best feasible point (else the start) by one step of one variable, and when every
 * such move was tried, takes a seeded random point of the step grid. An iteration writes the values as the run values
 * of the model parameters, runs the replications, and takes the objective and each constraint as the average,
 * standard deviation, minimum or maximum across the replications of each replication's value (the average of a level
 * or of observations, or the count, summed over every resource for "All Resources"; a resource's, or every
 * resource's, total cost of a cost type).
 * Values not yet available are -1. The model is restored at the end.
 */
public class SPOptimizer {
	/**
	 * Number of iterations in a row without a gain larger than precision after which search stops,
	 * when auto stop is on.
	 */
	private static final int PATIENCE = 10;

	/**
	 * One decision variable: the model attribute it drives, its bounds and its step. The grid
	 * search draws from is lower, lower + step, and so on up to upper; clamped moves can also land
	 * off that grid.
	 */
	private static final class Dv {
		private final String name;
		private final Element attribute;
		private final boolean integer;
		private final double start;
		private final double lower;
		private final double upper;
		private final double step;

		Dv(String name, Element attribute, boolean integer, double start, double lower, double upper, double step) {
			this.name = name;
			this.attribute = attribute;
			this.integer = integer;
			this.start = start;
			this.lower = lower;
			this.upper = upper;
			// An integer variable moves by a whole step of at least 1: a step of 2.4 becomes 2,
			// and a step of 0.3 rounds to 0 and becomes 1. A real variable keeps its step.
			this.step = integer ? Math.max(1, Math.rint(step)) : step;
		}

		/**
		 * Counts the grid values from lower to upper. The 1e-9 absorbs floating-point error: lower
		 * 0, upper 1 and step 0.1 give 1/0.1 = 9.999999999999998, which floors to 10 only thanks
		 * to the tolerance, so 11 points. The cap keeps the count usable as the bound of
		 * Random.nextInt in next.
		 */
		int points() {
			return (int) Math.min(Integer.MAX_VALUE, Math.floor((upper - lower) / step + 1e-9) + 1);
		}
	}

	private final SPModel model;
	/**
	 * Monitor listeners by key: "optimization", "objective", "feasible", or "dv:", "constraint:",
	 * "lhs:" or "rhs:" followed by a name.
	 */
	private final Map<String, List<PropertyChangeListener>> listeners = new ConcurrentHashMap<>();
	/**
	 * The last value fired under key|property, kept even when no listener is registered, so fire
	 * notifies only on a change.
	 */
	private final Map<String, Object> fired = new ConcurrentHashMap<>();
	/**
	 * Decision-variable values by attribute name, for the current point and for the best feasible
	 * one. The best maps are replaced wholesale by copy when an iteration improves.
	 */
	private final Map<String, Double> dvNow = new ConcurrentHashMap<>();
	private final Map<String, Double> dvBest = new ConcurrentHashMap<>();
	/**
	 * Keyed by the constraint's name, ":" and its report, the same text callers pass to
	 * addConstraintMonitor and the constraint getters.
	 */
	private final Map<String, Double> conNow = new ConcurrentHashMap<>();
	private final Map<String, Double> conBest = new ConcurrentHashMap<>();
	/**
	 * Left and right side values of each expression constraint, by its plain name.
	 */
	private final Map<String, Double> lhsNow = new ConcurrentHashMap<>();
	private final Map<String, Double> lhsBest = new ConcurrentHashMap<>();
	private final Map<String, Double> rhsNow = new ConcurrentHashMap<>();
	private final Map<String, Double> rhsBest = new ConcurrentHashMap<>();
	/**
	 * Restore actions, run in insertion order when optimize ends. A key is either List.of(element,
	 * attribute name), written by set, or a created checkBox element whose action detaches it.
	 */
	private final Map<Object, Runnable> undo = new LinkedHashMap<>();
	private final List<Dv> dvs = new ArrayList<>();
	private final List<Element> constraints = new ArrayList<>();
	/**
	 * Parsed expression constraints by constraint name, in document order.
	 */
	private final Map<String, SPOptimization> expressions = new LinkedHashMap<>();
	private Element objective;
	private boolean maximize;
	private int numReps;
	/**
	 * Zero when the maximum-iterations box is not checked, which leaves the number of iterations
	 * unbounded.
	 */
	private int maxIterations;
	/**
	 * Zero when auto stop is off; otherwise the smallest gain of the objective that resets the
	 * quiet count in search.
	 */
	private double precision;
	private volatile boolean running;
	private volatile boolean complete;
	private volatile boolean error;
	private volatile boolean stop;
	private volatile boolean nowFeasible;
	private volatile boolean bestFeasible;
	/**
	 * Iterations count from 1. Both fields stay -1 until the first iteration of a run (iteration)
	 * or the first feasible best (bestIteration).
	 */
	private volatile int iteration = -1;
	private volatile int bestIteration = -1;
	private volatile double objectiveNow = -1;
	private volatile double objectiveBest = -1;
	private volatile String reason;
	private volatile String engineError;

	public SPOptimizer(SPModel model) {
		this.model = model;
	}

	/** Runs the optimisation until a stopping rule ends it; the termination reason says which. */
	public void optimize() {
		running = true;
		// Clears the outcome of an earlier call so the getters start fresh; fired is cleared as
		// well, so the first value of each key is heard again.
		complete = error = stop = nowFeasible = bestFeasible = false;
		reason = engineError = null;
		iteration = bestIteration = -1;
		objectiveNow = objectiveBest = -1;
		for (Map<?, ?> m : List.of(fired, dvNow, dvBest, conNow, conBest, lhsNow, lhsBest, rhsNow, rhsBest)) m.clear();
		fire("optimization", "running", true);
		String modelName = model.getModelName(), why = null;
		SIMPROCInterface errors = new SIMPROCInterface(null);
		// Captures the text of the last error the engine reports for this model, so that a failed
		// start or run can throw that text instead of a generic one.
		PropertyChangeListener heard = e -> engineError = String.valueOf(e.getNewValue());
		errors.addPropertyChangeListener(modelName, heard);
		try {
			Element optimize = (Element) SPDOM.selectSingleNode(model.getDocumentElement(), "optQuest/optimize[@active='true']");
			if (optimize == null) throw new IllegalStateException("No active optimization.");
			read(optimize);
			why = search();
		} catch (RuntimeException e) {
			error = true;
			String text = e.getMessage() == null ? e.toString() : e.getMessage();
			why = "Error: " + text;
			// Reports the error to the model's error listeners only when the engine has not
			// already reported one; heard is still registered here, so this text also lands in
			// engineError.
			if (engineError == null) SIMPROCInterface.fireError(modelName, text);
		} finally {
			errors.removePropertyChangeListener(modelName, heard);
			// Puts back every attribute changed by set and detaches every checkBox added for the
			// optimisation, after an error too, so the model keeps its own settings, alternatives
			// and replications.
			undo.values().forEach(Runnable::run);
			undo.clear();
			reason = why;
			running = false;
			complete = true;
			fire("optimization", "running", false);
		}
	}

	/** Reads the settings and prepares the model: alternatives, replications, statistics collection, sample names. */
	private void read(Element optimize) {
		dvs.clear();
		constraints.clear();
		expressions.clear();
		objective = (Element) SPDOM.selectSingleNode(optimize, "objective");
		// maximize is true only when the objective's minMax/max value is the text "true"; anything
		// else, including a missing value, minimises.
		maximize = "true".equals(Attributes.value(objective, "minMax/max"));
		// One replication per point when the setting is missing.
		numReps = (int) number(optimize, "runOptions/numReps", 1);
		maxIterations = "true".equals(Attributes.value(optimize, "runOptions/maxIterations/checkBox")) ? (int) number(optimize, "runOptions/maxIterations/maxValue", 0) : 0;
		precision = "true".equals(Attributes.value(optimize, "runOptions/autoStop/checkBox")) ? number(optimize, "runOptions/autoStop/precision", 0) : 0;
		NodeList list = SPDOM.selectNodeList(optimize, "dv/attribute");
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			Object found = model.getFromRegistry(e.getAttribute("idRef"));
			if (!(found instanceof Element)) throw new IllegalStateException("Decision variable " + e.getAttribute("name") + " does not exist.");
			Element a = (Element) found;
			double lower = number(e, "lowerBound", 0), upper = number(e, "upperBound", 0), step = number(e, "stepSize", 0);
			// The start value is the dv element's attributeValue, else the lower bound. A step
			// that is missing or not positive becomes a tenth of the range: bounds 0 and 50 give a
			// step of 5.
			dvs.add(new Dv(a.getAttribute("name"), a, "Integer".equals(Attributes.value(a, "mode")), number(e, "attributeValue", lower), lower, upper,
					step > 0 ? step : (upper - lower) / 10));
		}
		list = SPDOM.selectNodeList(optimize, "constraints/constraint");
		for (int i = 0; i < list.getLength(); i++) {
			Element c = (Element) list.item(i);
			// Constraints of type Expression are parsed here; the others are statistic
			// constraints, read by value after each run. An expression that does not parse or does
			// not give numbers ends the optimisation before any run.
			if (!c.getAttribute("type").equals("Expression")) constraints.add(c);
			else {
				SPOptimization x = new SPOptimization(optimize, c.getAttribute("value"));
				if (x.optimizationError()) throw new IllegalStateException("Expression constraint " + c.getAttribute("name") + ": " + x.getError());
				expressions.put(c.getAttribute("name"), x);
			}
		}
		// Statistics collection is switched on before the first run, so the monitors that value
		// looks up exist.
		collect(objective);
		constraints.forEach(this::collect);
		Element root = model.getDocumentElement();
		list = SPDOM.selectNodeList(optimize, "processes/process");
		for (int i = 0; i < list.getLength(); i++) {
			Element p = (Element) list.item(i);
			String alt = p.getAttribute("altName");
			NodeList alts = SPDOM.selectNodeList(root, "//process[@name=\"" + p.getAttribute("name") + "\"]/alternatives/alternative");
			// Checks that the wanted alternative exists before switching this process. Every
			// process element of that name then gets active true on the alternative of that name
			// and false on the others.
			if (SPDOM.selectNodeList(root, "//process[@name=\"" + p.getAttribute("name") + "\"]/alternatives/alternative[@name=\"" + alt + "\"]").getLength() == 0)
				throw new IllegalStateException("Process " + p.getAttribute("name") + " has no alternative " + alt + ".");
			for (int j = 0; j < alts.getLength(); j++) {
				Element a = (Element) alts.item(j);
				set(a, "active", String.valueOf(a.getAttribute("name").equals(alt)));
			}
		}
		set((Element) SPDOM.selectSingleNode(model.getRunSettings(), "rightSide/numberOfReplications"), "value", String.valueOf(numReps));
		SampleLibMgrObj library = (SampleLibMgrObj) model.getFromRegistry("SampleLibMgrObj");
		// Rebuilds the sample names: the map is emptied, then refilled from the library and from
		// the model's named, tabular, function and auto-fit lists.
		library.sampletreemap.clear();
		library.LoadOrSaveLibEle();
		library.LoadNamedElements(model.getNamedDistributionListManager().getListElement());
		library.LoadTabularElements(model.getTabularDistributionListManager().getListElement());
		library.LoadFunctionElements(model.getFunctionListManager().getListElement());
		library.LoadAutoFitElements(model.getAutoFitListManager().getListElement());
	}

	/** Switches on, for the run, the statistics that an objective or constraint reads. */
	private void collect(Element target) {
		// flags[0] is the type of the checkBox under globalStatisticsCollection to switch on, or
		// null for none; flags[1] is the path, from each owner element, to the element whose
		// @value becomes "true".
		String type = target.getAttribute("type"), id = target.getAttribute("idref");
		String[] flags;
		switch (type) {
			case "Activity":
				flags = new String[] {"collectactstats", "collectactstats"};
				break;
			case "Entity":
				flags = new String[] {"collectEntStats", "collectEntStats"};
				break;
			case "Connector":
				flags = new String[] {"collectConnStats", "checkBox[@type='collectStats']"};
				break;
			case "Resource":
				// A report ending in " Cost" needs only the resource's collectCostStats flag and
				// no global one.
				flags = target.getAttribute("report").endsWith(" Cost") ? new String[] {null, "cost/resourceCost/collectCostStats"}
						: new String[] {"collectResStats", "collectResStats"};
				break;
			case "Model Attribute":
				flags = new String[] {null, "reports/report"};
				break;
			default:
				throw new IllegalStateException("Statistics of type " + type + " cannot be optimized.");
		}
		// Owners are the matching resources for Resource, where id "-1" means all of them,
		// otherwise the element registered under the id. An unknown id leaves the list empty and
		// ends the optimisation.
		List<Element> owners = type.equals("Resource") ? resources(id) : new ArrayList<>();
		if (!type.equals("Resource") && model.getFromRegistry(id) instanceof Element) owners.add((Element) model.getFromRegistry(id));
		if (owners.isEmpty()) throw new IllegalStateException(target.getAttribute("name") + " does not exist.");
		if (flags[0] != null)
			set((Element) SPDOM.selectSingleNode(model.getDocumentElement(), "globalStatisticsCollection/checkBox[@type='" + flags[0] + "']"), "value", "true");
		for (Element owner : owners) {
			// A connector without a collectStats checkBox gets one, and undo detaches it again.
			if (type.equals("Connector") && SPDOM.selectSingleNode(owner, flags[1]) == null) {
				Element box = model.createElement("checkBox");
				box.setAttribute("type", "collectStats");
				owner.appendChild(box);
				undo.put(box, () -> owner.removeChild(box));
			}
			if (SPDOM.selectSingleNode(owner, flags[1]) instanceof Element) set((Element) SPDOM.selectSingleNode(owner, flags[1]), "value", "true");
		}
	}

	/** The resource of that id, or every resource for "-1" (All Resources). */
	private List<Element> resources(String id) {
		List<Element> list = new ArrayList<>();
		NodeList all = SPDOM.selectNodeList(model.getResourceListManager().getListElement(), "resource");
		for (int i = 0; i < all.getLength(); i++)
			if (id.equals("-1") || id.equals(((Element) all.item(i)).getAttribute("id"))) list.add((Element) all.item(i));
		return list;
	}

	/** Sets an XML attribute for the optimisation; the first value is put back at the end. */
	private void set(Element e, String attribute, String value) {
		String old = e.getAttribute(attribute);
		// putIfAbsent keeps the value from before the first change, so writing lastValue at each
		// iteration still restores the model's own value, not the previous iteration's.
		undo.putIfAbsent(List.of(e, attribute), () -> e.setAttribute(attribute, old));
		e.setAttribute(attribute, value);
	}

	/** The iterations; returns the termination reason. */
	private String search() {
		// tried holds every evaluated point; triedGrid holds only those on the step grid, which
		// next compares with the grid size to learn when nothing is left.
		Set<String> tried = new HashSet<>(), triedGrid = new HashSet<>();
		// A fixed seed makes the random points, and so the whole search, repeat for the same model
		// and settings.
		Random random = new Random(1);
		double[] start = dvs.stream().mapToDouble(d -> d.start).toArray(), best = null;
		int quiet = 0;
		for (int it = 1;; it++) {
			// Moves start from the best feasible point so far, or from the start point while there
			// is none.
			double[] p = it == 1 ? start : next(best == null ? start : best, tried, triedGrid, random);
			if (p == null) return "No untried point left.";
			tried.add(key(p));
			if (onGrid(p)) triedGrid.add(key(p));
			iteration = it;
			fire("optimization", "iteration", it);
			if (!evaluate(p)) return "Optimization stopped.";
			// A point becomes the best only when it is feasible, its objective is a number and it
			// is strictly better; a tie keeps the earlier best.
			if (nowFeasible && !Double.isNaN(objectiveNow) && (bestIteration < 0 || (maximize ? objectiveNow > objectiveBest : objectiveNow < objectiveBest))) {
				// quiet counts the iterations since the last gain larger than precision. With
				// precision 0.5 and a best of 10, a new best of 10.3 still adds 1, while a new
				// best of 11 resets it to 0.
				quiet = bestIteration < 0 || Math.abs(objectiveNow - objectiveBest) > precision ? 0 : quiet + 1;
				best = p;
				copy(dvBest, dvNow);
				copy(conBest, conNow);
				copy(lhsBest, lhsNow);
				copy(rhsBest, rhsNow);
				objectiveBest = objectiveNow;
				bestFeasible = true;
				bestIteration = it;
			} else quiet++;
			if (stop) return "Optimization stopped.";
			// Checked after the point is recorded, so a maxIterations of 5 runs exactly five
			// points.
			if (maxIterations > 0 && it >= maxIterations) return "Maximum iterations reached.";
			if (precision > 0 && quiet >= PATIENCE) return "Auto stop: no improvement above " + precision + " in " + PATIENCE + " iterations.";
		}
	}

	private static void copy(Map<String, Double> to, Map<String, Double> from) {
		to.clear();
		to.putAll(from);
	}

	/** The first untried move of one step from the centre, else an untried random point of the grid, else null. */
	private double[] next(double[] centre, Set<String> tried, Set<String> triedGrid, Random random) {
		// Tries each variable in order, one step up and then one step down, clamped into the
		// bounds: centre 5, step 2 and upper 6 give the moves 6 and 3. A clamp back onto the
		// centre gives a point already tried, which is skipped.
		for (int i = 0; i < dvs.size(); i++)
			for (int sign = 1; sign >= -1; sign -= 2) {
				Dv d = dvs.get(i);
				double[] p = centre.clone();
				p[i] = Math.max(d.lower, Math.min(d.upper, centre[i] + sign * d.step));
				if (!tried.contains(key(p))) return p;
			}
		// The grid size is the product of the point counts, kept as a double because several large
		// grids would overflow an int.
		double size = 1;
		for (Dv d : dvs) size *= d.points();
		// Only grid points count toward the size, because clamped moves that land off the grid are
		// tried but never counted.
		if (triedGrid.size() >= size) return null;
		double[] p = new double[dvs.size()];
		// Draws grid points until an untried one comes up; triedGrid being below size means such a
		// point exists.
		do {
			for (int i = 0; i < p.length; i++) p[i] = dvs.get(i).lower + random.nextInt(dvs.get(i).points()) * dvs.get(i).step;
		} while (tried.contains(key(p)));
		return p;
	}

	private boolean onGrid(double[] p) {
		for (int i = 0; i < p.length; i++) {
			Dv d = dvs.get(i);
			// k is the grid index: lower 0, step 0.25 and value 0.75 give k = 3, which is on the
			// grid if there are more than 3 points. A value clamped to a bound between grid values
			// has a fractional k.
			double k = (p[i] - d.lower) / d.step;
			if (Math.abs(k - Math.rint(k)) > 1e-9 || Math.rint(k) >= d.points()) return false;
		}
		return true;
	}

	private static String key(double[] p) {
		StringBuilder b = new StringBuilder();
		// Nine significant digits make values that differ only by rounding, such as 0.3 and
		// 0.30000000000000004, give the same key.
		for (double v : p) b.append(String.format("%.9g;", v));
		return b.toString();
	}

	/** Runs the point; false when the optimisation was stopped during the run. */
	private boolean evaluate(double[] p) {
		objectiveNow = -1;
		for (Map<?, ?> m : List.of(conNow, lhsNow, rhsNow)) m.clear();
		for (int i = 0; i < p.length; i++) {
			Dv d = dvs.get(i);
			set((Element) SPDOM.selectSingleNode(d.attribute, "lastValue"), "value", d.integer ? String.valueOf((long) p[i]) : String.valueOf(p[i]));
			dvNow.put(d.name, p[i]);
			fire("dv:" + d.name, d.name, p[i]);
		}
		// startSimulation returns false when the run cannot start, and its error, reported to the
		// model's listeners, is then in engineError.
		if (!ModelRegistry.startSimulation(model)) throw new IllegalStateException(engineError == null ? "The simulation could not start." : engineError);
		SimulationManager sim = (SimulationManager) model.getFromRegistry("simMgr");
		// Polls every millisecond until the run completes, asking the simulation to interrupt on
		// each poll once stop is set; an interrupt of this thread counts as a stop request.
		while (!sim.isComplete()) {
			if (stop) sim.interruptSimulation();
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				stop = true;
			}
		}
		if (sim.getError()) throw new IllegalStateException(engineError == null ? "The simulation failed." : engineError);
		// A stopped point is not scored, so its partial statistics never reach the current or best
		// values.
		if (stop) return false;
		SimTime stats = (SimTime) model.getFromRegistry("SimTime");
		SPGraph graph = sim.getModel();
		boolean feasible = true;
		for (Element c : constraints) {
			String name = c.getAttribute("name") + ":" + c.getAttribute("report");
			double v = value(c, stats, graph);
			conNow.put(name, v);
			fire("constraint:" + name, name, v);
			// Feasible only when each statistic constraint lies inside its bounds and each
			// expression constraint holds. The bounds are inclusive and 0 when missing: lower 2
			// and upper 5 accept 2 and 5 but not 5.1.
			feasible &= v >= number(c, "lowerBound", 0) && v <= number(c, "upperBound", 0);
		}
		for (Map.Entry<String, SPOptimization> x : expressions.entrySet()) {
			double[] sides = x.getValue().evaluate();
			lhsNow.put(x.getKey(), sides[0]);
			rhsNow.put(x.getKey(), sides[1]);
			fire("lhs:" + x.getKey(), x.getKey(), sides[0]);
			fire("rhs:" + x.getKey(), x.getKey(), sides[1]);
			// Expression constraints read the parameters' run values, which now hold this point.
			feasible &= x.getValue().holds(sides[0], sides[1]);
		}
		// The objective is computed after the constraints, so its listeners hear it together with
		// the feasibility of the same point.
		objectiveNow = value(objective, stats, graph);
		nowFeasible = feasible;
		fire("objective", "objective", objectiveNow);
		fire("feasible", "feasible", feasible);
		return true;
	}

	/** The objective's or constraint's statistic across the replications. */
	private double value(Element target, SimTime stats, SPGraph graph) {
		String type = target.getAttribute("type"), id = target.getAttribute("idref"), report = target.getAttribute("report");
		IntToDoubleFunction perRep;
		switch (type) {
			case "Activity":
				SPActivity a = graph.mapProcessActivity.get(id);
				// An id missing from the run-time graph gives the empty key.
				perRep = levels(target, stats.getActivityStatList(), a == null ? "" : a.getFullName() + ":" + tag(type, report));
				break;
			case "Connector":
				SPConnection c = graph.mapIdConnection.get(id);
				perRep = levels(target, stats.getConnectorStatList(), c == null ? "" : c.getFullName() + ":" + tag(type, report));
				break;
			case "Entity":
				perRep = levels(target, stats.getEntityStatList(), name(id) + ":" + tag(type, report));
				break;
			case "Resource":
				// id "-1" means All Resources: summed over every resource for levels, and the name
				// "total" for costs.
				String name = id.equals("-1") ? "total" : name(id);
				if (report.endsWith(" Cost")) {
					// The cost type is the report without its trailing " Cost", so "Fixed Cost"
					// gives "Fixed". Each replication's value is the sum that getCostValue makes
					// of the max statistic of the Resource by Activity cost monitors.
					String costType = report.substring(0, report.length() - 5);
					IntToDoubleFunction cost = r -> SPUtilities.getCostValue(graph, stats.getCostStatList(), name, costType, "max", "Resource by Activity", "R", r);
					// Replication 1 is probed for Double.MIN_VALUE, which getCostValue returns
					// when no monitor matches.
					if (cost.applyAsDouble(1) == Double.MIN_VALUE) throw none(target);
					perRep = cost;
					break;
				}
				List<String> keys = new ArrayList<>();
				for (Element r : resources(id))
					if (report.equals(ResourceOptStat.UNITS_DOWN.getDisplayValue())) {
						keys.add(r.getAttribute("name") + ":" + ResourceStat.UNITS_PLANNED_DOWN.getDisplayValue());
						keys.add(r.getAttribute("name") + ":" + ResourceStat.UNITS_UNPLANNED_DOWN.getDisplayValue());
					} else keys.add(r.getAttribute("name") + ":" + tag(type, report));
				perRep = levels(target, stats.getResourceStatList(), keys.toArray(new String[0]));
				break;
			default:
				perRep = levels(target, stats.getAttributeStatList(), name(id));
				break;
		}
		SummaryStatistics s = new SummaryStatistics();
		// One value per replication 1..numReps. Values 4 and 6 give mean 5, min 4, max 6 and a
		// standard deviation of about 1.414 (the sample form, n − 1); with one replication the
		// standard deviation is 0.
		for (int r = 1; r <= numReps; r++) s.addValue(perRep.applyAsDouble(r));
		// The statType child whose @value is "true" names the statistic; any tag other than stDev,
		// min or max gives the mean.
		switch (((Element) SPDOM.selectSingleNode(target, "statType/*[@value='true']")).getTagName()) {
			case "stDev":
				return s.getStandardDeviation();
			case "min":
				return s.getMin();
			case "max":
				return s.getMax();
			default:
				return s.getMean();
		}
	}

	/** A replication's sum of the averages of the level or observation statistics under these keys. */
	private static IntToDoubleFunction levels(Element target, MonitorQueue list, String... keys) {
		// Every key is looked up once, before any replication is read, so a missing monitor fails
		// at once with the target's name and report.
		List<StatMonitor> monitors = new ArrayList<>();
		for (String key : keys) {
			StatMonitor m = list == null ? null : list.get(key);
			if (m == null) throw none(target);
			monitors.add(m);
		}
		// Each replication's value is the sum of the monitors' avg values; a single key gives just
		// that monitor's average.
		return r -> monitors.stream().mapToDouble(m -> m.getValue("avg", r)).sum();
	}

	private static IllegalStateException none(Element target) {
		return new IllegalStateException("No statistics for " + target.getAttribute("name") + ": " + target.getAttribute("report") + ".");
	}

	private String name(String id) {
		return ((Element) model.getFromRegistry(id)).getAttribute("name");
	}

	/** The statistics tag of an optimisation statistic (its display value). */
	private static String tag(String type, String report) {
		// Matches the report against the display values of the optimisation statistics, then takes
		// the statistics constant of the same name through Enum.valueOf, so each Opt constant
		// needs a same-named constant in the matching Stat enum. Activity reports can be activity
		// or process statistics; every type other than Activity, Connector and Resource uses the
		// entity type statistics.
		if (type.equals("Activity")) {
			for (ActivityOptStat s : ActivityOptStat.values())
				if (s.getDisplayValue().equals(report)) return ActivityStat.valueOf(s.name()).getActivityValue();
			for (ProcessOptStat s : ProcessOptStat.values())
				if (s.getDisplayValue().equals(report)) return ActivityStat.valueOf(s.name()).getActivityValue();
		} else if (type.equals("Connector")) {
			for (ConnectorOptStat s : ConnectorOptStat.values())
				if (s.getDisplayValue().equals(report)) return ConnectorStat.valueOf(s.name()).getConnectorValue();
		} else if (type.equals("Resource")) {
			for (ResourceOptStat s : ResourceOptStat.values())
				if (s.getDisplayValue().equals(report)) return ResourceStat.valueOf(s.name()).getDisplayValue();
		} else {
			for (EntityTypeOptStat s : EntityTypeOptStat.values())
				if (s.getDisplayValue().equals(report)) return EntityTypeStat.valueOf(s.name()).getDisplayValue();
		}
		// A report with no matching display value is used as the tag as it is.
		return report;
	}

	private static double number(Element e, String path, double otherwise) {
		String v = Attributes.value(e, path);
		// A missing or empty value gives the default; other text that is not a number throws
		// NumberFormatException, which optimize reports as an error.
		return v == null || v.isEmpty() ? otherwise : Double.parseDouble(v);
	}

	/** Fires to the listeners of key when the value of that property changed. */
	private void fire(String key, String property, Object value) {
		// The value is recorded before the listener check, so a listener added later compares
		// against the latest value.
		Object old = fired.put(key + "|" + property, value);
		List<PropertyChangeListener> list = listeners.get(key);
		// Objects.equals compares the boxed values, so firing 3.0 twice notifies only once.
		if (list == null || Objects.equals(old, value)) return;
		PropertyChangeEvent event = new PropertyChangeEvent(this, property, old, value);
		for (PropertyChangeListener l : list) l.propertyChange(event);
	}

	private void add(String key, PropertyChangeListener l) {
		listeners.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(l);
	}

	private void remove(String key, PropertyChangeListener l) {
		List<PropertyChangeListener> list = listeners.get(key);
		if (list != null) list.remove(l);
	}

	/** A decision variable's name without the "Model." prefix. */
	private static String plain(String name) {
		// "Model.Cost" gives "Cost", the key under which dvNow and dvBest hold the attribute named
		// Cost.
		return name.startsWith("Model.") ? name.substring(6) : name;
	}

	/**
	 * constraintName is the constraint's name:report, the key evaluate fires; expression
	 * constraints use their plain name with the lhs and rhs monitors.
	 */
	public void addConstraintMonitor(String constraintName, PropertyChangeListener l) {
		add("constraint:" + constraintName, l);
	}

	public void addDecisionVariableMonitor(String dvName, PropertyChangeListener l) {
		add("dv:" + plain(dvName), l);
	}

	public void addExpressionConstraintLHSMonitor(String constraintName, PropertyChangeListener l) {
		add("lhs:" + constraintName, l);
	}

	public void addExpressionConstraintRHSMonitor(String constraintName, PropertyChangeListener l) {
		add("rhs:" + constraintName, l);
	}

	public void addFeasibleMonitor(PropertyChangeListener l) {
		add("feasible", l);
	}

	public void addObjectiveValueMonitor(PropertyChangeListener l) {
		add("objective", l);
	}

	/** Hears "running" (Boolean) at the start and end and "iteration" (Integer) at each iteration. */
	public void addOptimizationMonitor(PropertyChangeListener l) {
		add("optimization", l);
	}

	public void removeConstraintMonitor(String constraintName, PropertyChangeListener l) {
		remove("constraint:" + constraintName, l);
	}

	public void removeDecisionVariableMonitor(String dvName, PropertyChangeListener l) {
		remove("dv:" + plain(dvName), l);
	}

	public void removeExpressionConstraintLHSMonitor(String constraintName, PropertyChangeListener l) {
		remove("lhs:" + constraintName, l);
	}

	public void removeExpressionConstraintRHSMonitor(String constraintName, PropertyChangeListener l) {
		remove("rhs:" + constraintName, l);
	}

	public void removeFeasibleMonitor(PropertyChangeListener l) {
		remove("feasible", l);
	}

	public void removeObjectiveValueMonitor(PropertyChangeListener l) {
		remove("objective", l);
	}

	public void removeOptimizationMonitor(PropertyChangeListener l) {
		remove("optimization", l);
	}

	/** Asks the running optimisation to stop; it ends the current simulation run. */
	public void stopOptimization() {
		// Only sets a flag: the polling loop in evaluate interrupts the run, and search then ends
		// with "Optimization stopped.".
		stop = true;
	}

	public int getBestIteration() {
		return bestIteration;
	}

	public double getBestObjectiveValue() {
		return objectiveBest;
	}

	/**
	 * Takes name:report, like addConstraintMonitor; -1 when that constraint has no value yet.
	 */
	public double getConstraintBestValue(String constraintName) {
		return conBest.getOrDefault(constraintName, -1.0);
	}

	public double getConstraintCurrentValue(String constraintName) {
		return conNow.getOrDefault(constraintName, -1.0);
	}

	public int getCurrentIteration() {
		return iteration;
	}

	public double getCurrentObjectiveValue() {
		return objectiveNow;
	}

	/**
	 * Accepts the name with or without the "Model." prefix.
	 */
	public double getDVBestValue(String dvName) {
		return dvBest.getOrDefault(plain(dvName), -1.0);
	}

	public double getDVCurrentValue(String dvName) {
		return dvNow.getOrDefault(plain(dvName), -1.0);
	}

	public double getExpConstraintBestLHS(String constraintName) {
		return lhsBest.getOrDefault(constraintName, -1.0);
	}

	public double getExpConstraintBestRHS(String constraintName) {
		return rhsBest.getOrDefault(constraintName, -1.0);
	}

	public double getExpConstraintCurrentLHS(String constraintName) {
		return lhsNow.getOrDefault(constraintName, -1.0);
	}

	public double getExpConstraintCurrentRHS(String constraintName) {
		return rhsNow.getOrDefault(constraintName, -1.0);
	}

	/** Why the last optimisation ended; null while it runs. */
	public String getTerminationReason() {
		return reason;
	}

	public boolean isBestFeasible() {
		return bestFeasible;
	}

	public boolean isCurrentFeasible() {
		return nowFeasible;
	}

	public boolean isOptimizationComplete() {
		return complete;
	}

	public boolean isOptimizationError() {
		return error;
	}

	public boolean isRunning() {
		return running;
	}
}
