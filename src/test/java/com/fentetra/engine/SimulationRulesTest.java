/*
 * Checks the simulation engine's run rules through the public API: replication and warm-up bounds,
 * branch routing, assign operations, attribute scopes, error reporting, time-weighted statistics
 * and alternatives. Each test calls newModel first, which rebuilds the shared model, top process
 * and Part type, then wires activities with the helpers. It reads results from an engine only
 * after a run has finished. The run settings, schedules and expressions are then changed on the
 * same model and run again, so later assertions depend on the changes made before them.
 */
package com.fentetra.engine;

import static com.fentetra.intf.StatisticType.*;
import static org.junit.jupiter.api.Assertions.*;

import com.fentetra.intf.*;
import com.fentetra.intf.Process;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The rules a simulation run rests on, through the public API. */
class SimulationRulesTest {
	/**
	 * Replaced by each newModel call, so no state carries over between tests.
	 */
	private SIMPROCModel model;
	private Process top;
	private EntityType part;

	/**
	 * Starts every test with a model whose run spans hours from midnight, with reps replications
	 * and zero warm-up. It turns on every global statistics collection flag and reports in hours,
	 * so the assertions below read hour-based values.
	 */
	private void newModel(String name, int reps, int hours) {
		model = SIMPROCFactory.newModel(name);
		top = model.getTopProcess();
		part = model.createEntityType("Part", null, 1, false, true);
		model.setRunSettings(TimeUnit.HOURS, reps, 0, TimeUnit.HOURS, false, true);
		model.setRunDatesAndTimes("03/01/2024", "0:0:0", "03/01/2024", hours + ":0:0");
		model.setGlobalStatisticsCollection(true, true, true, true, true, true, true);
		model.setOutputTimeUnit(TimeUnit.HOURS);
	}

	/**
	 * Every activity is placed directly in the top process.
	 */
	private Activity act(String name, Activity.ActivityType type) {
		return model.createActivity(name, null, type, top, true, true);
	}

	/**
	 * Returns the connector so callers can set branch rules, travel time or statistics on it.
	 */
	private Connector link(Activity from, Activity to) {
		return model.connectActivities(from.getPad(Pad.PadType.OUTPUT), to.getPad(Pad.PadType.INPUT), null);
	}

	/**
	 * Builds a periodic schedule named "S" that makes one entity of the type per interval. The
	 * interval is an expression string, so "Exp(0.2)" gives random gaps. With atStart set, the
	 * first entity appears at time 0, so "1" over ten hours yields 11 entities.
	 */
	private Generate generate(EntityType type, String hours, boolean atStart) {
		Generate g = (Generate) act("Gen" + type.getName(), Activity.ActivityType.GENERATE);
		GenerateSchedule s = g.createGenerateSchedule("S", GenerateSchedule.ScheduleType.PERIODIC, null);
		s.setEntityAndQuantity(type, "1");
		s.setInterval(hours, TimeUnit.HOURS);
		s.setGenerateAtStartOfFirstInterval(atStart);
		return g;
	}

	/**
	 * Turns on statistics collection, since the engine reports attribute values only through
	 * statistics.
	 */
	private Attribute modelAttribute(String name, String initial) {
		Attribute a = model.createAttribute(name, name, Attribute.AttributeType.MODEL, Attribute.AttributeMode.REAL, initial);
		a.setCollectStats(true);
		return a;
	}

	/**
	 * Expects the start to be accepted, then waits for the run to end before returning, so
	 * statistics can be read at once.
	 */
	private SIMPROCEngine run() throws InterruptedException {
		SIMPROCEngine engine = SIMPROCFactory.newEngine(model);
		assertTrue(engine.startSimulation());
		SimulationRunTest.waitFor(engine);
		return engine;
	}

	/**
	 * For an attribute that only grows, the maximum in a replication is its final value.
	 */
	private double attr(SIMPROCEngine engine, Attribute a, int rep) {
		return engine.getAttributeStatistic(a, MAXIMUM, rep);
	}

	/**
	 * Expects rep 1 to create 9 because the 2-hour warm-up drops the entities from hours 0 and 1.
	 * Expects rep 2 to create all 11 because, with the fifth run setting false, only the first
	 * replication has a warm-up. Replication -1 gives the mean over replications, (8+10)/2=9, and
	 * -2 gives the sum, 9+11=20.
	 */
	@Test
	void replicationAndWarmupBoundaries() throws Exception {
		newModel("Boundaries", 2, 10);
		Generate gen = generate(part, "1", true);
		Delay delay = (Delay) act("Wait", Activity.ActivityType.DELAY);
		Dispose out = (Dispose) act("Out", Activity.ActivityType.DISPOSE);
		link(gen, delay);
		link(delay, out);
		SIMPROCEngine engine = SIMPROCFactory.newEngine(model);
		// Statistics are refused before any run exists.
		assertThrows(UnsupportedOperationException.class, () -> engine.getEntityStatistic(part, EntityTypeStat.NUMBER_CREATED, COUNT, 1));

		model.setRunSettings(TimeUnit.HOURS, 2, 2, TimeUnit.HOURS, false, true);
		run();
		assertEquals(9, engine.getEntityStatistic(part, EntityTypeStat.NUMBER_CREATED, COUNT, 1));
		assertEquals(11, engine.getEntityStatistic(part, EntityTypeStat.NUMBER_CREATED, COUNT, 2));
		assertEquals(8, engine.getActivityStatistic(out, ActivityStat.NUMBER_ACCEPTED, RUN_LENGTH, 1));
		assertEquals(10, engine.getActivityStatistic(out, ActivityStat.NUMBER_ACCEPTED, RUN_LENGTH, 2));
		assertEquals(9, engine.getActivityStatistic(out, ActivityStat.NUMBER_ACCEPTED, RUN_LENGTH, -1));
		assertEquals(20, engine.getEntityStatistic(part, EntityTypeStat.NUMBER_CREATED, COUNT, -2));
		assertEquals(model.getModelStartTime(), engine.getActualStartTime(2));
		// Replication numbers outside 1..2 and the -1/-2 summaries are rejected.
		for (int bad : new int[] {0, 3, -3})
			assertThrows(IllegalArgumentException.class, () -> engine.getEntityStatistic(part, EntityTypeStat.NUMBER_CREATED, COUNT, bad));

		// With the fifth setting true, every replication has the warm-up, so rep 2 also counts 9.
		model.setRunSettings(TimeUnit.HOURS, 2, 2, TimeUnit.HOURS, true, true);
		run();
		assertEquals(9, engine.getEntityStatistic(part, EntityTypeStat.NUMBER_CREATED, COUNT, 2));

		model.setRunSettings(TimeUnit.HOURS, 1, 0, TimeUnit.HOURS, false, true);
		// A dispose limit of 5 ends the run normally, not early. Entities from hours 0 to 4 are
		// disposed, so the clock stops at 4 hours, which is 240 minutes.
		out.setDisposeProperties("5");
		run();
		assertFalse(engine.isHaltedEarly());
		assertEquals(5, engine.getEntityStatistic(part, EntityTypeStat.NUMBER_DISPOSED, COUNT, 1));
		assertEquals(4, engine.getSimulationTime(TimeUnit.HOURS));
		assertEquals(240, engine.getSimulationTime(TimeUnit.MINUTES));
		assertEquals("04:00:00", engine.getActualEndTime(1));
		// With a single replication, the across-replication mean is refused.
		assertThrows(IllegalArgumentException.class, () -> engine.getEntityStatistic(part, EntityTypeStat.NUMBER_CREATED, COUNT, -1));

		// The schedule now makes only 3 entities between 2:00 and 6:00. The dispose limit of 5 is
		// never reached, so the run lasts the full 10 hours.
		gen.getGenerateSchedule("S").setScheduleStartEnd("03/01/2024", "2:0:0", "03/01/2024", "6:0:0", "3", false);
		run();
		assertEquals(3, engine.getEntityStatistic(part, EntityTypeStat.NUMBER_CREATED, COUNT, 1));
		assertEquals("10:00:00", engine.getActualEndTime(1));

		gen.getGenerateSchedule("S").setScheduleStartEnd("03/01/2024", "0:0:0", "03/01/2024", "10:0:0", "None", false);
		delay.setDuration("15", TimeUnit.HOURS);
		out.setDisposeProperties("None");
		// A 15-hour delay holds all 11 entities at the end of rep 1. When the last run setting is
		// false, they carry into rep 2. Those created at hours 0 to 5 finish at rep 2 hours 5 to
		// 10, which gives 6 disposals. When it is true, the entities are cleared and none finish.
		for (boolean reset : new boolean[] {false, true}) {
			model.setRunSettings(TimeUnit.HOURS, 2, 0, TimeUnit.HOURS, false, reset);
			run();
			assertEquals(11, engine.getActivityStatistic(delay, ActivityStat.NUMBER_REMAINING, COUNT, 1));
			assertEquals(reset ? 0 : 6, engine.getEntityStatistic(part, EntityTypeStat.NUMBER_DISPOSED, COUNT, 2));
		}
	}

	/**
	 * Chains entity-type, priority, attribute and probability branches, each with an otherwise
	 * path. Each dispose's accept expression sets Wrong to 1 if an entity arrives that its route
	 * should have excluded.
	 */
	@Test
	void everyBranchTypeWithItsOtherwisePath() throws Exception {
		newModel("Branches", 1, 100);
		EntityType box = model.createEntityType("Box", null, 1, false, true);
		Attribute size = model.createAttribute("Size", null, Attribute.AttributeType.ENTITY, Attribute.AttributeMode.REAL, "0");
		Attribute wrong = modelAttribute("Wrong", "0");
		Branch byType = (Branch) act("ByType", Activity.ActivityType.BRANCH);
		byType.setBranchProperties(Branch.BranchType.ENTITY_TYPE, null, 0);
		link(generate(part, "Exp(0.2)", false), byType);
		link(generate(box, "Exp(0.2)", false), byType);
		Assign assign = (Assign) act("Mark", Activity.ActivityType.ASSIGN);
		// Sets the priority to 1 or 2 at random, so about half the parts take the priority-2 path.
		assign.setAssignProperties("Int(1,2)");
		assign.addAssignOperation(size, Assign.AssignOperator.EQUALS, "Uni(0,10)");
		Branch byPriority = (Branch) act("ByPriority", Activity.ActivityType.BRANCH);
		byPriority.setBranchProperties(Branch.BranchType.PRIORITY, null, 0);
		Branch byAttribute = (Branch) act("BySize", Activity.ActivityType.BRANCH);
		byAttribute.setBranchProperties(Branch.BranchType.ATTRIBUTE, size, 0);
		Branch byChance = (Branch) act("ByChance", Activity.ActivityType.BRANCH);
		// The third argument is passed as 3 for the probability branch.
		byChance.setBranchProperties(Branch.BranchType.PROBABILITY, null, 3);
		String[] names = {"Boxes", "Two", "Small", "Quarter", "Rest"};
		String[] faults = {"Entity.Type <> \"Box\"", "Entity.Priority <> 2", "Entity.Size > 5",
			"Entity.Priority = 2 OR Entity.Size <= 5", "Entity.Priority = 2 OR Entity.Size <= 5"};
		Dispose[] d = new Dispose[5];
		for (int i = 0; i < 5; i++) {
			d[i] = (Dispose) act(names[i], Activity.ActivityType.DISPOSE);
			// Builds an IF block with a line break before each part.
			d[i].addExpression(ActivityExpression.ExpressionType.ACCEPT_ENTITY, "IF " + faults[i] + "\n Model.Wrong := 1\nEND IF");
		}
		link(byType, assign).setBranchEntities(List.of(part));
		link(byType, d[0]).setBranchOtherwise();
		link(assign, byPriority);
		link(byPriority, d[1]).setBranchPriority(2);
		link(byPriority, byAttribute).setBranchOtherwise();
		link(byAttribute, d[2]).setBranchAttributeCriteria(Connector.Operator.LE, "5", Connector.Operator.NONE, null);
		link(byAttribute, byChance).setBranchOtherwise();
		link(byChance, d[3]).setBranchProbability(0.25);
		link(byChance, d[4]).setBranchOtherwise();
		SIMPROCEngine engine = run();
		assertFalse(engine.isError());
		// Wrong is never assigned, so it has no observations.
		assertEquals(0, engine.getAttributeStatistic(wrong, COUNT, 1));
		double[] n = new double[5];
		for (int i = 0; i < 5; i++) {
			n[i] = engine.getActivityStatistic(d[i], ActivityStat.NUMBER_ACCEPTED, COUNT, 1);
			// Each path must carry a real share of the traffic over 100 hours, so a dead path
			// fails here.
			assertTrue(n[i] > 20, names[i] + " " + n[i]);
		}
		// Only boxes take the otherwise path of the type branch.
		assertEquals(engine.getEntityStatistic(box, EntityTypeStat.NUMBER_DISPOSED, COUNT, 1), n[0]);
		assertEquals(n[0], engine.getActivityByEntityStatistic(d[0], box, ActivityStat.NUMBER_ACCEPTED, COUNT, 1));
		assertEquals(0, engine.getActivityByEntityStatistic(d[0], part, ActivityStat.NUMBER_ACCEPTED, COUNT, 1));
		// Half of all parts should have priority 2.
		assertEquals(0.5, n[1] / (n[1] + n[2] + n[3] + n[4]), 0.06);
		// Parts that reach the probability branch go to Quarter about a quarter of the time.
		assertEquals(0.25, n[3] / (n[3] + n[4]), 0.08);
	}

	/**
	 * Covers model, entity, entity-type and activity attribute scopes across two replications of
	 * 11 entities each. Param is set to 5 on the engine, so START_SIMULATION raises Total from 100
	 * to 105. The 11 subtractions then bring it down to 94.
	 */
	@Test
	void assignOperationsAndAttributeScopes() throws Exception {
		newModel("Scopes", 2, 10);
		Attribute total = modelAttribute("Total", "100");
		Attribute param = modelAttribute("Param", "1");
		param.setModelParameter(true);
		Attribute keep = modelAttribute("Keep", "0");
		// Keep is not reset between replications, so its START_SIMULATION increment gives 1 and
		// then 2, matching the replication number. Again is reset and stays at 1.
		keep.setDoNotReset(true);
		Attribute again = modelAttribute("Again", "0");
		Attribute typeCopy = modelAttribute("TypeCopy", "0");
		Attribute visitsCopy = modelAttribute("VisitsCopy", "0");
		Attribute wrong = modelAttribute("Wrong", "0");
		Attribute x = model.createAttribute("X", null, Attribute.AttributeType.ENTITY, Attribute.AttributeMode.REAL, "2");
		Attribute y = part.createAttribute("Y", null, Attribute.AttributeType.ENTITY, Attribute.AttributeMode.INTEGER, "7");
		// Count belongs to the entity type and Visits to the activity, so each sums over all 11
		// entities. The end-of-simulation expressions copy them into model attributes.
		Attribute count = model.createAttribute("Count", null, Attribute.AttributeType.ENTITY_TYPE, Attribute.AttributeMode.INTEGER, "0");
		Attribute visits = model.createAttribute("Visits", null, Attribute.AttributeType.ACTIVITY, Attribute.AttributeMode.INTEGER, "0");
		model.addExpression(ModelExpression.ExpressionType.START_SIMULATION,
				"Model.Keep := Model.Keep + 1\nModel.Again := Model.Again + 1\nModel.Total := Model.Total + Model.Param");
		part.addEntityTypeExpression(EntityTypeExpression.ExpressionType.END_SIMULATION, "Model.TypeCopy := EntityType.Count");
		Generate gen = generate(part, "1", true);
		Assign assign = (Assign) act("Ops", Activity.ActivityType.ASSIGN);
		assign.addAssignOperation(total, Assign.AssignOperator.SUBTRACT, "1");
		assign.addAssignOperation(count, Assign.AssignOperator.ADD, "1");
		// The operations run in order. X is computed from Y's initial 7 as 21 before Y is divided.
		// Because Y is an integer attribute, 7/2 leaves 3.
		assign.addAssignOperation(x, Assign.AssignOperator.EQUALS, "Evl(Entity.Y * 3)");
		assign.addAssignOperation(y, Assign.AssignOperator.DIVIDE, "2");
		assign.addAssignOperation(visits, Assign.AssignOperator.ADD, "1");
		assign.addExpression(ActivityExpression.ExpressionType.END_SIMULATION, "Model.VisitsCopy := Activity.Visits");
		Dispose out = (Dispose) act("Out", Activity.ActivityType.DISPOSE);
		// With no delay, an entity is disposed at its creation time, so CreateTime equals SimTime.
		out.addExpression(ActivityExpression.ExpressionType.ACCEPT_ENTITY,
				"IF Entity.X <> 21 OR Entity.Y <> 3 OR Entity.CreateTime <> Model.SimTime OR Model.Replication < 1\n Model.Wrong := 1\nEND IF");
		link(gen, assign);
		link(assign, out);
		SIMPROCEngine engine = SIMPROCFactory.newEngine(model);
		engine.setModelParameter(param, "5");
		run();
		assertFalse(engine.isError());
		assertEquals(0, engine.getAttributeStatistic(wrong, COUNT, -2));
		for (int rep = 1; rep <= 2; rep++) {
			assertEquals(105, attr(engine, total, rep));
			assertEquals(105 - 11, engine.getAttributeStatistic(total, MINIMUM, rep));
			assertEquals(11, attr(engine, typeCopy, rep));
			assertEquals(11, attr(engine, visitsCopy, rep));
			assertEquals(rep, attr(engine, keep, rep));
			assertEquals(1, attr(engine, again, rep));
		}
	}

	/**
	 * A START_TRIAL expression reads Entity.Priority where no entity exists. The run starts but
	 * ends in an error that the listener receives.
	 */
	@Test
	void errorsReachTheListenersAndStopTheRun() throws Exception {
		newModel("Errors", 1, 10);
		List<Object> errors = new ArrayList<>();
		SIMPROCEngine engine = SIMPROCFactory.newEngine(model);
		engine.addErrorListener(e -> errors.add(e.getNewValue()));
		model.addExpression(ModelExpression.ExpressionType.START_TRIAL, "Model.Nowhere := Entity.Priority");
		run();
		assertTrue(engine.isError());
		assertTrue(errors.get(0).toString().contains("No entity"), errors.toString());

		// The model now has an unconnected batch activity. The engine refuses to start, and the
		// error names the activity.
		act("Pile", Activity.ActivityType.BATCH);
		assertFalse(engine.startSimulation());
		assertTrue(engine.isError());
		assertTrue(errors.get(1).toString().contains("Pile"), errors.toString());
	}

	/**
	 * One entity every 2 hours, starting at hour 2, gives 5 entities, at hours 2, 4, 6, 8 and 10.
	 * Level is time-weighted: its values 0 to 4 each hold for 2 hours, so 20/10 = 2. Seen is
	 * observed, so it averages its values 1 to 5 to get 3, with a sample variance of 10/4 = 2.5.
	 */
	@Test
	void timeWeightedVersusObservedStatistics() throws Exception {
		newModel("Weights", 1, 10);
		Attribute level = modelAttribute("Level", "0");
		level.setStatType(Attribute.StatType.TIME_WEIGHTED);
		Attribute seen = modelAttribute("Seen", "0");
		Generate gen = generate(part, "2", false);
		Assign assign = (Assign) act("Up", Activity.ActivityType.ASSIGN);
		assign.addAssignOperation(level, Assign.AssignOperator.ADD, "1");
		assign.addAssignOperation(seen, Assign.AssignOperator.ADD, "1");
		Delay delay = (Delay) act("Hold", Activity.ActivityType.DELAY);
		delay.setDuration("1", TimeUnit.HOURS);
		Dispose out = (Dispose) act("Out", Activity.ActivityType.DISPOSE);
		link(gen, assign);
		link(assign, delay);
		Connector road = link(delay, out);
		road.setTravelTime("30", TimeUnit.MINUTES);
		road.setCollectConnectorStatistics(true);
		road.setExternalId("road");
		delay.setExternalId("hold");
		SIMPROCEngine engine = SIMPROCFactory.newEngine(model);
		List<Object> inside = new ArrayList<>();
		engine.addActivityMonitor(delay, ActivityValue.NUMBER_IN, e -> inside.add(e.getNewValue()));
		run();
		assertEquals(2.0, engine.getAttributeStatistic(level, AVERAGE, 1), 1e-9);
		assertEquals(0, engine.getAttributeStatistic(level, MINIMUM, 1));
		assertEquals(5, engine.getAttributeStatistic(level, MAXIMUM, 1));
		assertEquals(3.0, engine.getAttributeStatistic(seen, AVERAGE, 1), 1e-9);
		assertEquals(Math.sqrt(2.5), engine.getAttributeStatistic(seen, STD_DEV, 1), 1e-9);
		assertEquals(5, engine.getAttributeStatistic(seen, COUNT, 1));
		// Four entities each spend 1 hour in the delay over 10 hours, giving 0.4. The one that
		// arrives at hour 10 is still inside, so it counts as remaining and not as a cycle-time
		// observation.
		assertEquals(0.4, engine.getActivityStatistic(delay, ActivityStat.NUMBER_IN, AVERAGE, 1), 1e-9);
		assertEquals(1.0, engine.getActivityStatistic(delay, ActivityStat.CYCLE_TIME, AVERAGE, 1), 1e-9);
		assertEquals(4, engine.getActivityStatistic(delay, ActivityStat.CYCLE_TIME, COUNT, 1));
		assertEquals(1, engine.getActivityStatistic(delay, ActivityStat.NUMBER_REMAINING, COUNT, 1));
		assertEquals(10, engine.getActivityStatistic(delay, ActivityStat.NUMBER_IN, RUN_LENGTH, 1));
		// Four 30-minute trips over 10 hours give 0.2 entities in transit on average. Each
		// entity's cycle time is the 1-hour delay plus 0.5 hours of travel.
		assertEquals(0.2, engine.getConnectorStatistic(road, ConnectorStat.NUMBER_TRAVELING, AVERAGE, 1), 1e-9);
		assertEquals(0.5, engine.getConnectorStatistic(road, ConnectorStat.CYCLE_TIME, AVERAGE, 1), 1e-9);
		assertFalse(ConnectorStat.CYCLE_TIME.isTimeWeighted()); // an observation on exit, as the activity cycle time
		assertEquals(1.5, engine.getEntityStatistic(part, EntityTypeStat.CYCLE_TIME, AVERAGE, 1), 1e-9);
		// The monitor sees each entry and exit of the delay, and the last entity enters without
		// leaving.
		assertEquals(List.of(1.0, 0.0, 1.0, 0.0, 1.0, 0.0, 1.0, 0.0, 1.0), inside);
	}

	/**
	 * The delay is given no duration, so the entity made at time 0 circles the merge and delay
	 * without time passing. The engine reports this as a single error.
	 */
	@Test
	void aLoopThatTakesNoTimeIsAnError() throws Exception {
		newModel("Loop", 1, 10);
		Activity merge = act("Merge", Activity.ActivityType.MERGE), again = act("Again", Activity.ActivityType.DELAY);
		link(generate(part, "1", true), merge);
		link(merge, again);
		link(again, merge);
		SIMPROCEngine engine = SIMPROCFactory.newEngine(model);
		List<Object> errors = new ArrayList<>();
		engine.addErrorListener(e -> errors.add(e.getNewValue()));
		assertTrue(engine.startSimulation());
		SimulationRunTest.waitFor(engine);
		assertTrue(engine.isError());
		assertEquals(List.of("At 03/01/2024 00:00:00 the run went too deep: an entity goes round a loop that takes no time, or an expression or function calls itself."), errors);
	}

	/**
	 * START_RUN sets Runs to 10 once. Because Runs is not reset, each START_SIMULATION then adds
	 * to the carried value, giving 11 and then 12.
	 */
	@Test
	void whatStartRunAssignsLastsIntoTheReplications() throws Exception {
		newModel("StartRun", 2, 1);
		Attribute runs = modelAttribute("Runs", "0");
		runs.setDoNotReset(true);
		model.addExpression(ModelExpression.ExpressionType.START_RUN, "Model.Runs := 10");
		model.addExpression(ModelExpression.ExpressionType.START_SIMULATION, "Model.Runs := Model.Runs + 1");
		SIMPROCEngine engine = run();
		assertEquals(11, attr(engine, runs, 1));
		assertEquals(12, attr(engine, runs, 2));
	}

	/**
	 * Both unparsable operations are rejected without being added. X gets only the +1 and becomes
	 * 6, while Y keeps its initial 5, so Sum is 11.
	 */
	@Test
	void aRefusedAssignOperationLeavesTheOperationsAsTheyWere() throws Exception {
		newModel("RefusedAssign", 1, 3);
		Attribute x = model.createAttribute("X", null, Attribute.AttributeType.ENTITY, Attribute.AttributeMode.REAL, "5");
		Attribute y = model.createAttribute("Y", null, Attribute.AttributeType.ENTITY, Attribute.AttributeMode.REAL, "5");
		Attribute sum = modelAttribute("Sum", "0");
		Generate gen = generate(part, "1", true);
		Assign assign = (Assign) act("Set", Activity.ActivityType.ASSIGN);
		assign.addAssignOperation(x, Assign.AssignOperator.ADD, "1");
		assertThrows(IllegalArgumentException.class, () -> assign.addAssignOperation(x, Assign.AssignOperator.SUBTRACT, "Evl(1 +)"));
		assertThrows(IllegalArgumentException.class, () -> assign.addAssignOperation(y, Assign.AssignOperator.EQUALS, "Evl(1 +)"));
		Dispose out = (Dispose) act("Out", Activity.ActivityType.DISPOSE);
		out.addExpression(ActivityExpression.ExpressionType.ACCEPT_ENTITY, "Model.Sum := Entity.X + Entity.Y");
		link(gen, assign);
		link(assign, out);
		SIMPROCEngine engine = run();
		assertEquals(11, attr(engine, sum, 1));
	}

	/**
	 * The station gets a second alternative, Fast, and the test expects Fast to run, handling the
	 * entities made at hours 0 to 3. Statistics for the other alternative's activity and connector
	 * are refused.
	 */
	@Test
	void statisticsOfAnInactiveAlternativeAreRefused() throws Exception {
		newModel("Alternatives", 1, 3);
		Generate gen = generate(part, "1", true);
		Process station = model.createProcess("Station", null, top, 1, 1, true, true);
		Activity slow = model.createActivity("RS", null, Activity.ActivityType.DELAY, station, true, true);
		Connector slowIn = model.connectActivities(station.getPad(Pad.PadType.INPUT), slow.getPad(Pad.PadType.INPUT), null);
		model.connectActivities(slow.getPad(Pad.PadType.OUTPUT), station.getPad(Pad.PadType.OUTPUT), null);
		station.addAlternative("Fast");
		Activity fast = model.createActivity("RF", null, Activity.ActivityType.DELAY, station, true, true);
		model.connectActivities(station.getPad(Pad.PadType.INPUT), fast.getPad(Pad.PadType.INPUT), null);
		model.connectActivities(fast.getPad(Pad.PadType.OUTPUT), station.getPad(Pad.PadType.OUTPUT), null);
		Dispose out = (Dispose) act("Out", Activity.ActivityType.DISPOSE);
		model.connectActivities(gen.getPad(Pad.PadType.OUTPUT), station.getPad(Pad.PadType.INPUT), null);
		model.connectActivities(station.getPad(Pad.PadType.OUTPUT), out.getPad(Pad.PadType.INPUT), null);
		SIMPROCEngine engine = run();
		assertEquals(4, engine.getActivityStatistic(fast, ActivityStat.NUMBER_ACCEPTED, COUNT, 1));
		assertThrows(UnsupportedOperationException.class, () -> engine.getActivityStatistic(slow, ActivityStat.NUMBER_ACCEPTED, COUNT, 1));
		assertThrows(UnsupportedOperationException.class, () -> engine.getConnectorStatistic(slowIn, ConnectorStat.NUMBER_ENTERED, COUNT, 1));
	}
}
