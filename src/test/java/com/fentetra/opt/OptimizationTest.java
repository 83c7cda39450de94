/*
 * Drives optimisation runs end to end on a small simulation model. newModel builds the model, and
 * delay adds one delay to whichever Station alternative is current. settings supplies the shared
 * objective, decision variable and replications, and run starts an engine and polls until it
 * reports completion. Each test adds constraints or limits to those settings, then checks monitor
 * events, current and best results and the termination reason. Because settings makes "Fast"
 * active for the runs, Station's cycle time equals X hours, so every expected value follows from
 * the X values tried.
 */
package com.fentetra.opt;

import static org.junit.jupiter.api.Assertions.*;

import com.fentetra.intf.*;
import com.fentetra.intf.Process;
import com.fentetra.intf.opt.*;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;

/**
 * Optimisation through the public API. The model: Gen (every hour) -> Station -> Out, 12 hours. Station's
 * alternative "Alternative 1" (active) delays Evl(Model.X * 2) hours, its alternative "Fast" Evl(Model.X) hours.
 */
class OptimizationTest {
	/**
	 * Name under which the constraint on Station's cycle time is reported; it keys both the
	 * constraint monitor and the current and best constraint getters.
	 */
	private static final String CYCLE = "Station:Entity Cycle Time";
	private SIMPROCModel model;
	private Process station;
	/**
	 * The model parameter X, integer 5 in the model, that every optimisation here varies.
	 */
	private Attribute x;
	/**
	 * Kept so a test can give the Station-to-Out connector a travel time and constrain its cycle
	 * time.
	 */
	private Connector toOut;

	/**
	 * Fills model, station, x and toOut, so it must run before settings, which reads them.
	 */
	private void newModel(String name) {
		model = SIMPROCFactory.newModel(name);
		Process top = model.getTopProcess();
		EntityType part = model.createEntityType("Part", null, 1, false, true);
		x = model.createAttribute("X", null, Attribute.AttributeType.MODEL, Attribute.AttributeMode.INTEGER, "5");
		x.setModelParameter(true);
		Generate gen = (Generate) model.createActivity("Gen", null, Activity.ActivityType.GENERATE, top, true, true);
		GenerateSchedule s = gen.createGenerateSchedule("S", GenerateSchedule.ScheduleType.PERIODIC, null);
		s.setEntityAndQuantity(part, "1");
		s.setInterval("1", TimeUnit.HOURS);
		station = model.createProcess("Station", null, top, 1, 1, true, true);
		// The order matters: Slow is created before addAlternative and Quick after it, so
		// Alternative 1 delays X * 2 hours and Fast delays X hours.
		delay("Slow", "Evl(Model.X * 2)");
		station.addAlternative("Fast");
		delay("Quick", "Evl(Model.X)");
		// Alternative 1 is the model's own choice; findsTheBestFeasibleValue checks it is active
		// again after a run that used Fast.
		station.setActiveAlternative("Alternative 1");
		Activity out = model.createActivity("Out", null, Activity.ActivityType.DISPOSE, top, true, true);
		model.connectActivities(gen.getPad(Pad.PadType.OUTPUT), station.getPad(Pad.PadType.INPUT), null);
		toOut = model.connectActivities(station.getPad(Pad.PadType.OUTPUT), out.getPad(Pad.PadType.INPUT), null);
		model.setRunDatesAndTimes("03/01/2024", "0:0:0", "03/01/2024", "12:0:0");
		// Statistics come out in hours, so a cycle time of X hours reads as the number X.
		model.setOutputTimeUnit(TimeUnit.HOURS);
	}

	private void delay(String name, String duration) {
		// Wired from Station's input pad to its output pad, so parts pass through this delay
		// inside Station.
		Delay d = (Delay) model.createActivity(name, null, Activity.ActivityType.DELAY, station, true, true);
		d.setDuration(duration, TimeUnit.HOURS);
		model.connectActivities(station.getPad(Pad.PadType.INPUT), d.getPad(Pad.PadType.INPUT), null);
		model.connectActivities(d.getPad(Pad.PadType.OUTPUT), station.getPad(Pad.PadType.OUTPUT), null);
	}

	/** Maximise or minimise the average cycle time of Station, X in [1, upper] from 5, 2 replications an iteration. */
	private SIMPROCOptSettings settings(String name, boolean maximize, int upper) {
		SIMPROCOptSettings s = SIMPROCFactory.newOptimization(model, name);
		s.setMaximize(maximize);
		s.setObjectiveValue(station, ProcessOptStat.CYCLE_TIME, OptStatisticType.AVERAGE);
		s.createDecisionVariable(x, 1, upper, 5, 1);
		s.setRepsPerIteration(2);
		// Fast applies to the optimisation runs only, making each iteration's cycle time X rather
		// than 2X.
		s.setActiveAlternative(station, "Fast");
		return s;
	}

	/** Starts the optimisation (its first event waits until startOptimization has returned) and waits for its end. */
	private static void run(SIMPROCOptEngine opt) throws InterruptedException {
		CountDownLatch started = new CountDownLatch(1);
		// Blocks the first optimisation event for up to 5 seconds, until countDown below releases
		// it.
		PropertyChangeListener hold = e -> {
			try {
				started.await(5, java.util.concurrent.TimeUnit.SECONDS);
			} catch (InterruptedException ignored) {
			}
		};
		opt.addOptimizationMonitor(hold);
		assertTrue(opt.startOptimization(), opt.getTerminationReason());
		started.countDown();
		// Removed once the start has returned, so later events are not held.
		opt.removeOptimizationMonitor(hold);
		// Polls every 10 ms, at most 3000 times (about 30 seconds), before asserting completion.
		for (int i = 0; i < 3000 && !opt.isOptimizationComplete(); i++) Thread.sleep(10);
		assertTrue(opt.isOptimizationComplete());
	}

	@Test
	void findsTheBestFeasibleValue() throws Exception {
		newModel("Job");
		SIMPROCOptSettings s = settings("Best", true, 10);
		// Maximum cycle time must lie in [0, 7]: X = 5, 6 and 7 are feasible and 8 is not, so
		// although the objective keeps rising, the best is iteration 3 with X = 7.
		s.createConstraint(station, ProcessOptStat.CYCLE_TIME, OptStatisticType.MAXIMUM, 0, 7);
		s.setMaxIterations(6);
		SIMPROCOptEngine opt = SIMPROCFactory.newOptEngine(s);
		List<Object> objective = new ArrayList<>(), dv = new ArrayList<>(), feasible = new ArrayList<>(), constraint = new ArrayList<>(),
				current = new ArrayList<>();
		opt.addObjectiveValueMonitor(e -> {
			objective.add(e.getNewValue());
			// Snapshot taken inside the objective event, showing the current getters already hold
			// that iteration's values when it fires.
			current.add(List.of(opt.getCurrentIteration(), opt.getCurrentObjectiveValue(), opt.getCurrentDecisionVariableValue(x),
					opt.getCurrentConstraintValue(CYCLE), opt.isCurrentIterationFeasible()));
		});
		opt.addDecisionVariableMonitor(x, e -> dv.add(e.getNewValue()));
		opt.addFeasibleMonitor(e -> feasible.add(e.getNewValue()));
		opt.addConstraintMonitor(CYCLE, e -> constraint.add(e.getNewValue()));
		run(opt);
		assertFalse(opt.isOptimizationError());
		assertEquals("Maximum iterations reached.", opt.getTerminationReason());
		// With Fast, cycle time equals X, so the first four iterations give objective, X and
		// constraint value 5, 6, 7, 8.
		assertEquals(List.of(5.0, 6.0, 7.0, 8.0), objective.subList(0, 4));
		assertEquals(List.of(5.0, 6.0, 7.0, 8.0), dv.subList(0, 4));
		// Average (objective) and maximum (constraint) agree in every event, because each part
		// spends exactly X hours in Station.
		assertEquals(objective, constraint);
		// The second feasibility event is already false although X = 6 and 7 are feasible, so this
		// monitor fires on changes of feasibility, not once per iteration.
		assertEquals(List.of(true, false), feasible.subList(0, 2));
		assertEquals(List.of(1, 5.0, 5.0, 5.0, true), current.get(0));
		assertEquals(List.of(4, 8.0, 8.0, 8.0, false), current.get(3));
		assertEquals(3, opt.getBestIteration());
		assertEquals(7, opt.getBestObjectiveValue());
		assertEquals(7, opt.getBestDecisionVariableValue(x));
		assertEquals(7, opt.getBestConstraintValue(CYCLE));
		assertTrue(opt.isBestIterationFeasible());
		// After the run there is no current iteration, and the model again has 1 replication and
		// Alternative 1 active, although iterations used 2 replications and Fast.
		assertEquals(-1, opt.getCurrentIteration());
		assertEquals(1, model.getReplications());
		assertEquals("Alternative 1", station.getActiveAlternative());
	}

	@Test
	void feasibilityNeedsEveryConstraintAndExpression() throws Exception {
		newModel("Feasible");
		SIMPROCOptSettings s = settings("Both", true, 10);
		assertTrue(s.isExpressionConstraintValid("Model.X * 2 <= (4 + 8)"));
		// Each is refused: an unknown attribute, an assignment, no comparison, <>, an Entity
		// attribute and a chained comparison.
		for (String bad : new String[] {"Model.Y <= 1", "Model.X := 3", "Model.X", "Model.X <> 3", "Entity.Size < 2", "Model.X <= 1 <= 2"})
			assertFalse(s.isExpressionConstraintValid(bad), bad);
		assertThrows(IllegalArgumentException.class, () -> s.createExpressionConstraint("Bad", "Model.X"));
		s.createConstraint(station, ProcessOptStat.CYCLE_TIME, OptStatisticType.MAXIMUM, 0, 7);
		// Double holds only for X <= 6 and the cycle constraint only for X <= 7; feasibility needs
		// both, so the best X is 6, with 2 * 6 = 12 on both sides.
		s.createExpressionConstraint("Double", "Model.X * 2 <= 12");
		s.setMaxIterations(5);
		SIMPROCOptEngine opt = SIMPROCFactory.newOptEngine(s);
		List<Object> lhs = new ArrayList<>();
		opt.addExpressionConstraintLHSMonitor("Double", e -> lhs.add(e.getNewValue()));
		run(opt);
		assertEquals(6, opt.getBestDecisionVariableValue(x));
		assertEquals(12, opt.getBestExpressionConstraintLHS("Double"));
		assertEquals(12, opt.getBestExpressionConstraintRHS("Double"));
		// Left-hand side 2X for X = 5, 6, 7.
		assertEquals(List.of(10.0, 12.0, 14.0), lhs.subList(0, 3));

		// Minimising with cycle time at least 4: X below 4 breaks the constraint and larger X
		// gives more, so the best objective is 4.
		SIMPROCOptSettings low = settings("Low", false, 10);
		low.createConstraint(station, ProcessOptStat.CYCLE_TIME, OptStatisticType.MINIMUM, 4, 100);
		low.setMaxIterations(5);
		SIMPROCOptEngine lowOpt = SIMPROCFactory.newOptEngine(low);
		run(lowOpt);
		assertEquals(4, lowOpt.getBestObjectiveValue());
	}

	@Test
	void stopReasons() throws Exception {
		newModel("Stops");
		SIMPROCOptSettings none = SIMPROCFactory.newOptimization(model, "None");
		none.createDecisionVariable(x, 1, 10, 5, 1);
		none.setMaxIterations(3);
		SIMPROCOptEngine noneOpt = SIMPROCFactory.newOptEngine(none);
		// Without setObjectiveValue the engine refuses to start and sets the reason at once.
		assertFalse(noneOpt.startOptimization());
		assertEquals("No objective value defined.", noneOpt.getTerminationReason());

		// With the upper bound 6 the search runs out of points well before 100 iterations, and X =
		// 6, the largest allowed, gives the largest cycle time.
		SIMPROCOptSettings small = settings("Small", true, 6);
		small.setMaxIterations(100);
		SIMPROCOptEngine smallOpt = SIMPROCFactory.newOptEngine(small);
		run(smallOpt);
		assertEquals("No untried point left.", smallOpt.getTerminationReason());
		assertEquals(6, smallOpt.getBestDecisionVariableValue(x));

		SIMPROCOptSettings auto = settings("Auto", true, 20);
		auto.createConstraint(station, ProcessOptStat.CYCLE_TIME, OptStatisticType.MAXIMUM, 0, 7);
		// No iteration limit is set here, so auto stop ends the run; its last two optimisation
		// events are iteration 13 and then running false.
		auto.setAutoStopPrecision(0.5);
		SIMPROCOptEngine autoOpt = SIMPROCFactory.newOptEngine(auto);
		List<Object> iterations = new ArrayList<>();
		autoOpt.addOptimizationMonitor(e -> iterations.add(e.getPropertyName() + e.getNewValue()));
		run(autoOpt);
		assertTrue(autoOpt.getTerminationReason().startsWith("Auto stop"), autoOpt.getTerminationReason());
		assertEquals(List.of("iteration13", "runningfalse"), iterations.subList(iterations.size() - 2, iterations.size()));

		SIMPROCOptSettings longer = settings("Longer", true, 1000);
		longer.setMaxIterations(1000);
		SIMPROCOptEngine longOpt = SIMPROCFactory.newOptEngine(longer);
		assertTrue(longOpt.startOptimization());
		// Waits up to 5 seconds for the third iteration, then stops the run early.
		for (int i = 0; i < 500 && longOpt.getCurrentIteration() < 3; i++) Thread.sleep(10);
		assertTrue(longOpt.stopOptimization());
		assertEquals("Optimization stopped.", longOpt.getTerminationReason());
		assertTrue(longOpt.getBestIteration() < 1000);

		// No activity requests Clerk, and using its absorption cost as the objective ends in an
		// optimisation error, reported once to the error listener and in the termination reason.
		Resource clerk = model.createResource("Clerk", null, "1", false, false, true, true);
		SIMPROCOptSettings resource = settings("Resource", true, 10);
		resource.setObjectiveValue(clerk, ResourceOptStat.ABSORPTION_COST, OptStatisticType.AVERAGE);
		resource.setMaxIterations(3);
		SIMPROCOptEngine resourceOpt = SIMPROCFactory.newOptEngine(resource);
		List<Object> errors = new ArrayList<>();
		resourceOpt.addErrorListener(e -> errors.add(e.getNewValue()));
		run(resourceOpt);
		assertTrue(resourceOpt.isOptimizationError());
		assertEquals("Error: No statistics for Clerk: Absorption Cost.", resourceOpt.getTerminationReason());
		assertEquals(1, errors.size());
	}

	@Test
	void resourceCostsAndLevels() throws Exception {
		// Own model: Gen to Cut to Out, where Cut holds one Machine unit for X hours and X starts
		// at 3.
		model = SIMPROCFactory.newModel("Costs");
		x = model.createAttribute("X", null, Attribute.AttributeType.MODEL, Attribute.AttributeMode.INTEGER, "3");
		x.setModelParameter(true);
		Generate gen = (Generate) model.createActivity("Gen", null, Activity.ActivityType.GENERATE, model.getTopProcess(), true, true);
		GenerateSchedule g = gen.createGenerateSchedule("S", GenerateSchedule.ScheduleType.PERIODIC, null);
		g.setEntityAndQuantity(model.createEntityType("Part", null, 1, false, true), "1");
		g.setInterval("1", TimeUnit.HOURS);
		Delay cut = (Delay) model.createActivity("Cut", null, Activity.ActivityType.DELAY, model.getTopProcess(), true, true);
		cut.setDuration("Evl(Model.X)", TimeUnit.HOURS);
		Resource machine = model.createResource("Machine", null, "10", false, false, true, true);
		machine.setPerTimeUnitCost("10", TimeUnit.HOURS);
		// Collection is off on Machine, yet the optimisation still gets cost and units-busy
		// values, and both flags are still off afterwards.
		machine.setCollectResStats(false);
		machine.setCollectCostStatistics(false);
		cut.addResourceRequest(machine, "1");
		Activity out = model.createActivity("Out", null, Activity.ActivityType.DISPOSE, model.getTopProcess(), true, true);
		model.connectActivities(gen.getPad(Pad.PadType.OUTPUT), cut.getPad(Pad.PadType.INPUT), null);
		model.connectActivities(cut.getPad(Pad.PadType.OUTPUT), out.getPad(Pad.PadType.INPUT), null);
		model.setRunDatesAndTimes("03/01/2024", "0:0:0", "03/01/2024", "12:0:0");
		model.setCostPeriodType(CostPeriodType.MONTHLY);
		// X hours busy a part, a part an hour from 1:00, 10 an hour: X = 1 costs 110 but keeps 11/12 units busy
		SIMPROCOptSettings s = SIMPROCFactory.newOptimization(model, "Cheap");
		s.setMaximize(false);
		s.setObjectiveValue(machine, ResourceOptStat.ABSORPTION_COST, OptStatisticType.AVERAGE);
		// Units busy must average at least 1, so X = 1 (11/12) fails; X = 2 keeps 21 busy hours at
		// 10 an hour, 210, and 21/12 units busy, the cheapest feasible point.
		s.createConstraint(machine, ResourceOptStat.UNITS_BUSY, OptStatisticType.AVERAGE, 1, 100);
		// A null resource means all resources together, reported as All Resources:Capacity Cost;
		// the bound of 1e9 never binds, and at the best point the value equals Machine's 210.
		s.createConstraint(null, ResourceOptStat.CAPACITY_COST, OptStatisticType.MAXIMUM, 0, 1e9);
		s.createDecisionVariable(x, 1, 4, 3, 1);
		s.setMaxIterations(4);
		SIMPROCOptEngine opt = SIMPROCFactory.newOptEngine(s);
		run(opt);
		assertFalse(opt.isOptimizationError(), opt.getTerminationReason());
		assertEquals(2, opt.getBestDecisionVariableValue(x));
		assertEquals(210, opt.getBestObjectiveValue(), 1e-6);
		assertEquals(210, opt.getBestConstraintValue("All Resources:Capacity Cost"), 1e-6);
		assertEquals(21 / 12.0, opt.getBestConstraintValue("Machine:Units Busy"), 1e-6);
		assertFalse(machine.isCollectResStats() || machine.isCollectCostStatistics());
	}

	@Test
	void connectorAndAllResourcesLevels() throws Exception {
		newModel("Levels");
		// Two hours of travel give the Station-to-Out connector a cycle time of 2.
		toOut.setTravelTime("2", TimeUnit.HOURS);
		model.createResource("A", null, "2", false, false, true, true);
		model.createResource("B", null, "3", false, false, true, true);
		SIMPROCOptSettings s = settings("Levels", true, 10);
		// A null resource averages capacity over all resources: A's 2 plus B's 3 gives 5, and one
		// iteration is enough to read it.
		s.setObjectiveValue((Resource) null, ResourceOptStat.CAPACITY, OptStatisticType.AVERAGE);
		s.createConstraint(toOut, ConnectorOptStat.CYCLE_TIME, OptStatisticType.MAXIMUM, 0, 10);
		s.setMaxIterations(1);
		SIMPROCOptEngine opt = SIMPROCFactory.newOptEngine(s);
		run(opt);
		assertFalse(opt.isOptimizationError(), opt.getTerminationReason());
		assertEquals(5, opt.getBestObjectiveValue());
		assertEquals(2, opt.getBestConstraintValue(toOut.getName() + ":Entity Cycle Time"));
		// Connector statistics collection stays off after the run.
		assertFalse(toOut.isCollectConnectorStatistics());
	}
}
