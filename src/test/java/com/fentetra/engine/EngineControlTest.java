/*
 * These tests build one small model per engine through the public API and run it in real time.
 * newModel refills the shared fields part, work and x, which the assertions then use to query the
 * engine. The control test holds the engine at its first acceptance by blocking a monitor callback
 * on latches, inspects its state, and then stops it. The other tests run the same engine several
 * times, so parameter overrides, monitor removal and changed run settings must carry over to the
 * next run.
 */
package com.fentetra.engine;

import static org.junit.jupiter.api.Assertions.*;

import com.fentetra.intf.*;
import com.fentetra.intf.Process;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Engine control, model parameters, monitors and the standard report, through the public API. */
class EngineControlTest {
	/**
	 * Each newModel call replaces this; the report test later edits it to change the replication
	 * count before rerunning the same engine.
	 */
	private SIMPROCModel model;
	private EntityType part;
	private Delay work;
	private Attribute x;

	/** Generate (every interval hours) -> Work (Evl(Model.X) hours, X = 5) -> Out, 10 hours. */
	private SIMPROCEngine newModel(String name, int reps, String interval, boolean stats) {
		model = SIMPROCFactory.newModel(name);
		Process top = model.getTopProcess();
		part = model.createEntityType("Part", null, 1, false, true);
		// X is a model parameter so the engine can override it; Work's duration evaluates it,
		// which makes Work's maximum cycle time equal X hours.
		x = model.createAttribute("X", null, Attribute.AttributeType.MODEL, Attribute.AttributeMode.INTEGER, "5");
		x.setModelParameter(true);
		Generate gen = (Generate) model.createActivity("Gen", null, Activity.ActivityType.GENERATE, top, true, true);
		GenerateSchedule s = gen.createGenerateSchedule("S", GenerateSchedule.ScheduleType.PERIODIC, null);
		s.setEntityAndQuantity(part, "1");
		s.setInterval(interval, TimeUnit.HOURS);
		work = (Delay) model.createActivity("Work", "work", Activity.ActivityType.DELAY, top, true, true);
		work.setDuration("Evl(Model.X)", TimeUnit.HOURS);
		Activity out = model.createActivity("Out", null, Activity.ActivityType.DISPOSE, top, true, true);
		model.connectActivities(gen.getPad(Pad.PadType.OUTPUT), work.getPad(Pad.PadType.INPUT), null);
		model.connectActivities(work.getPad(Pad.PadType.OUTPUT), out.getPad(Pad.PadType.INPUT), null);
		model.setRunSettings(TimeUnit.HOURS, reps, 0, TimeUnit.HOURS, false, true);
		// The run covers ten hours from midnight, so a one-hour interval gives the ten acceptances
		// counted in the parameters test.
		model.setRunDatesAndTimes("03/01/2024", "0:0:0", "03/01/2024", "10:0:0");
		model.setGlobalStatisticsCollection(stats, stats, stats, stats, stats, stats, stats);
		model.setOutputTimeUnit(TimeUnit.HOURS);
		return SIMPROCFactory.newEngine(model);
	}

	/**
	 * Fails at once if the engine refuses to start, then blocks until the run ends.
	 */
	private static void run(SIMPROCEngine engine) throws InterruptedException {
		assertTrue(engine.startSimulation());
		SimulationRunTest.waitFor(engine);
	}

	/**
	 * Maximum Work cycle time in replication 1; because the duration is constant, it reads back
	 * the X used.
	 */
	private double maxCycle(SIMPROCEngine engine) {
		return engine.getActivityStatistic(work, ActivityStat.CYCLE_TIME, StatisticType.MAXIMUM, 1);
	}

	@Test
	void controlsARunningSimulation() throws Exception {
		SIMPROCEngine engine = newModel("Control", 2, "1", false);
		// reached fires on the first acceptance; release keeps the callback blocked for up to 5
		// seconds, which freezes the run so its state can be read.
		CountDownLatch reached = new CountDownLatch(1), release = new CountDownLatch(1);
		engine.addActivityMonitor(work, ActivityValue.NUMBER_ACCEPTED, e -> {
			reached.countDown();
			try {
				release.await(5, java.util.concurrent.TimeUnit.SECONDS);
			} catch (InterruptedException ignored) {
			}
		});
		assertFalse(engine.isSimulating());
		// No replication is current before the first start.
		assertEquals(-1, engine.getCurrentReplication());
		assertTrue(engine.startSimulation());
		assertTrue(reached.await(5, java.util.concurrent.TimeUnit.SECONDS));
		// A second start is refused while a run is in progress.
		assertFalse(engine.startSimulation());
		assertTrue(engine.isSimulating());
		assertFalse(engine.isSimulationComplete());
		assertEquals(1, engine.getCurrentReplication());
		// The first acceptance comes one hour in; Calendar.MONTH is zero-based, so 2 is March, the
		// run's start month.
		assertEquals(60, engine.getSimulationTime(TimeUnit.MINUTES));
		Calendar c = engine.getSimulationCalendar();
		assertEquals(List.of(2024, 2, 1, 1, 0), List.of(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)));
		// Stopping before release means the run halts as soon as the callback returns.
		engine.stopSimulation();
		release.countDown();
		SimulationRunTest.waitFor(engine);
		assertTrue(engine.isHaltedEarly());
		assertFalse(engine.isError());
		// The halted run yields no report, and with collection switched off here, the statistic
		// getter throws.
		assertFalse(engine.createStandardReport(new File("unused.csv")));
		assertThrows(UnsupportedOperationException.class, () -> maxCycle(engine));
	}

	@Test
	void modelParametersAndMonitorsChangeTheNextRun() throws Exception {
		SIMPROCEngine engine = newModel("Parameters", 1, "1", true);
		List<Object> first = new ArrayList<>(), second = new ArrayList<>();
		java.beans.PropertyChangeListener a = e -> first.add(e.getNewValue()), b = e -> second.add(e.getNewValue());
		engine.addActivityMonitor(work, ActivityValue.NUMBER_ACCEPTED, a);
		engine.addActivityMonitor(work, ActivityValue.NUMBER_ACCEPTED, b);
		// The override applies to the next run only; later runs test its reset.
		engine.setModelParameter(x, "3");
		run(engine);
		assertEquals(3, maxCycle(engine));
		assertEquals(10.0, ((Number) first.get(first.size() - 1)).doubleValue());
		// Both listeners on the same value receive identical sequences.
		assertEquals(first, second);

		engine.removeActivityMonitor(work, ActivityValue.NUMBER_ACCEPTED, a);
		engine.resetModelParameter(x);
		run(engine);
		assertEquals(5, maxCycle(engine));
		// Once removed, a keeps its ten events while b gains ten more.
		assertEquals(10, first.size());
		assertEquals(20, second.size());

		engine.setModelParameter(x, "2");
		// Resetting all parameters drops the pending 2, so X is back to its default of 5.
		engine.resetAllModelParameters();
		run(engine);
		assertEquals(5, maxCycle(engine));
	}

	private static List<String> lines(File file) throws Exception {
		return Files.readAllLines(file.toPath());
	}

	/** The count of created parts in the report block whose title ends with the given text. */
	private static double created(List<String> lines, String title) {
		// Finds the block by its exact title row; the row search stops at the next block's title.
		int at = lines.indexOf("Standard Report,Report," + title);
		assertTrue(at >= 0, title);
		for (int i = at + 1; i < lines.size() && !lines.get(i).startsWith("Standard Report"); i++)
			if (lines.get(i).startsWith("Part,Number created,")) return Double.parseDouble(lines.get(i).split(",")[6]);
		// fail always throws; its generic return only lets the method end here.
		return fail("no Part row in " + title);
	}

	@Test
	void standardReportHasABlockPerReplicationThenSumAndAverage(@TempDir File dir) throws Exception {
		// Exponential arrivals make the created counts differ between replications, which the
		// inequality below relies on.
		SIMPROCEngine engine = newModel("Report", 1, "Exp(1)", true);
		File file = new File(dir, "report.csv");
		// No report exists before any run.
		assertFalse(engine.createStandardReport(file));
		run(engine);
		// Passing a directory as the report target raises an exception rather than returning
		// false.
		assertThrows(SIMPROCException.class, () -> engine.createStandardReport(dir));
		assertTrue(engine.createStandardReport(file));
		List<String> one = lines(file);
		assertEquals(engine.getEntityStatistic(part, EntityTypeStat.NUMBER_CREATED, StatisticType.COUNT, 1), created(one, "Replication 1"));
		assertTrue(one.contains("Name,Statistic,Average,Std Dev,Minimum,Maximum,Count"));
		// A single replication gives no Sum or Average blocks.
		assertFalse(one.stream().anyMatch(l -> l.endsWith(",Sum") || l.endsWith(",Average")));

		// Editing the model after the engine was built takes effect in the next run.
		model.setRunSettings(TimeUnit.HOURS, 2, 0, TimeUnit.HOURS, false, true);
		run(engine);
		assertTrue(engine.createStandardReport(file));
		List<String> two = lines(file);
		double r1 = created(two, "Replication 1"), r2 = created(two, "Replication 2");
		assertNotEquals(r1, r2);
		assertEquals(r1 + r2, created(two, "Sum"));
		assertEquals((r1 + r2) / 2, created(two, "Average"));
		assertTrue(two.indexOf("Standard Report,Report,Replication 2") < two.indexOf("Standard Report,Report,Sum"));
		assertTrue(two.indexOf("Standard Report,Report,Sum") < two.indexOf("Standard Report,Report,Average"));
	}
}
