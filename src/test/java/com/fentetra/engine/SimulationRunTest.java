/*
 * Runs a small model for three replications and checks the engine's statistics, then starts the
 * same engine three more times. Each start returns at once and runs in the background, so waitFor
 * polls isSimulationComplete before any statistic is read. In order, the runs check entity
 * conservation and routing shares, that a repeat start gives the same cycle-time statistics, that
 * a model-attribute monitor can halt a run early, and that an expression error reaches the error
 * listener. The later starts build on earlier state: the monitor added for the third start is
 * never removed, and the fourth start also sets Fail to 1.
 */
package com.fentetra.engine;

import static org.junit.jupiter.api.Assertions.*;

import com.fentetra.intf.*;
import com.fentetra.intf.Process;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** A whole run: a Generate → sub-process (Delay, Assign) → Branch → two Disposes model, 3 replications. */
class SimulationRunTest {

	/**
	 * Polls at most 3000 times with a 10 ms sleep, roughly 30 seconds, and fails the test if the
	 * run has not finished by then.
	 */
	static void waitFor(SIMPROCEngine engine) throws InterruptedException {
		for (int i = 0; i < 3000 && !engine.isSimulationComplete(); i++) Thread.sleep(10);
		assertTrue(engine.isSimulationComplete());
	}

	/**
	 * Collects every StatisticType of the entity type's cycle time for replications 1 to 3 in
	 * order, so two lists are equal only when each replication gives the same value for each
	 * statistic in the same position.
	 */
	private static List<Double> fingerprint(SIMPROCEngine engine, EntityType type) {
		List<Double> values = new ArrayList<>();
		for (int rep = 1; rep <= 3; rep++)
			for (StatisticType stat : StatisticType.values()) values.add(engine.getEntityStatistic(type, EntityTypeStat.CYCLE_TIME, stat, rep));
		return values;
	}

	@Test
	void runsTheModel() throws Exception {
		SIMPROCModel model = SIMPROCFactory.newModel("Job");
		Process top = model.getTopProcess();
		EntityType customer = model.createEntityType("Customer", null, 1, false, true);
		Attribute served = model.createAttribute("Served", "served", Attribute.AttributeType.MODEL, Attribute.AttributeMode.INTEGER, "0");
		Attribute accepted = model.createAttribute("Accepted", null, Attribute.AttributeType.MODEL, Attribute.AttributeMode.INTEGER, "0");
		Attribute fail = model.createAttribute("Fail", null, Attribute.AttributeType.MODEL, Attribute.AttributeMode.INTEGER, "0");
		served.setCollectStats(true);
		accepted.setCollectStats(true);
		// Marking Fail as a model parameter lets setModelParameter on the engine change it before
		// the last start without rebuilding the model.
		fail.setModelParameter(true);
		Generate gen = (Generate) model.createActivity("Arrive", null, Activity.ActivityType.GENERATE, top, true, true);
		GenerateSchedule schedule = gen.createGenerateSchedule("Every10", GenerateSchedule.ScheduleType.PERIODIC, null);
		schedule.setEntityAndQuantity(customer, "1");
		// An exponential interarrival time with a mean of 10 minutes over the 8-hour run gives
		// about 480 / 10 = 48 arrivals per replication, which the 30 to 80 bounds checked below
		// allow for.
		schedule.setInterval("Exp(10)", TimeUnit.MINUTES);
		Process service = model.createProcess("Service", null, top, 1, 1, true, true);
		Delay work = (Delay) model.createActivity("Work", null, Activity.ActivityType.DELAY, service, true, true);
		work.setDuration("Tri(5,8,12)", TimeUnit.MINUTES);
		// Accepted counts every entity that Work accepts. The IF branch assigns to Nothing, an
		// attribute the model never creates, so it only runs once Fail is 1 in the last start, and
		// the error it raises is what the listener must report.
		work.addExpression(ActivityExpression.ExpressionType.ACCEPT_ENTITY,
				"Model.Accepted := Model.Accepted + 1\nIF Model.Fail = 1\n Model.Nothing := 2\nEND IF");
		Assign count = (Assign) model.createActivity("Count", null, Activity.ActivityType.ASSIGN, service, true, true);
		count.addAssignOperation(served, Assign.AssignOperator.ADD, "1");
		Branch branch = (Branch) model.createActivity("Route", null, Activity.ActivityType.BRANCH, top, true, true);
		branch.setBranchProperties(Branch.BranchType.PROBABILITY, null, 7);
		Dispose left = (Dispose) model.createActivity("Left", null, Activity.ActivityType.DISPOSE, top, true, true);
		Dispose right = (Dispose) model.createActivity("Right", null, Activity.ActivityType.DISPOSE, top, true, true);
		model.connectActivities(gen.getPad(Pad.PadType.OUTPUT), service.getPad(Pad.PadType.INPUT), null);
		// Inside the sub-process, Service's own INPUT pad feeds Work and its OUTPUT pad receives
		// Count's output; the Branch then leaves from that same OUTPUT pad.
		model.connectActivities(service.getPad(Pad.PadType.INPUT), work.getPad(Pad.PadType.INPUT), null);
		model.connectActivities(work.getPad(Pad.PadType.OUTPUT), count.getPad(Pad.PadType.INPUT), null);
		model.connectActivities(count.getPad(Pad.PadType.OUTPUT), service.getPad(Pad.PadType.OUTPUT), null);
		model.connectActivities(service.getPad(Pad.PadType.OUTPUT), branch.getPad(Pad.PadType.INPUT), null);
		// connectActivities returns the new connector, so the 0.7 and 0.3 shares go straight onto
		// the two branch connectors; together they sum to 1.
		model.connectActivities(branch.getPad(Pad.PadType.OUTPUT), left.getPad(Pad.PadType.INPUT), null).setBranchProbability(0.7);
		model.connectActivities(branch.getPad(Pad.PadType.OUTPUT), right.getPad(Pad.PadType.INPUT), null).setBranchProbability(0.3);
		model.setRunSettings(TimeUnit.HOURS, 3, 0, TimeUnit.HOURS, false, true);
		model.setRunLength(8, TimeUnit.HOURS);
		model.setGlobalStatisticsCollection(true, true, true, true, true, true, true);
		model.setOutputTimeUnit(TimeUnit.MINUTES);

		SIMPROCEngine engine = SIMPROCFactory.newEngine(model);
		assertTrue(engine.startSimulation());
		waitFor(engine);
		assertFalse(engine.isError());
		assertFalse(engine.isHaltedEarly());
		// Left arrivals and disposals are totalled over all replications, so the routing share is
		// judged on the pooled count rather than on one small sample.
		double leftSum = 0, disposed = 0;
		for (int rep = 1; rep <= 3; rep++) {
			double created = engine.getEntityStatistic(customer, EntityTypeStat.NUMBER_CREATED, StatisticType.COUNT, rep);
			double gone = engine.getEntityStatistic(customer, EntityTypeStat.NUMBER_DISPOSED, StatisticType.COUNT, rep);
			double remaining = engine.getEntityStatistic(customer, EntityTypeStat.NUMBER_REMAINING, StatisticType.COUNT, rep);
			assertTrue(created > 30 && created < 80, "created " + created);
			// Every created entity is either disposed of or still in the system when the
			// replication ends.
			assertEquals(created, gone + remaining);
			double l = engine.getActivityStatistic(left, ActivityStat.NUMBER_ACCEPTED, StatisticType.COUNT, rep);
			double r = engine.getActivityStatistic(right, ActivityStat.NUMBER_ACCEPTED, StatisticType.COUNT, rep);
			// Entities leave only through Left or Right, so the two accepted counts add up to the
			// disposed count.
			assertEquals(gone, l + r);
			leftSum += l;
			disposed += gone;
			// Served starts at 0 and Count adds 1 per entity, so its maximum for a replication
			// equals Count's releases only if the attribute restarts from its initial value each
			// replication.
			assertEquals(engine.getActivityStatistic(count, ActivityStat.NUMBER_RELEASED, StatisticType.COUNT, rep),
					engine.getAttributeStatistic(served, StatisticType.MAXIMUM, rep));
			assertEquals(engine.getActivityStatistic(work, ActivityStat.NUMBER_ACCEPTED, StatisticType.COUNT, rep),
					engine.getAttributeStatistic(accepted, StatisticType.MAXIMUM, rep));
			// Tri(5,8,12) has a mean of (5 + 8 + 12) / 3 ≈ 8.33 minutes, so the average must fall
			// within one minute of it. The minimum and maximum must stay inside the 5 to 12 range
			// of the distribution.
			double cycle = engine.getActivityStatistic(work, ActivityStat.CYCLE_TIME, StatisticType.AVERAGE, rep);
			assertTrue(cycle > 7.3 && cycle < 9.3, "cycle " + cycle);
			assertTrue(engine.getActivityStatistic(work, ActivityStat.CYCLE_TIME, StatisticType.MINIMUM, rep) >= 5);
			assertTrue(engine.getActivityStatistic(work, ActivityStat.CYCLE_TIME, StatisticType.MAXIMUM, rep) <= 12);
		}
		assertEquals(0.7, leftSum / disposed, 0.1);
		// Replication -1 asks for the mean across replications and -2 for the total, so with three
		// replications they equal disposed / 3 and disposed.
		assertEquals(disposed / 3, engine.getEntityStatistic(customer, EntityTypeStat.NUMBER_DISPOSED, StatisticType.COUNT, -1), 1e-9);
		assertEquals(disposed, engine.getEntityStatistic(customer, EntityTypeStat.NUMBER_DISPOSED, StatisticType.COUNT, -2), 1e-9);
		// Replications start at the model's configured start and end at its configured end.
		assertEquals(model.getModelStartDate(), engine.getActualStartDate(2));
		assertEquals(model.getModelEndTime(), engine.getActualEndTime(3));

		// A second start of the same model must reproduce the first run's cycle-time statistics
		// exactly.
		List<Double> first = fingerprint(engine, customer);
		assertTrue(engine.startSimulation());
		waitFor(engine);
		assertEquals(first, fingerprint(engine, customer));

		// The monitor stops the run once Served reaches 20. The recorded maximum for replication 1
		// must then be exactly 20, and simulated time must stay short of the 8-hour run length.
		engine.addModelAttributeMonitor(served, e -> {
			if (((Number) e.getNewValue()).doubleValue() >= 20) engine.stopSimulation();
		});
		assertTrue(engine.startSimulation());
		waitFor(engine);
		assertTrue(engine.isHaltedEarly());
		assertEquals(20, engine.getAttributeStatistic(served, StatisticType.MAXIMUM, 1));
		assertTrue(engine.getSimulationTime(TimeUnit.HOURS) < 8);

		// With Fail at 1, Work's accept expression reaches the unknown attribute. The run ends in
		// error, and the listener sees exactly one event whose value names that attribute.
		List<Object> errors = new ArrayList<>();
		engine.addErrorListener(e -> errors.add(e.getNewValue()));
		engine.setModelParameter(fail, "1");
		assertTrue(engine.startSimulation());
		waitFor(engine);
		assertTrue(engine.isError());
		assertEquals(1, errors.size());
		assertTrue(errors.get(0).toString().contains("Nothing"), errors.get(0).toString());
	}
}
