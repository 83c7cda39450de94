package com.fentetra.sp.simulate;

import com.fentetra.intf.ActivityStat;
import com.fentetra.intf.ActivityValue;
import com.fentetra.intf.ConnectorStat;
import com.fentetra.intf.ConnectorValue;
import com.fentetra.intf.EntityTypeStat;
import com.fentetra.intf.EntityTypeValue;
import com.fentetra.intf.ProcessValue;
import com.fentetra.intf.ResourceValue;
import com.fentetra.sp.SIMPROCInterface;
import com.fentetra.sp.SPActivity;
import com.fentetra.sp.SPConnection;
import com.fentetra.sp.SPParser.Expression;
import com.fentetra.sp.SPProcess;
import com.fentetra.sp.dom.SPDOM;
import com.fentetra.sp.graph.SPGraph;
import com.fentetra.sp.model.SPModel;
import com.fentetra.sp.primitives.MonitorQueue;
import com.fentetra.sp.primitives.TimeConversion;
import com.fentetra.sp.random.RandomObj;
import com.fentetra.sp.report.StandardReport;
import com.fentetra.sp.sRnDist.SampleLibMgrObj;
import com.fentetra.sp.statistics.SimTime;
import com.fentetra.sp.statistics.StatMonitor;
import com.fentetra.sp.util.SPCalendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.function.Function;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * One run of a model: builds the run-time graph of the active alternatives from the model document, then, on its own
 * thread, runs every replication from the run start to the run end (or until a Dispose's maximum count, a stop or an
 * error) over an event list. The clock counts seconds from the start of the run and is not reset between
 * replications; the simulation time is measured from the start of the current replication.
 */
public class SimulationManager {
	private static final class Event {
		private final double time;
		private final long order;
		private final Runnable action;
		private final boolean carry;

		Event(double time, long order, Runnable action, boolean carry) {
			this.time = time;
			this.order = order;
			this.action = action;
			this.carry = carry;
		}
	}

	final SPModel model;
	final SimTime stats;
	final SampleLibMgrObj library;
	final RandomObj random;
	final Map<String, SimActivity.Pad> pads = new HashMap<>();
	final Map<String, SimEntityType> entityTypes = new LinkedHashMap<>();
	final Map<String, SimResource> resources = new LinkedHashMap<>();
	final Map<String, Attributes.Def> attributeDefs = new HashMap<>();
	Map<String, Attributes.Def> entityDefs;
	Map<String, Attributes.Def> typeDefs;
	Map<String, Attributes.Def> activityDefs;
	Attributes modelAttributes;
	private Map<String, Expression> modelExpressions;
	private final SPGraph graph = new SPGraph();
	private final List<SimActivity> nodes = new ArrayList<>();
	private final PriorityQueue<Event> events = new PriorityQueue<>(
			Comparator.comparingDouble((Event e) -> e.time).thenComparingLong(e -> e.order));
	private long order;
	private final int numberReps;
	private final boolean resetSystem;
	private final boolean warmupEveryRep;
	private final double warmup;
	private final double length;
	private final double baseUnit;
	private final SPCalendar start;
	private final String[] actualStart;
	private final String[] actualEnd;
	private volatile int replication;
	private volatile double repStart;
	private volatile boolean complete;
	private volatile boolean initializing;
	private volatile boolean error;
	private volatile boolean halted;
	private volatile boolean stopped;
	private boolean endRep;
	private boolean trial;
	/** True while a replication that starts from an empty system runs. */
	boolean fresh;

	public SimulationManager(SPModel model) {
		this.model = model;
		Element root = model.getDocumentElement(), run = model.getRunSettings();
		stats = new SimTime((Element) SPDOM.selectSingleNode(root, "globalStatisticsCollection"));
		library = (SampleLibMgrObj) model.getFromRegistry("SampleLibMgrObj");
		random = (RandomObj) model.getFromRegistry("RandomObj");
		numberReps = Integer.parseInt(Attributes.value(run, "rightSide/numberOfReplications"));
		resetSystem = Boolean.parseBoolean(Attributes.value(run, "leftSide/resetSystem"));
		warmupEveryRep = Boolean.parseBoolean(Attributes.value(run, "leftSide/warmup"));
		warmup = Double.parseDouble(Attributes.value(run, "rightSide/warmupLength"))
				* TimeConversion.secondsPer(Attributes.value(run, "rightSide/timeUnit[@type='warmup']"));
		baseUnit = TimeConversion.secondsPer(Attributes.value(run, "rightSide/timeUnit[@type='simulation']"));
		start = new SPCalendar((Element) SPDOM.selectSingleNode(run, "simulationPeriod/startEnd/dateTime[1]"));
		length = secondsFromStart((Element) SPDOM.selectSingleNode(run, "simulationPeriod/startEnd/dateTime[2]"));
		actualStart = new String[numberReps];
		actualEnd = new String[numberReps];
	}

	/**
	 * Registers the run ("simMgr", "SimTime", "simModel"), builds the graph and starts the replications on a new
	 * thread. False, with the error reported, when the model cannot be simulated.
	 */
	public boolean start() {
		model.putInRegistry("simMgr", this);
		model.putInRegistry("SimTime", stats);
		model.putInRegistry("simModel", graph);
		graph.simRegistry.put("StandardReport", new StandardReport(model));
		random.reset();
		initializing = true;
		try {
			build();
		} catch (RuntimeException e) {
			fail(message(e));
		}
		initializing = false;
		if (error) {
			complete = true;
			return false;
		}
		Thread thread = new Thread(this::simulate, "SIMPROC " + model.getModelName());
		thread.setDaemon(true);
		thread.start();
		return true;
	}

	// ---- building

	private void build() {
		Element root = model.getDocumentElement();
		entityDefs = defs(root, "globalEntityAttributes");
		typeDefs = defs(root, "globalEntityTypeAttributes");
		activityDefs = defs(root, "globalProcessAttributes");
		modelAttributes = new Attributes(defs(root, "globalModelAttributes"));
		NodeList list = SPDOM.selectNodeList(root, "globalModelAttributes/attribute");
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			Attributes.Def d = attributeDefs.get(e.getAttribute("id"));
			if (!d.isNumeric()) continue;
			d.monitor = new StatMonitor(stats, d.name, "UDV", "true".equals(Attributes.value(e, "statTypes/observation"))
					? StatMonitor.OBSERVATION : StatMonitor.LEVEL, null);
			if ("true".equals(Attributes.value(e, "reports/report"))) stats.getAttributeStatList().put(d.name, d.monitor);
		}
		modelExpressions = expressions(root, "expressionList", "Model");
		NodeList types = SPDOM.selectNodeList(model.getEntityListManager().getListElement(), "entityType");
		for (int i = 0; i < types.getLength(); i++) {
			SimEntityType t = new SimEntityType(this, (Element) types.item(i));
			entityTypes.put(t.id, t);
		}
		Map<String, Attributes.Def> resourceDefs = defs(root, "globalResourceAttributes");
		NodeList resourceList = SPDOM.selectNodeList(model.getResourceListManager().getListElement(), "resource");
		for (int i = 0; i < resourceList.getLength(); i++) {
			SimResource r = new SimResource(this, (Element) resourceList.item(i), resourceDefs);
			resources.put(r.id, r);
		}
		List<Object[]> connections = new ArrayList<>();
		buildProcess((Element) SPDOM.selectSingleNode(root, "process"), null, null, connections);
		for (Object[] c : connections) {
			Element e = (Element) c[0];
			SimActivity.Pad from = pads.get(padRef(e, 1)), to = pads.get(padRef(e, 2));
			if (from == null || to == null) throw new IllegalStateException("Connection " + e.getAttribute("name") + " has a missing pad.");
			SimConnection connection = new SimConnection(this, e, c[1] + e.getAttribute("name"), from, to);
			from.out.add(connection);
			graph.mapIdConnection.put(e.getAttribute("id"), connection);
		}
		NodeList monitored = SPDOM.selectNodeList(root, "monitoredValues/monitoredValue");
		for (int i = 0; i < monitored.getLength(); i++) {
			Element mv = (Element) monitored.item(i);
			String report = mv.getAttribute("report");
			StatMonitor m = monitor(mv.getAttribute("type"), mv.getAttribute("idref"), report);
			if (m != null) m.setListenerKey(model, mv.getAttribute("externalId") + report, report);
		}
	}

	private static String padRef(Element connection, int n) {
		return ((Element) SPDOM.selectSingleNode(connection, "pad[" + n + "]")).getAttribute("idref");
	}

	/** Adds the process, and what its active alternative holds, to the graph; prefix: the full-name prefix of its children. */
	private void buildProcess(Element process, SimProcess parent, String prefix, List<Object[]> connections) {
		SimProcess node = new SimProcess(this, process, prefix == null ? process.getAttribute("name") : prefix + process.getAttribute("name"));
		add(node, parent);
		String inner = prefix == null ? "" : node.getFullName() + ".";
		Element alternative = SPProcess.getAlternative(process);
		NodeList children = SPDOM.selectNodeList(alternative, "process");
		for (int i = 0; i < children.getLength(); i++) {
			Element child = (Element) children.item(i);
			if (child.getAttribute("atomic").equals("true")) add(SimActivity.create(this, child, inner + child.getAttribute("name")), node);
			else buildProcess(child, node, inner, connections);
		}
		NodeList list = SPDOM.selectNodeList(alternative, "connection");
		for (int i = 0; i < list.getLength(); i++) connections.add(new Object[] {list.item(i), inner});
		mapUnsimulated(process, "alternatives/alternative[not(@active='true')]", inner);
	}

	/** Maps the processes and connections of a process's alternatives (path), which are not simulated, by id to their full names. */
	private void mapUnsimulated(Element process, String alternatives, String inner) {
		NodeList children = SPDOM.selectNodeList(process, alternatives + "/process");
		for (int i = 0; i < children.getLength(); i++) {
			Element child = (Element) children.item(i);
			SPActivity node = new SPActivity(child, inner + child.getAttribute("name"));
			graph.mapProcessActivity.put(child.getAttribute("id"), node);
			mapUnsimulated(child, "alternatives/alternative", node.getFullName() + ".");
		}
		NodeList list = SPDOM.selectNodeList(process, alternatives + "/connection");
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			graph.mapIdConnection.put(e.getAttribute("id"), new SPConnection(e, inner + e.getAttribute("name")));
		}
	}

	private void add(SimActivity node, SimProcess parent) {
		node.parent = parent;
		nodes.add(node);
		graph.mapProcessActivity.put(node.getElement().getAttribute("id"), node);
	}

	/** The monitor behind a monitored value (type and report as ImplUtilities.addMonitoredValue writes them), or null. */
	private StatMonitor monitor(String type, String id, String report) {
		switch (type) {
			case "Activity":
			case "Process": {
				SPActivity a = graph.mapProcessActivity.get(id);
				SimActivity node = a instanceof SimActivity ? (SimActivity) a : null;
				String stat = type.equals("Activity") ? constant(ActivityValue.values(), ActivityValue::getDisplayValue, report)
						: constant(ProcessValue.values(), ProcessValue::getDisplayValue, report);
				return node == null || stat == null ? null : node.stats.get(ActivityStat.valueOf(stat));
			}
			case "Connector": {
				SPConnection sc = graph.mapIdConnection.get(id);
				SimConnection c = sc instanceof SimConnection ? (SimConnection) sc : null;
				String stat = constant(ConnectorValue.values(), ConnectorValue::getDisplayValue, report);
				return c == null || stat == null ? null : c.stats.get(ConnectorStat.valueOf(stat));
			}
			case "Entity": {
				SimEntityType t = entityTypes.get(id);
				String stat = constant(EntityTypeValue.values(), EntityTypeValue::getDisplayValue, report);
				return t == null || stat == null ? null : t.stats.get(EntityTypeStat.valueOf(stat));
			}
			case "Resource": {
				SimResource r = resources.get(id);
				String value = constant(ResourceValue.values(), ResourceValue::getDisplayValue, report);
				return r == null || value == null ? null : r.monitor(value);
			}
			case "Model Attribute": {
				Attributes.Def d = attributeDefs.get(id);
				return d == null ? null : d.monitor;
			}
			default:
				return null;
		}
	}

	private static <E extends Enum<E>> String constant(E[] values, Function<E, String> display, String report) {
		for (E v : values)
			if (display.apply(v).equals(report)) return v.name();
		return null;
	}

	/** The attribute definitions of a list element (path from owner), registered by id. */
	Map<String, Attributes.Def> defs(Element owner, String path) {
		Map<String, Attributes.Def> map = new LinkedHashMap<>();
		NodeList list = SPDOM.selectNodeList(owner, path + "/attribute");
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			Attributes.Def d = new Attributes.Def(e);
			map.put(d.name, d);
			attributeDefs.put(e.getAttribute("id"), d);
		}
		return map;
	}

	/** The expressions in use in the list at path, by name, parsed; label names the owner in errors. */
	Map<String, Expression> expressions(Element owner, String path, String label) {
		Map<String, Expression> map = new HashMap<>();
		NodeList list = SPDOM.selectNodeList(owner, path + "/expression[@inUse='true']");
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			String code = Attributes.value(e, "lineText");
			Expression x = new Expression(code == null ? e.getAttribute("value") : code, false);
			if (!x.parsed) throw new IllegalStateException(label + " " + e.getAttribute("name") + " expression: " + x.getParseError());
			map.put(e.getAttribute("name"), x);
		}
		return map;
	}

	/** The list when it is collected (global switch) and the element's own flag at path is on, else null. */
	MonitorQueue collect(MonitorQueue list, Element element, String path) {
		return list != null && "true".equals(Attributes.value(element, path)) ? list : null;
	}

	/** The start and end, in seconds from the run start, of the owner's startEnd; the whole run when it has no dates. */
	double[] window(Element owner) {
		NodeList dates = SPDOM.selectNodeList(owner, "startEnd/dateTime");
		if (dates.getLength() < 2) return new double[] {0, Double.POSITIVE_INFINITY};
		return new double[] {secondsFromStart((Element) dates.item(0)), secondsFromStart((Element) dates.item(1))};
	}

	private double secondsFromStart(Element dateTime) {
		return (new SPCalendar(dateTime).getTimeInMillis() - start.getTimeInMillis()) / 1000.0;
	}

	// ---- running

	private void simulate() {
		try {
			run(modelExpressions, "Start Run", "Model", null, null, null);
			for (int rep = 1; rep <= numberReps && !stopped; rep++) replicate(rep);
			if (!stopped) run(modelExpressions, "End Run", "Model", null, null, null);
		} catch (RuntimeException e) {
			fail(message(e));
		} catch (StackOverflowError e) {
			fail("At " + dateAndTime() + " the run went too deep: an entity goes round a loop that takes no time, or an expression or function calls itself.");
		} finally {
			complete = true;
		}
	}

	private void replicate(int rep) {
		fresh = rep == 1 || resetSystem;
		if (fresh) events.clear();
		else events.removeIf(e -> !e.carry);
		replication = rep;
		repStart = now();
		actualStart[rep - 1] = dateAndTime();
		stats.startReplication(fresh);
		if (fresh && rep > 1) {
			modelAttributes.init(false);
			for (SimEntityType t : entityTypes.values()) t.attributes.init(false);
			for (SimActivity n : nodes) n.attributes.init(false);
		}
		for (Attributes.Def d : modelAttributes.defs.values())
			if (d.monitor != null && d.monitor.isTimeWeighted()) d.monitor.set((Double) modelAttributes.get(d.name));
		endRep = false;
		trial = warmup <= 0 || (rep > 1 && !warmupEveryRep);
		try {
			for (SimResource r : resources.values()) r.start(fresh);
			hooks("Start Simulation");
			if (trial) hooks("Start Trial");
			else schedule(repStart + warmup, () -> {
				stats.resetStatistics();
				trial = true;
				hooks("Start Trial");
			}, false);
			double end = repStart + length;
			while (!endRep && !stopped) {
				Event e = events.peek();
				if (e == null || e.time > end) {
					stats.setNow(end);
					break;
				}
				events.poll();
				stats.setNow(e.time);
				e.action.run();
			}
			if (!stopped) {
				if (trial) hooks("End Trial");
				hooks("End Simulation");
			}
		} finally {
			stats.endReplication();
			actualEnd[rep - 1] = dateAndTime();
		}
	}

	/** Runs the expressions of that name of the model (first at a start, last at an end), every node and entity type. */
	private void hooks(String name) {
		boolean starting = name.startsWith("Start");
		if (starting) run(modelExpressions, name, "Model", null, null, null);
		for (SimActivity n : nodes) n.hook(name);
		for (SimResource r : resources.values()) r.hook(name);
		for (SimEntityType t : entityTypes.values()) run(t.typeExpressions, name, t.name, null, null, t);
		if (!starting) run(modelExpressions, name, "Model", null, null, null);
	}

	/** Runs the expression of that name, if the owner has one; a failure names the owner and the expression. */
	void run(Map<String, Expression> expressions, String name, String owner, SimActivity activity, Entity e, SimEntityType type) {
		if (expressions.containsKey(name)) run(expressions, name, owner, new RunContext(this, activity, e, type));
	}

	void run(Map<String, Expression> expressions, String name, String owner, RunContext context) {
		Expression x = expressions.get(name);
		if (x == null) return;
		try {
			x.evaluate(context);
		} catch (RuntimeException ex) {
			throw new IllegalStateException(owner + " " + name + " expression: " + message(ex), ex);
		}
	}

	/** A sample of the box; a failure names the activity. */
	double sample(String box, RunContext context) {
		try {
			return library.sample(box, context);
		} catch (RuntimeException ex) {
			throw new IllegalStateException((context.activity == null ? "Model" : context.activity.getFullName()) + ": " + message(ex), ex);
		}
	}

	private static String message(RuntimeException e) {
		return e.getMessage() == null ? e.toString() : e.getMessage();
	}

	/** The distribution of the element at path, or null when it is absent or None. */
	String box(Element owner, String path) {
		Element e = (Element) SPDOM.selectSingleNode(owner, path);
		return e == null || library.isNone(e.getAttribute("distribution")) ? null : e.getAttribute("distribution");
	}

	/** The clock: seconds from the start of the run. */
	double now() {
		return stats.getNow();
	}

	/** Schedules the action at that clock time; carry: it survives into the next replication when the system is not reset. */
	void schedule(double time, Runnable action, boolean carry) {
		events.add(new Event(time, order++, action, carry));
	}

	/** Runs the action after the delay in seconds (at once when there is none). */
	void after(double delay, Runnable action) {
		if (delay <= 0) action.run();
		else schedule(now() + delay, action, true);
	}

	/** A new entity of the type, in the processes around the activity (Initialize Entity expressions of the type, then of the entity). */
	Entity create(SimEntityType type, SimActivity at) {
		Entity e = new Entity(type, now());
		type.stats.add(EntityTypeStat.NUMBER_CREATED, 1, null);
		type.stats.add(EntityTypeStat.NUMBER_IN_SYSTEM, 1, null);
		for (SimProcess p = at.parent; p != null; p = p.parent) p.enter(e);
		run(type.typeExpressions, "Initialize Entity", type.name, at, e, type);
		run(type.entityExpressions, "Initialize Entity", type.name, at, e, type);
		return e;
	}

	/** Destroys the entity and those batched in it (Dispose of Entity expressions): it leaves the processes it is in; its times are observed. */
	void dispose(Entity e, SimActivity at) {
		SimEntityType t = e.type;
		for (SimProcess p = at.parent; p != null; p = p.parent) if (e.since.containsKey(p)) p.leave(e, false);
		if (e.members != null) for (Entity m : e.members) dispose(m, at);
		run(t.typeExpressions, "Dispose of Entity", t.name, at, e, t);
		run(t.entityExpressions, "Dispose of Entity", t.name, at, e, t);
		for (SimResource.Hold h : new ArrayList<>(e.holds)) h.resource.free(h, at, true);
		t.stats.add(EntityTypeStat.NUMBER_DISPOSED, 1, null);
		t.stats.add(EntityTypeStat.NUMBER_IN_SYSTEM, -1, null);
		t.stats.observe(EntityTypeStat.CYCLE_TIME, stats.toOutput(now() - e.created), null);
		t.stats.observe(EntityTypeStat.PROCESSING_TIME, stats.toOutput(e.processTime), null);
		t.stats.observe(EntityTypeStat.TRAVEL_TIME, stats.toOutput(e.travelTime), null);
		t.stats.observe(EntityTypeStat.WAIT_TIME, stats.toOutput(e.waitTime), null);
		t.stats.observe(EntityTypeStat.ON_HOLD_TIME, stats.toOutput(e.holdTime), null);
	}

	/** Ends the current replication after the current event. */
	void endReplication() {
		endRep = true;
	}

	/** A clock time in the base unit from the start of the replication. */
	double toBase(double time) {
		return (time - repStart) / baseUnit;
	}

	private void fail(String text) {
		error = true;
		stopped = true;
		halted = true;
		SIMPROCInterface.fireError(model.getModelName(), text);
	}

	private String dateAndTime() {
		return ((SPCalendar) getCalendar()).getDateAndTime();
	}

	// ---- the contract of SIMPROCEngineImpl

	/** "MM/dd/yyyy HH:mm:ss" of the simulation calendar when the replication started; index errors for an invalid one. */
	public String getActualStart(int replication) {
		return actualStart[replication - 1];
	}

	public String getActualEnd(int replication) {
		return actualEnd[replication - 1];
	}

	/** The run start plus the simulation time. */
	public Calendar getCalendar() {
		return calendar(now());
	}

	/** The simulation calendar at a clock time. */
	Calendar calendar(double time) {
		Calendar c = (Calendar) start.clone();
		c.setTimeInMillis(start.getTimeInMillis() + Math.round((time - repStart) * 1000));
		return c;
	}

	/** The clock time of a simulation calendar date. */
	double clock(Calendar c) {
		return repStart + (c.getTimeInMillis() - start.getTimeInMillis()) / 1000.0;
	}

	public boolean getError() {
		return error;
	}

	/** Flags an error; the run stops (used to abort a run that is still initialising). */
	public void setError(boolean error) {
		this.error = error;
		if (error) stopped = true;
	}

	public SPGraph getModel() {
		return graph;
	}

	public int getNumberReps() {
		return numberReps;
	}

	/** The current replication; after the run, the number of replications run. */
	public int getReplication() {
		return replication;
	}

	/** The simulation time in the base unit (runSettings simulation time unit). */
	public double getSimTime() {
		return toBase(now());
	}

	public double getSimTime(String timeUnit) {
		return (now() - repStart) / TimeConversion.secondsPer(timeUnit);
	}

	public boolean haltedEarly() {
		return halted;
	}

	/** Stops the run after the current event; it ends halted early. */
	public void interruptSimulation() {
		halted = true;
		stopped = true;
	}

	public boolean isComplete() {
		return complete;
	}

	public boolean isInitializing() {
		return initializing;
	}

	public boolean isSimulating() {
		return !complete;
	}
}
