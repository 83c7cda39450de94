/*
 * Builds a model of three activities (generate, delay, dispose) joined in a line, sets its run and
 * statistics options, runs it and polls until the run is complete. It then prints each
 * replication's customer count and serve time, prints an average over the replications, and writes
 * the standard report to the file named by args[0].
 */
import com.fentetra.intf.*;
import com.fentetra.intf.Process;

import java.io.File;

/**
 * Customers arrive about every 10 minutes, are served in 5 to 12 minutes and leave: 2 replications of an 8-hour day.
 * Prints a few statistics and writes the standard report (CSV) to the file named by the first argument.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		SIMPROCModel model = SIMPROCFactory.newModel("Example");
		Process top = model.getTopProcess();
		EntityType customer = model.createEntityType("Customer", null, 1, false, true);
		Generate arrive = (Generate) model.createActivity("Arrive", null, Activity.ActivityType.GENERATE, top, true, true);
		GenerateSchedule schedule = arrive.createGenerateSchedule("Arrivals", GenerateSchedule.ScheduleType.PERIODIC, null);
		schedule.setEntityAndQuantity(customer, "1");
		schedule.setInterval("Exp(10)", TimeUnit.MINUTES);
		Delay serve = (Delay) model.createActivity("Serve", null, Activity.ActivityType.DELAY, top, true, true);
		serve.setDuration("Tri(5,8,12)", TimeUnit.MINUTES);
		Dispose leave = (Dispose) model.createActivity("Leave", null, Activity.ActivityType.DISPOSE, top, true, true);
		model.connectActivities(arrive.getPad(Pad.PadType.OUTPUT), serve.getPad(Pad.PadType.INPUT), null);
		model.connectActivities(serve.getPad(Pad.PadType.OUTPUT), leave.getPad(Pad.PadType.INPUT), null);
		model.setRunSettings(TimeUnit.HOURS, 2, 0, TimeUnit.HOURS, false, true);
		model.setRunLength(8, TimeUnit.HOURS);
		model.setGlobalStatisticsCollection(true, true, true, true, true, true, true);
		model.setOutputTimeUnit(TimeUnit.MINUTES);

		SIMPROCEngine engine = SIMPROCFactory.newEngine(model);
		// The loop below waits in 10 ms steps until the run is complete, so the statistics are
		// read only after that.
		engine.startSimulation();
		while (!engine.isSimulationComplete()) Thread.sleep(10);
		// Replications are numbered from 1, and the count of disposed customers is printed with no
		// decimals.
		for (int rep = 1; rep <= 2; rep++)
			System.out.printf("Replication %d: %.0f customers served, average time in Serve %.2f minutes%n", rep,
					engine.getEntityStatistic(customer, EntityTypeStat.NUMBER_DISPOSED, StatisticType.COUNT, rep),
					engine.getActivityStatistic(serve, ActivityStat.CYCLE_TIME, StatisticType.AVERAGE, rep));
		// Replication -1 asks for the average over the replications, as getStatValue describes.
		System.out.printf("Average number in Serve over both replications: %.3f%n",
				engine.getActivityStatistic(serve, ActivityStat.NUMBER_IN, StatisticType.AVERAGE, -1));
		// The program needs one argument; with none, args[0] throws ArrayIndexOutOfBoundsException
		// here.
		engine.createStandardReport(new File(args[0]));
		System.out.println("Standard report written to " + args[0]);
	}
}
