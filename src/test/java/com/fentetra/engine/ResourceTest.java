/*
 * Runs whole models that exercise resources: queues with balking, units held across activities,
 * consumable refills, periodic, calendar, weekly and usage downtimes, request policies,
 * preemption, and monthly or weekly cost periods. Each test calls newModel, builds Generate, Delay
 * and Dispose chains with the helpers, then asserts replication 1 statistics from the engine that
 * run returns. The downtime monitor test builds its engine by hand so it can register a monitor
 * before the start. The generators counter gives each Generate a distinct name, and once finds a
 * generator's schedule by the name S that generate gives it.
 */
package com.fentetra.engine;

import static com.fentetra.intf.StatisticType.*;
import static org.junit.jupiter.api.Assertions.*;

import com.fentetra.intf.*;
import com.fentetra.intf.Process;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Resources, downtime and costs at run time: whole runs, then the rules, through the public API. */
class ResourceTest {
	private SIMPROCModel model;
	private Process top;
	private EntityType part;
	/**
	 * Numbers the Generate activities Gen1, Gen2 and so on; it is never reset, so names stay
	 * distinct within a test.
	 */
	private int generators;

	/**
	 * The start is fixed at midnight; callers pass only the end, and some tests override the dates
	 * or the run length afterwards.
	 */
	void newModel(String name, String end, String endTime) {
		model = SIMPROCFactory.newModel(name);
		top = model.getTopProcess();
		part = model.createEntityType("Part", null, 1, false, true);
		model.setRunSettings(TimeUnit.HOURS, 1, 0, TimeUnit.HOURS, false, true);
		model.setRunDatesAndTimes("03/01/2024", "0:0:0", end, endTime);
		model.setGlobalStatisticsCollection(true, true, true, true, true, true, true);
		model.setOutputTimeUnit(TimeUnit.HOURS);
	}

	Activity act(String name, Activity.ActivityType type) {
		return model.createActivity(name, null, type, top, true, true);
	}

	/**
	 * Connects each neighbouring pair output to input, so link(a, b, c) joins a to b and b to c;
	 * fewer than two activities connect nothing.
	 */
	void link(Activity... chain) {
		for (int i = 1; i < chain.length; i++)
			model.connectActivities(chain[i - 1].getPad(Pad.PadType.OUTPUT), chain[i].getPad(Pad.PadType.INPUT), null);
	}

	/** Generates quantity entities every interval hours from the start. */
	Generate generate(EntityType type, String quantity, String interval) {
		// Pre-increment, so the first Generate is Gen1.
		Generate g = (Generate) act("Gen" + ++generators, Activity.ActivityType.GENERATE);
		GenerateSchedule s = g.createGenerateSchedule("S", GenerateSchedule.ScheduleType.PERIODIC, null);
		s.setEntityAndQuantity(type, quantity);
		s.setInterval(interval, TimeUnit.HOURS);
		s.setGenerateAtStartOfFirstInterval(true);
		return g;
	}

	Delay delay(String name, String hours, Resource r, String units) {
		Delay d = (Delay) act(name, Activity.ActivityType.DELAY);
		d.setDuration(hours, TimeUnit.HOURS);
		// A null resource gives a plain timed delay, as Ride uses.
		if (r != null) d.addResourceRequest(r, units);
		return d;
	}

	/**
	 * Returns the engine instead of storing it, so each test holds the engine of its own run.
	 */
	SIMPROCEngine run() throws InterruptedException {
		SIMPROCEngine engine = SIMPROCFactory.newEngine(model);
		assertTrue(engine.startSimulation());
		SimulationRunTest.waitFor(engine);
		assertFalse(engine.isError());
		return engine;
	}

	double res(SIMPROCEngine engine, Resource r, ResourceStat stat) {
		return engine.getResourceStatistic(r, stat, AVERAGE, 1);
	}

	double stat(SIMPROCEngine engine, Activity a, ActivityStat stat, StatisticType type) {
		return engine.getActivityStatistic(a, stat, type, 1);
	}

	/**
	 * An integer counter that starts at 0; tests read its MAXIMUM as the end value, since the
	 * expressions only add to it.
	 */
	Attribute counter(String name) {
		Attribute a = model.createAttribute(name, null, Attribute.AttributeType.MODEL, Attribute.AttributeMode.INTEGER, "0");
		a.setCollectStats(true);
		return a;
	}

	@Test
	void queueForATwoUnitResourceWithBalking() throws Exception {
		newModel("Queue", "03/06/2024", "0:0:0");
		Resource clerk = model.createResource("Clerk", null, "2", false, false, true, true);
		// Arrival gaps and service times are random, so the assertions below use tolerances or
		// balances, not fixed values.
		Generate gen = generate(part, "1", "Exp(0.07)");
		Delay serve = delay("Serve", "Tri(0.1,0.15,0.2)", clerk, "1");
		// An entity that waits 0.25 h for a clerk balks, which puts the wait time's maximum at
		// exactly 0.25.
		serve.setMaxWait("0.25", TimeUnit.HOURS);
		Dispose out = (Dispose) act("Out", Activity.ActivityType.DISPOSE);
		link(gen, serve, out);
		SIMPROCEngine engine = run();
		double busy = res(engine, clerk, ResourceStat.UNITS_BUSY), released = stat(engine, serve, ActivityStat.NUMBER_RELEASED, COUNT);
		double balked = stat(engine, serve, ActivityStat.NUMBER_BALKED, COUNT);
		// Average busy units are roughly total service over the run length: each release took 0.15
		// h on average, spread over 120 h (five days).
		assertEquals(released * 0.15 / 120, busy, 0.02);
		assertTrue(busy > 1.3 && busy < 2, "busy " + busy);
		// With no downtime defined, busy and idle together make up the two units.
		assertEquals(2, busy + res(engine, clerk, ResourceStat.UNITS_IDLE), 1e-9);
		assertEquals(busy, engine.getResourceByActivityStatistic(clerk, serve, AVERAGE, 1), 1e-9);
		assertTrue(balked > 0);
		// Every accepted entity was released, balked or is still there. Out counts released plus
		// balked, so balked entities also move on to Out.
		assertEquals(stat(engine, serve, ActivityStat.NUMBER_ACCEPTED, COUNT),
				released + balked + stat(engine, serve, ActivityStat.NUMBER_REMAINING, COUNT));
		assertEquals(released + balked, stat(engine, out, ActivityStat.NUMBER_ACCEPTED, COUNT));
		assertTrue(stat(engine, serve, ActivityStat.NUMBER_WAITING, AVERAGE) > 0);
		assertEquals(0.25, stat(engine, serve, ActivityStat.WAIT_TIME, MAXIMUM), 1e-9);
		assertTrue(engine.getEntityStatistic(part, EntityTypeStat.WAIT_TIME, AVERAGE, 1) > 0);
	}

	@Test
	void taggedUnitHeldAcrossActivitiesAndAConsumableReplenished() throws Exception {
		newModel("Held", "03/05/2024", "0:0:0");
		Resource cart = model.createResource("Cart", null, "1", false, false, true, true);
		Attribute gets = counter("Gets");
		Generate gen = generate(part, "1", "1");
		GetResource take = (GetResource) act("Take", Activity.ActivityType.GET_RESOURCE);
		// The cart is taken under tag T at Take and freed by that tag at Drop, so it stays busy
		// through Ride.
		take.setGetResourceProperties("T");
		take.addResourceRequest(cart, "1");
		take.addExpression(ActivityExpression.ExpressionType.GET_RESOURCE, "Model.Gets := Model.Gets + 1");
		Delay ride = delay("Ride", "0.5", null, null);
		FreeResource drop = (FreeResource) act("Drop", Activity.ActivityType.FREE_RESOURCE);
		drop.addReleaseAction("a", cart, "T", false);
		link(gen, take, ride, drop, act("Out", Activity.ActivityType.DISPOSE));

		EntityType truck = model.createEntityType("Truck", null, 1, false, true);
		// Parts starts with 5 units; each Build uses one, and a Truck every 10 h from 0 h adds 5.
		Resource parts = model.createResource("Parts", null, "5", false, true, true, true);
		Delay build = delay("Build", "0.1", parts, "1");
		ReplenishResource refill = (ReplenishResource) act("Refill", Activity.ActivityType.REPLENISH_RESOURCE);
		refill.addReplenishAction(parts, "5", false);
		link(generate(part, "1", "1"), build, act("Done", Activity.ActivityType.DISPOSE));
		link(generate(truck, "1", "10"), refill, act("Gone", Activity.ActivityType.DISPOSE));
		SIMPROCEngine engine = run();
		// One part an hour holds the cart for the 0.5 h ride, so it is busy half the time, all of
		// it charged to Take. No part waits, because each is done before the next arrives.
		assertEquals(0.5, res(engine, cart, ResourceStat.UNITS_BUSY), 0.01);
		assertEquals(0.5, engine.getResourceByActivityStatistic(cart, take, AVERAGE, 1), 0.01);
		assertEquals(stat(engine, take, ActivityStat.NUMBER_RELEASED, COUNT), engine.getAttributeStatistic(gets, MAXIMUM, 1));
		assertEquals(0, stat(engine, take, ActivityStat.WAIT_TIME, MAXIMUM), 1e-9);
		// 5 parts at the start, 5 more at 0, 10, ..., 90 hours: 55 builds; the rest wait
		assertEquals(55, stat(engine, build, ActivityStat.NUMBER_RELEASED, COUNT));
		// The peak of 10 means a refill's 5 joined 5 still on hand at some point.
		assertEquals(10, engine.getResourceStatistic(parts, ResourceStat.CAPACITY, MAXIMUM, 1));
	}

	@Test
	void periodicDowntimeInterruptsAndEntitiesResume() throws Exception {
		newModel("Down", "03/04/2024", "0:0:0");
		// The run length replaces the end set by newModel: 79 h.
		model.setRunLength(79, TimeUnit.HOURS);
		Resource press = model.createResource("Press", null, "2", false, false, true, true);
		press.setExternalId("press");
		DowntimeSchedule s = press.createDowntime("D", Downtime.DowntimeTemplate.EMPTY).createDowntimeSchedule("Every8", DowntimeSchedule.ScheduleType.PERIODIC);
		// One unit goes down for 1 h every 8 h. The downs at 8, 16, ..., 72 h give nine unit-hours
		// in 79 h, and the next would start at 80 h, past the end.
		s.setPeriodicProperties("1", TimeUnit.HOURS, "8", TimeUnit.HOURS);
		s.setUnitsDown("1");
		s.setDowntimeOption(DowntimeSchedule.DowntimeOption.INTERRUPT_ACTIVITIES, false);
		Attribute cuts = counter("Cuts"), backs = counter("Backs");
		part.addEntityExpression(EntityExpression.ExpressionType.INTERRUPT_PROCESSING, "Model.Cuts := Model.Cuts + 1");
		part.addEntityExpression(EntityExpression.ExpressionType.RESUME_PROCESSING, "Model.Backs := Model.Backs + 1");
		Delay work = delay("Work", "0.8", press, "1");
		link(generate(part, "1", "Exp(0.5)"), work, act("Out", Activity.ActivityType.DISPOSE));
		// Built by hand instead of through run, so the monitor is registered before the start and
		// sees the first change of units down.
		SIMPROCEngine engine = SIMPROCFactory.newEngine(model);
		List<Object> down = new ArrayList<>();
		engine.addResourceMonitor(press, ResourceValue.UNITS_DOWN, e -> down.add(e.getNewValue()));
		assertTrue(engine.startSimulation());
		SimulationRunTest.waitFor(engine);
		assertFalse(engine.isError());
		// Planned down averages 9 / 79 while capacity still averages 2, so busy plus idle falls
		// short of 2 by that down time.
		assertEquals(9 / 79.0, res(engine, press, ResourceStat.UNITS_PLANNED_DOWN), 1e-9);
		assertEquals(2, res(engine, press, ResourceStat.CAPACITY), 1e-9);
		assertEquals(2 - 9 / 79.0, res(engine, press, ResourceStat.UNITS_BUSY) + res(engine, press, ResourceStat.UNITS_IDLE), 1e-9);
		// The first two recorded values: a unit goes down, then comes back.
		assertEquals(List.of(1.0, 0.0), down.subList(0, 2));
		double interrupted = engine.getAttributeStatistic(cuts, MAXIMUM, 1);
		assertTrue(interrupted >= 1, "interrupted " + interrupted);
		// Every interrupted entity resumes, so the two counters match.
		assertEquals(interrupted, engine.getAttributeStatistic(backs, MAXIMUM, 1));
		// Processing time leaves out the interrupted span and never tops the 0.8 h of work. Cycle
		// time includes that span, which the test expects to push some entity past 1.5 h.
		assertEquals(0.8, stat(engine, work, ActivityStat.PROCESSING_TIME, MAXIMUM), 1e-9);
		assertTrue(stat(engine, work, ActivityStat.CYCLE_TIME, MAXIMUM) > 1.5);
		assertEquals(stat(engine, work, ActivityStat.NUMBER_ACCEPTED, COUNT),
				stat(engine, work, ActivityStat.NUMBER_RELEASED, COUNT) + stat(engine, work, ActivityStat.NUMBER_REMAINING, COUNT));
	}

	@Test
	void monthlyCapacityAndAbsorptionCosts() throws Exception {
		newModel("Costs", "03/01/2024", "0:0:0");
		// Replaces the dates from newModel with two calendar months, January and February.
		model.setRunDatesAndTimes("01/01/2024", "0:0:0", "03/01/2024", "0:0:0");
		model.setCostPeriodType(CostPeriodType.MONTHLY);
		Resource machine = model.createResource("Machine", null, "1", false, false, true, true);
		machine.setPerTimeUnitCost("10", TimeUnit.HOURS);
		machine.setFixedCost("300", CostPeriodType.MONTHLY);
		Delay cut = delay("Cut", "1", machine, "1");
		link(generate(part, "1", "4"), cut, act("Out", Activity.ActivityType.DISPOSE));
		SIMPROCEngine engine = run();
		List<CostPeriod> months = model.getCostPeriods();
		assertEquals(List.of("Month1", "Month2"), months.stream().map(CostPeriod::getName).toList());
		// January: 186 busy hours of 744; February: 174 of 696; 10 an hour, 300 a month
		double[][] expected = {{1860 + 75, 1860 + 300}, {1740 + 75, 1740 + 300}};
		// Capacity cost adds the fixed 300 in proportion to busy time: 300 × 186 / 744 = 75 and
		// 300 × 174 / 696 = 75. Absorption adds all 300. Only Part uses Cut, and only Cut uses
		// Machine, so every pairing shows the same figures.
		for (int m = 0; m < 2; m++) {
			CostPeriod p = months.get(m);
			assertEquals(expected[m][0], engine.getResourceByActivityCostStatistic(p, machine, cut, CostType.CAPACITY, MAXIMUM, 1), 1e-6);
			assertEquals(expected[m][1], engine.getResourceByActivityCostStatistic(p, machine, cut, CostType.ABSORPTION, MAXIMUM, 1), 1e-6);
			assertEquals(expected[m][1], engine.getResourceByEntityCostStatistic(p, machine, part, CostType.ABSORPTION, MAXIMUM, 1), 1e-6);
			assertEquals(expected[m][0], engine.getActivityByEntityCostStatistic(p, cut, part, CostType.CAPACITY, MAXIMUM, 1), 1e-6);
		}
		// Totals over both months: capacity 1935 + 1815 = 3750, absorption 2160 + 2040 = 4200.
		assertEquals(3750, engine.getTotalCostStatistic(CostType.CAPACITY, AVERAGE, 1), 1e-6);
		assertEquals(4200, engine.getResourceTotalCostStatistic(machine, CostType.ABSORPTION, AVERAGE, 1), 1e-6);
		assertEquals(4200, engine.getActivityTotalCostStatistic(cut, CostType.ABSORPTION, AVERAGE, 1), 1e-6);
		assertEquals(3750, engine.getEntityTotalCostStatistic(part, CostType.CAPACITY, AVERAGE, 1), 1e-6);
		File report = File.createTempFile("report", ".csv");
		assertTrue(engine.createStandardReport(report));
		String text = Files.readString(report.toPath());
		// The file is deleted before the section checks, so a failing check leaves no file behind.
		report.delete();
		assertTrue(text.contains("\nResource\n") && text.contains("\nResource by Activity\n") && text.contains("\nCost\n"), text);
		assertTrue(text.contains("\nMachine:Cut,Units busy,"), text);
	}

	/** One entity of the type at that date and time. */
	Generate once(EntityType type, String date, String time) {
		// A 100 h interval and a maximum count of 1 make the schedule yield a single entity at its
		// start date and time.
		Generate g = generate(type, "1", "100");
		g.getGenerateSchedule("S").setScheduleStartEnd(date, time, "12/31/2024", "0:0:0", "1", false);
		return g;
	}

	DowntimeSchedule downtime(Resource r, DowntimeSchedule.ScheduleType type) {
		// Each call adds a new empty-template downtime D with one schedule S.
		return r.createDowntime("D", Downtime.DowntimeTemplate.EMPTY).createDowntimeSchedule("S", type);
	}

	@Test
	void policiesFractionalUnitsAndBalkingWithReservedUnits() throws Exception {
		newModel("Policies", "03/01/2024", "10:0:0");
		ResourceUsage.ResourcePolicy[] policies = {ResourceUsage.ResourcePolicy.ALL_MEMBERS, ResourceUsage.ResourcePolicy.ANY_MEMBER,
			ResourceUsage.ResourcePolicy.NUMBER_OF, ResourceUsage.ResourcePolicy.RESERVE_AS_AVAILABLE, ResourceUsage.ResourcePolicy.ANY_MEMBER,
			ResourceUsage.ResourcePolicy.RESERVE_AS_AVAILABLE};
		// Row i describes delay Pi: its resources' units, the expected busy units per resource,
		// the maximum wait, the units reserved on its first resource, and, at line end, whether
		// one entity balks.
		String[][] units = {{"1", "1"}, {"1", "1"}, {"1", "1", "1"}, {"2", "1"}, {"1"}, {"2", "1"}};
		double[][] busy = {{0.2, 0.2}, {0.1, 0.1}, {0.2, 0.1, 0.1}, {0.2, 0.2}, {0.1}, {0.1, 0.1}};
		double[] waitMax = {1, 0, 1, 1, 0, 0.5}, reserved = {0, 0, 0, 0.1, 0, 0.05};
		Resource[][] resources = new Resource[6][];
		Delay[] delays = new Delay[6];
		Activity out = act("Out", Activity.ActivityType.DISPOSE);
		// Each Pi gets two parts at 0 h, each needing 1 h of work.
		for (int i = 0; i < 6; i++) {
			delays[i] = delay("P" + i, "1", null, null);
			resources[i] = new Resource[units[i].length];
			for (int j = 0; j < units[i].length; j++) {
				// Only the R4 resource gets the fourth flag set. With requests of 0.5, its single
				// unit serves both parts at once: 1 unit-hour, 0.1 busy, no wait.
				resources[i][j] = model.createResource("R" + i + j, null, units[i][j], i == 4, false, true, true);
				delays[i].addResourceRequest(resources[i][j], i == 4 ? "0.5" : "1");
			}
			// NUMBER_OF takes a count of 2; the other policies take null.
			delays[i].setResourcePolicy(policies[i], i == 2 ? "2" : null);
			link(generate(part, "2", "100"), delays[i], out);
		}
		delays[5].setMaxWait("0.5", TimeUnit.HOURS);
		SIMPROCEngine engine = run();
		// ALL_MEMBERS serves the two parts one after the other on both resources (0.2 each, second
		// waits 1 h). ANY_MEMBER puts them on different resources at once. NUMBER_OF uses R20
		// twice and R21 and R22 once. Under RESERVE_AS_AVAILABLE the second part holds one of
		// R30's two units through its 1 h wait (0.1 reserved). With the 0.5 h limit it reserves
		// for 0.5 h and then balks (0.05).
		for (int i = 0; i < 6; i++) {
			for (int j = 0; j < busy[i].length; j++) assertEquals(busy[i][j], res(engine, resources[i][j], ResourceStat.UNITS_BUSY), 1e-9, i + "," + j);
			assertEquals(reserved[i], res(engine, resources[i][0], ResourceStat.UNITS_RESERVED), 1e-9, "reserved " + i);
			assertEquals(waitMax[i], stat(engine, delays[i], ActivityStat.WAIT_TIME, MAXIMUM), 1e-9, "wait " + i);
			assertEquals(i == 5 ? 1 : 0, stat(engine, delays[i], ActivityStat.NUMBER_BALKED, COUNT));
		}
		// All twelve parts reach Out, the balked one included.
		assertEquals(12, stat(engine, out, ActivityStat.NUMBER_ACCEPTED, COUNT));
	}

	@Test
	void preemptionTakesFromTheLowestPriorityAndTheQueueKeepsPriorityOrder() throws Exception {
		newModel("Preempt", "03/01/2024", "10:0:0");
		// Priorities are Part 1, Mid 2 and High 5; only High has the fourth flag set.
		EntityType low = part, mid = model.createEntityType("Mid", null, 2, false, true), high = model.createEntityType("High", null, 5, true, true);
		Resource r = model.createResource("R", null, "2", false, false, true, true), s = model.createResource("S", null, "1", false, false, true, true);
		Delay work = delay("Work", "3", r, "1"), line = delay("Line", "3", s, "1");
		Activity out = act("Out", Activity.ActivityType.DISPOSE);
		link(generate(low, "1", "100"), work, out);
		link(generate(mid, "1", "100"), work);
		link(once(high, "03/01/2024", "1:0:0"), work);
		// On Line, two Parts at 0 h and one Mid at 0.5 h share S's single unit.
		link(generate(low, "2", "100"), line, out);
		link(once(mid, "03/01/2024", "0:30:0"), line);
		SIMPROCEngine engine = run();
		// High takes the unit of Part (priority 1, not Mid) at 1; Part gets one back when Mid ends at 3
		double[] cycle = {5, 3, 3};
		EntityType[] types = {low, mid, high};
		for (int i = 0; i < 3; i++)
			assertEquals(cycle[i], engine.getActivityByEntityStatistic(work, types[i], ActivityStat.CYCLE_TIME, MAXIMUM, 1), 1e-9, types[i].getName());
		// Part still shows 3 h of processing: 1 h before High takes its unit and 2 h after, from 3
		// to 5 h.
		assertEquals(3, engine.getActivityByEntityStatistic(work, low, ActivityStat.PROCESSING_TIME, MAXIMUM, 1), 1e-9);
		// On Line the first Part runs 0 to 3 h. Mid, though it came after the second Part, goes
		// next from 3 to 6 h (cycle 5.5), and the second Part runs 6 to 9 h (cycle 9).
		assertEquals(5.5, engine.getActivityByEntityStatistic(line, mid, ActivityStat.CYCLE_TIME, MAXIMUM, 1), 1e-9);
		assertEquals(9, engine.getActivityByEntityStatistic(line, low, ActivityStat.CYCLE_TIME, MAXIMUM, 1), 1e-9);
	}

	@Test
	void calendarWeeklyAndUsageDowntimesWithResourceExpressions() throws Exception {
		newModel("Types", "03/01/2024", "10:0:0");
		Resource cal = model.createResource("Cal", null, "1", false, false, true, true), week = model.createResource("Week", null, "2", false, false, true, true);
		Resource byTime = model.createResource("ByTime", null, "1", false, false, true, true), byUnits = model.createResource("ByUnits", null, "1", false, false, true, true);
		DowntimeSchedule c = downtime(cal, DowntimeSchedule.ScheduleType.CALENDAR);
		// An unplanned 15-minute outage at half past each hour: ten in the 10 h run, 2.5 h in all,
		// an average of 0.25.
		c.setCalendarProperties(CalendarType.HOURLY, null, null, null, null, "30", "0", null, null, null, null, "15", TimeUnit.MINUTES);
		c.setPlanned(false);
		DowntimeSchedule w = downtime(week, DowntimeSchedule.ScheduleType.WEEKLY);
		// One of Week's two units is down 02:00 to 04:00 on Fridays. The 0.2 below needs the run's
		// one day to be a Friday: 2 unit-hours over 10 h.
		w.setWeeklyProperties(DayOfWeek.FRIDAY, "02:00:00", "04:00:00");
		w.setUnitsDown("1");
		// ByTime is in constant use with a part an hour. After each 2 h of use it is down 1 h, at
		// 2 to 3, 5 to 6 and 8 to 9 h, an average of 0.3.
		downtime(byTime, DowntimeSchedule.ScheduleType.USAGE).setUsageProperties(DowntimeSchedule.UsageType.TIME_BASED, "2", TimeUnit.HOURS, "1", TimeUnit.HOURS);
		DowntimeSchedule units = downtime(byUnits, DowntimeSchedule.ScheduleType.USAGE);
		assertEquals(DowntimeSchedule.UsageType.TIME_BASED, units.getUsageType());
		// A new usage schedule reports TIME_BASED until changed; the unit-based form counts 3 uses
		// and takes no time unit for that count. ByUnits serves at 0, 1 and 2 h, is down 3 to 4 h,
		// serves 4, 5 and 6 h, and is down 7 to 8 h: 0.2.
		units.setUsageProperties(DowntimeSchedule.UsageType.UNIT_BASED, "3", null, "1", TimeUnit.HOURS);
		assertEquals(DowntimeSchedule.UsageType.UNIT_BASED, units.getUsageType());
		week.createAttribute("Downs", null, null, Attribute.AttributeMode.INTEGER, "0");
		// Uses is made through the model with the RESOURCE type, while Downs is made on Week
		// alone.
		model.createAttribute("Uses", null, Attribute.AttributeType.RESOURCE, Attribute.AttributeMode.INTEGER, "0");
		Attribute downs = counter("WeekDowns"), uses = counter("UnitUses");
		// Downs grows by capacity minus one at each downtime start. The single Friday outage
		// leaves it at 1, so capacity evaluates to 2 there.
		week.addExpression(ResourceExpression.ExpressionType.START_DOWNTIME, "Resource.Downs := Resource.Downs + Evl(capacity) - 1");
		week.addExpression(ResourceExpression.ExpressionType.END_SIMULATION, "Model.WeekDowns := Resource.Downs");
		// Uses counts each time ByUnits is obtained, which the test matches against the count of
		// waits at Counted.
		byUnits.addExpression(ResourceExpression.ExpressionType.GET_RESOURCE, "Resource.Uses := Resource.Uses + 1");
		byUnits.addExpression(ResourceExpression.ExpressionType.END_SIMULATION, "Model.UnitUses := Resource.Uses");
		Delay timed = delay("Timed", "1", byTime, "1"), counted = delay("Counted", "1", byUnits, "1");
		Activity out = act("Out", Activity.ActivityType.DISPOSE);
		link(generate(part, "1", "1"), timed, out);
		link(generate(part, "1", "1"), counted, out);
		SIMPROCEngine engine = run();
		assertEquals(0.25, res(engine, cal, ResourceStat.UNITS_UNPLANNED_DOWN), 1e-9);
		assertEquals(0, res(engine, cal, ResourceStat.UNITS_PLANNED_DOWN), 1e-9);
		assertEquals(0.2, res(engine, week, ResourceStat.UNITS_PLANNED_DOWN), 1e-9);
		assertEquals(1, engine.getAttributeStatistic(downs, MAXIMUM, 1));
		assertEquals(0.3, res(engine, byTime, ResourceStat.UNITS_PLANNED_DOWN), 1e-9);
		assertEquals(0.2, res(engine, byUnits, ResourceStat.UNITS_PLANNED_DOWN), 1e-9);
		assertEquals(stat(engine, counted, ActivityStat.WAIT_TIME, COUNT), engine.getAttributeStatistic(uses, MAXIMUM, 1));
	}

	@Test
	void downtimePoliciesWaitForIdleUnitsOrAnEmptyQueueOrInterrupt() throws Exception {
		newModel("Policies", "03/01/2024", "10:0:0");
		DowntimeSchedule.DowntimeOption[] options = {DowntimeSchedule.DowntimeOption.START_WHEN_IDLE,
			DowntimeSchedule.DowntimeOption.START_WHEN_QUEUE_EMPTY, DowntimeSchedule.DowntimeOption.INTERRUPT_ACTIVITIES};
		Resource other = model.createResource("Other", null, "1", false, false, true, true);
		Activity out = act("Out", Activity.ActivityType.DISPOSE);
		Delay[] delays = new Delay[3];
		for (int i = 0; i < 3; i++) {
			Resource r = model.createResource("R" + i, null, "1", false, false, true, true);
			Downtime d = r.createDowntime("D", Downtime.DowntimeTemplate.EMPTY);
			// The window ends at 1:30 h, so only the 1 h outage due at 1 h falls inside it.
			d.setStartEnd("03/01/2024", "0:0:0", "03/01/2024", "1:30:0");
			DowntimeSchedule s = d.createDowntimeSchedule("S", DowntimeSchedule.ScheduleType.PERIODIC);
			s.setPeriodicProperties("1", TimeUnit.HOURS, "1", TimeUnit.HOURS);
			s.setDowntimeOption(options[i], false);
			delays[i] = delay("Use" + i, "3", r, "1");
			// Each Use gets two parts at 0 h needing 3 h on one unit.
			link(generate(part, "2", "100"), delays[i], out);
		}
		delays[2].addResourceRequest(other, "1");
		delays[2].setResourcePolicy(ResourceUsage.ResourcePolicy.ALL_MEMBERS, null);
		delays[2].setReleaseAtStartOfDowntime(true);
		SIMPROCEngine engine = run();
		// START_WHEN_IDLE: first part 0 to 3 h, outage 3 to 4 h, second part 4 to 7 h.
		// START_WHEN_QUEUE_EMPTY: the second part runs 3 to 6 h before the outage.
		// INTERRUPT_ACTIVITIES: the first part stops at 1 h, resumes at 2 h and ends at 4 h (the
		// minimum of 4); the second ends at 7 h.
		double[] last = {7, 6, 7};
		for (int i = 0; i < 3; i++)
			assertEquals(last[i], stat(engine, delays[i], ActivityStat.CYCLE_TIME, MAXIMUM), 1e-9, "policy " + i);
		assertEquals(4, stat(engine, delays[2], ActivityStat.CYCLE_TIME, MINIMUM), 1e-9);
		// Other is let go at the outage start, so it is busy 0 to 1, 2 to 4 and 4 to 7 h: 6 h of
		// 10.
		assertEquals(0.6, res(engine, other, ResourceStat.UNITS_BUSY), 1e-9);
	}

	@Test
	void costsAccrueOnEachSideOfAPeriodBoundary() throws Exception {
		// A 14-day run split into weekly cost periods.
		newModel("Boundary", "03/15/2024", "0:0:0");
		model.setCostPeriodType(CostPeriodType.WEEKLY);
		Resource m = model.createResource("M", null, "1", false, false, true, true);
		m.setPerTimeUnitCost("1", TimeUnit.HOURS);
		m.setFixedCost("168", CostPeriodType.WEEKLY);
		m.setPerEntityCost("5");
		m.setPerUnitCost("2");
		Delay hold = delay("Hold", "48", m, "1");
		// The single part arrives at 144 h, one day before the first week ends, and holds M for 48
		// h, 24 in each week.
		link(once(part, "03/07/2024", "0:0:0"), hold, act("Out", Activity.ActivityType.DISPOSE));
		SIMPROCEngine engine = run();
		List<CostPeriod> weeks = model.getCostPeriods();
		// 24 busy hours in each week: Week1 also has the entity's 5 + 2
		double[][] expected = {{24 + 24 + 7, 24 + 168 + 7}, {24 + 24, 24 + 168}};
		// The fixed share in each capacity figure is 168 × 24 / 168 = 24, while absorption takes
		// the whole 168. The capacity total is 55 + 48 = 103.
		for (int i = 0; i < 2; i++) {
			assertEquals(expected[i][0], engine.getResourceByEntityCostStatistic(weeks.get(i), m, part, CostType.CAPACITY, MAXIMUM, 1), 1e-6);
			assertEquals(expected[i][1], engine.getResourceByActivityCostStatistic(weeks.get(i), m, hold, CostType.ABSORPTION, MAXIMUM, 1), 1e-6);
		}
		assertEquals(103, engine.getTotalCostStatistic(CostType.CAPACITY, MAXIMUM, 1), 1e-6);
	}

	@Test
	void levelsStartWithTheReplicationAndADowntimeEndsWithIt() throws Exception {
		newModel("Ends", "03/01/2024", "6:0:0");
		// Two replications of a 6 h run.
		model.setRunSettings(TimeUnit.HOURS, 2, 0, TimeUnit.HOURS, false, true);
		Resource press = model.createResource("Press", null, "1", false, false, true, true);
		// A 2 h outage due at 5 h is cut to 1 h by the end, so planned down averages 1/6. It does
		// not carry into replication 2, whose minimum is again 0, and capacity stays at 1
		// throughout.
		downtime(press, DowntimeSchedule.ScheduleType.PERIODIC).setPeriodicProperties("2", TimeUnit.HOURS, "5", TimeUnit.HOURS);
		SIMPROCEngine engine = run();
		for (int rep = 1; rep <= 2; rep++) {
			assertEquals(1 / 6.0, engine.getResourceStatistic(press, ResourceStat.UNITS_PLANNED_DOWN, AVERAGE, rep), 1e-9);
			assertEquals(0, engine.getResourceStatistic(press, ResourceStat.UNITS_PLANNED_DOWN, MINIMUM, rep));
			assertEquals(1, engine.getResourceStatistic(press, ResourceStat.CAPACITY, MINIMUM, rep));
		}
	}

	@Test
	void aRefusedMaxWaitLeavesNoMaxWait() throws Exception {
		newModel("RefusedWait", "03/01/2024", "4:0:0");
		Resource clerk = model.createResource("Clerk", null, "1", false, false, true, true);
		Generate gen = generate(part, "3", "10");
		Delay serve = delay("Serve", "1", clerk, "1");
		// An unreadable duration is refused with IllegalArgumentException. Three parts at 0 h on
		// one clerk then end at 1, 2 and 3 h, inside the 4 h run; the third waits 2 h, yet none
		// balks.
		assertThrows(IllegalArgumentException.class, () -> serve.setMaxWait("soon", TimeUnit.MINUTES));
		Dispose out = (Dispose) act("Out", Activity.ActivityType.DISPOSE);
		link(gen, serve, out);
		SIMPROCEngine engine = run();
		assertEquals(0, stat(engine, serve, ActivityStat.NUMBER_BALKED, COUNT));
		assertEquals(3, stat(engine, serve, ActivityStat.NUMBER_RELEASED, COUNT));
	}
}
