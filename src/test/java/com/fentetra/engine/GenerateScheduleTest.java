/*
 * Checks each generate schedule type by counting the entities created in a run. Each Generate has
 * an entity type of its own, and all of them feed the one Dispose named Out. generate makes the
 * activity, keeps it in gen and returns its first schedule, so sub, and the expression in the file
 * test, apply to the most recent Generate and must follow its generate call. Entity types are kept
 * in a map by name: type returns the existing one for a repeated name, and created looks names up
 * there, so any type a test counts must have been made through type.
 */
package com.fentetra.engine;

import static com.fentetra.intf.GenerateSchedule.ScheduleType.*;
import static org.junit.jupiter.api.Assertions.*;

import com.fentetra.intf.*;
import com.fentetra.intf.Process;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Generate schedules of every type at run time: Generate -> Dispose models whose created counts are counted by hand. */
class GenerateScheduleTest {
	private SIMPROCModel model;
	private Process top;
	private Activity out;
	/**
	 * Keyed by entity type name; created reads from it, so a type made outside type would give a
	 * null lookup.
	 */
	private final Map<String, EntityType> types = new HashMap<>();
	private SIMPROCEngine engine;
	/**
	 * The Generate from the latest generate call; sub adds its schedules there.
	 */
	private Generate gen;

	/** A model run from start to end (dates at 00:00, hours as the base unit). Mon 03/04/2024 is a Monday. */
	private void newModel(String start, String end) {
		model = SIMPROCFactory.newModel("Schedules");
		top = model.getTopProcess();
		out = model.createActivity("Out", null, Activity.ActivityType.DISPOSE, top, true, true);
		model.setRunSettings(TimeUnit.HOURS, 1, 0, TimeUnit.HOURS, false, true);
		// Both times are midnight, so a run that ends on its start date has no length; the
		// cyclical tests reset the end to 20:00 afterwards.
		model.setRunDatesAndTimes(start, "0:0:0", end, "0:0:0");
		model.setGlobalStatisticsCollection(true, true, true, true, true, true, true);
	}

	private EntityType type(String name) {
		// computeIfAbsent makes each name's type once, so generate reuses a type the test created
		// earlier, as the file test does for Box.
		return types.computeIfAbsent(name, n -> model.createEntityType(n, null, 1, false, true));
	}

	/** A Generate of its own entity type (name) with one schedule of that type, linked to Out. */
	private GenerateSchedule generate(String name, GenerateSchedule.ScheduleType scheduleType) {
		gen = (Generate) model.createActivity("Gen" + name, null, Activity.ActivityType.GENERATE, top, true, true);
		// The Generate's own entity and quantity of 1. A schedule's setEntityAndQuantity replaces
		// the quantity for that schedule, as the Yearly and Date counts show.
		gen.setEntityAndQuantity(type(name), "1");
		model.connectActivities(gen.getPad(Pad.PadType.OUTPUT), out.getPad(Pad.PadType.INPUT), null);
		return gen.createGenerateSchedule(name, scheduleType, null);
	}

	private GenerateSchedule periodic(String name, String hours) {
		GenerateSchedule s = generate(name, PERIODIC);
		s.setInterval(hours, TimeUnit.HOURS);
		return s;
	}

	/** A sub-schedule of the cycle (of the last Generate) lasting hours. */
	private GenerateSchedule sub(GenerateSchedule cycle, String name, GenerateSchedule.ScheduleType type, String hours) {
		GenerateSchedule s = gen.createGenerateSchedule(name, type, cycle);
		// Calendar sub-schedules get no duration; the calendar tests pass null hours for them.
		if (type != CALENDAR) s.setCyclicalDuration(hours, TimeUnit.HOURS, "None", false);
		return s;
	}

	private void run() throws InterruptedException {
		engine = SIMPROCFactory.newEngine(model);
		assertTrue(engine.startSimulation());
		SimulationRunTest.waitFor(engine);
		assertFalse(engine.isError());
	}

	private double created(String name) {
		return engine.getEntityStatistic(types.get(name), EntityTypeStat.NUMBER_CREATED, StatisticType.COUNT, 1);
	}

	private static void calendar(GenerateSchedule s, CalendarType type, String month, String day, String year, String hour,
			String minute, DayOfWeek weekday) {
		// The four fields after minute are all 0.
		s.setCalendarProperties(type, month, day, year, hour, minute, "0", "0", "0", "0", weekday);
	}

	@Test
	void calendarOccurrencesAtTheSetDayAndTime() throws Exception {
		newModel("03/04/2024", "03/07/2024");
		// The run covers 72 h from a Monday midnight. The half-past hourly occurrence comes 72
		// times, the Wednesday 10:00 and day-5 noon occurrences once each, and the yearly one once
		// with two entities.
		calendar(generate("Hourly", CALENDAR), CalendarType.HOURLY, null, null, null, null, "30", null);
		calendar(generate("Weekly", CALENDAR), CalendarType.WEEKLY, null, null, null, "10", "0", DayOfWeek.WEDNESDAY);
		calendar(generate("Monthly", CALENDAR), CalendarType.MONTHLY, null, "5", null, "12", "0", null);
		GenerateSchedule yearly = generate("Yearly", CALENDAR);
		calendar(yearly, CalendarType.YEARLY, "3", "6", null, "6", "0", null);
		yearly.setEntityAndQuantity(type("Yearly"), "2");
		GenerateSchedule date = generate("Date", CALENDAR);
		calendar(date, CalendarType.DATE, "3", "4", "2024", "0", "0", null);
		date.setEntityAndQuantity(type("Date"), "3");
		calendar(generate("Later", CALENDAR), CalendarType.DATE, "3", "10", "2024", "0", "0", null);
		// No feed is ever attached to this schedule, so it creates nothing.
		generate("External", EXTERNAL);
		run();
		assertEquals(72, created("Hourly"));
		assertEquals(1, created("Weekly"));
		assertEquals(1, created("Monthly"));
		assertEquals(2, created("Yearly"));
		assertEquals(3, created("Date"), "an occurrence at the run start counts");
		assertEquals(0, created("Later"));
		assertEquals(0, created("External"), "no API feeds an External schedule");
	}

	@Test
	void calendarOccurrencesAcrossMonthAndYearEnds() throws Exception {
		newModel("12/15/2024", "03/15/2025");
		calendar(generate("Day31", CALENDAR), CalendarType.MONTHLY, null, "31", null, "0", "0", null);
		calendar(generate("NewYear", CALENDAR), CalendarType.YEARLY, "1", "1", null, "0", "0", null);
		calendar(generate("Leap", CALENDAR), CalendarType.YEARLY, "2", "29", null, "0", "0", null);
		calendar(generate("Sunday", CALENDAR), CalendarType.WEEKLY, null, null, null, "0", "0", DayOfWeek.SUNDAY);
		run();
		assertEquals(3, created("Day31"), "Dec 31, Jan 31 and Feb 28 (the last day of a shorter month)");
		assertEquals(1, created("NewYear"));
		assertEquals(1, created("Leap"), "Feb 29 is Feb 28 in 2025");
		assertEquals(13, created("Sunday"), "12/15/2024 to 03/09/2025");
	}

	@Test
	void weeklyFlaggedDaysBetweenStartAndEnd() throws Exception {
		newModel("03/04/2024", "03/11/2024");
		// The two schedules differ only in the at-start flag, which adds the 08:00 occurrence on
		// each of the five flagged weekdays: 45 - 40 = 5.
		for (String name : new String[] {"Office", "AtStart"}) {
			GenerateSchedule s = generate(name, WEEKLY);
			s.setInterval("30", TimeUnit.MINUTES);
			s.setGenerateAtStartOfFirstInterval(name.equals("AtStart"));
			for (DayOfWeek d : new DayOfWeek[] {DayOfWeek.MONDAY, DayOfWeek.TUESDAY, DayOfWeek.WEDNESDAY, DayOfWeek.THURSDAY, DayOfWeek.FRIDAY})
				s.setWeeklyDayProperties(d, "08:00:00", "12:00:00");
		}
		run();
		assertEquals(40, created("Office"), "08:30 to 12:00 (inclusive), 8 a day");
		assertEquals(45, created("AtStart"), "08:00 to 12:00, 9 a day");
	}

	@Test
	void cyclicalRunsSubSchedulesInOrderAndRepeats() throws Exception {
		newModel("03/04/2024", "03/04/2024");
		// Replaces the zero-length run from newModel with a 20 h one.
		model.setRunDatesAndTimes("03/04/2024", "0:0:0", "03/04/2024", "20:0:0");
		for (String name : new String[] {"Loop", "Twice"}) {
			GenerateSchedule c = generate(name, CYCLICAL);
			// Each cycle lasts 2 + 2 + 4 = 8 h. Loop's true flag keeps it going at 8 and 16 h past
			// the count of 2, while Twice stops after two cycles of 5 + 4, giving 18.
			c.setCyclicalRepeatProperties("2", name.equals("Loop"));
			sub(c, "Burst", SINGLE_EVENT, "2").setEntityAndQuantity(type(name), "5");
			sub(c, "Gap", NO_EVENT, "2");
			sub(c, "Steady", PERIODIC, "4").setInterval("1", TimeUnit.HOURS);
		}
		run();
		assertEquals(23, created("Loop"), "8 h cycles at 0, 8 and 16: 5 + (5..8 h) 4 each, then 5 at 16 h");
		assertEquals(18, created("Twice"));
	}

	@Test
	void cyclicalMaxCountsBothAndRepeats() throws Exception {
		newModel("03/04/2024", "03/04/2024");
		model.setRunDatesAndTimes("03/04/2024", "0:0:0", "03/04/2024", "20:0:0");
		GenerateSchedule capped = generate("Capped", CYCLICAL);
		capped.setCyclicalRepeatProperties("1", true);
		GenerateSchedule p = sub(capped, "P", PERIODIC, "4");
		// P's phase lasts 4 h but also has a count of 2. With false, the first limit reached ends
		// it, so each Capped cycle is 2 + 1 = 3 h; Both sets true and runs to both limits.
		p.setCyclicalDuration("4", TimeUnit.HOURS, "2", false);
		sub(capped, "Gap", NO_EVENT, "1");
		GenerateSchedule both = generate("Both", CYCLICAL);
		both.setCyclicalRepeatProperties("2", false);
		sub(both, "P", PERIODIC, "4").setCyclicalDuration("4", TimeUnit.HOURS, "6", true);
		sub(both, "Gap", NO_EVENT, "1");
		// This local named top hides the Process field only inside this method; generate still
		// uses the field.
		GenerateSchedule top = generate("Top", CYCLICAL);
		top.setCyclicalRepeatProperties("1", true);
		top.setScheduleStartEnd("03/04/2024", "0:0:0", "03/05/2024", "0:0:0", "10", false);
		sub(top, "Three", SINGLE_EVENT, "1").setEntityAndQuantity(type("Top"), "3");
		GenerateSchedule runs = generate("Runs", CYCLICAL);
		runs.setCyclicalRepeatProperties("2", false);
		sub(runs, "One", SINGLE_EVENT, "1").setCyclicalRepeatProperties("3", false);
		sub(runs, "Gap", NO_EVENT, "2");
		GenerateSchedule dated = generate("Dated", CYCLICAL);
		dated.setCyclicalRepeatProperties("3", false);
		calendar(sub(dated, "Half", CALENDAR, null), CalendarType.HOURLY, null, null, null, null, "30", null);
		sub(dated, "Gap", NO_EVENT, "2");
		run();
		assertEquals(14, created("Capped"), "2 a 3 h cycle (the count ends the phase at 2 h): cycles at 0, 3, ..., 18");
		assertEquals(12, created("Both"), "each phase runs until 4 h and 6 entities");
		assertEquals(10, created("Top"), "3 + 3 + 3 + 1: the schedule's maximum clips the last");
		assertEquals(6, created("Runs"), "the single event runs 3 times a cycle");
		assertEquals(3, created("Dated"), "at 0:30, 2:30 and 4:30");
	}

	@Test
	void scheduleStartEndAndMaximumCount() throws Exception {
		newModel("03/04/2024", "03/05/2024");
		periodic("Early", "1").setScheduleStartEnd("03/04/2024", "0:0:0", "03/04/2024", "10:0:0", "", false);
		periodic("Late", "1").setScheduleStartEnd("03/04/2024", "20:0:0", "03/06/2024", "0:0:0", "", false);
		// Capped's window starts before the run and ends after it, so only its maximum of 4 limits
		// it.
		periodic("Capped", "1").setScheduleStartEnd("03/01/2024", "0:0:0", "03/06/2024", "0:0:0", "4", false);
		periodic("Both", "1").setScheduleStartEnd("03/04/2024", "0:0:0", "03/04/2024", "10:0:0", "12", true);
		run();
		assertEquals(10, created("Early"), "1 h to 10 h, the end counts");
		assertEquals(4, created("Late"), "21 h to 24 h");
		assertEquals(4, created("Capped"));
		assertEquals(12, created("Both"), "both: on past the end until the maximum count");
	}

	@Test
	void fileScheduleCreatesTheRecordedEntities(@TempDir File dir) throws Exception {
		newModel("03/04/2024", "03/05/2024");
		File events = new File(dir, "events.csv");
		// Each record gives a time in hours, an entity type name, a quantity and a Size. The Crate
		// row shows that one FILE schedule can create a type other than its Generate's.
		Files.writeString(events.toPath(), "Time,Entity,Quantity,Size\n0,Box,2,5\n1.5,Crate,1,7\n3,Box,1,2\n30,Box,4,1\n");
		// Both types are registered first so that created can find them, and generate then reuses
		// Box.
		type("Box");
		type("Crate");
		// An entity attribute, so each created entity carries its record's Size into the release
		// expression.
		model.createAttribute("Size", null, Attribute.AttributeType.ENTITY, Attribute.AttributeMode.INTEGER, "0");
		Attribute total = model.createAttribute("Total", null, Attribute.AttributeType.MODEL, Attribute.AttributeMode.REAL, "0");
		total.setCollectStats(true);
		GenerateSchedule s = generate("Box", FILE);
		s.setFileProperties(events.getPath());
		gen.addExpression(ActivityExpression.ExpressionType.RELEASE_ENTITY,
				"Model.Total := Model.Total + Entity.Size");
		run();
		assertEquals(3, created("Box"), "the record at 30 h is after the run");
		assertEquals(1, created("Crate"));
		assertEquals(19, engine.getAttributeStatistic(total, StatisticType.MAXIMUM, 1), "2 x 5 + 7 + 2");
	}

	@Test
	void spreadsheetScheduleReadsTypeQuantityAndInterval(@TempDir File dir) throws Exception {
		newModel("03/04/2024", "03/05/2024");
		File book = new File(dir, "arrivals.xlsx");
		try (XSSFWorkbook wb = new XSSFWorkbook(); FileOutputStream os = new FileOutputStream(book)) {
			Sheet sheet = wb.createSheet("Arrivals");
			// A header row, then three data rows; the columns hold type, quantity and hours.
			Object[][] rows = {{"Type", "Qty", "Hours"}, {"Box", 2, 1}, {"Crate", 1, 0.5}, {"Box", 3, 2}};
			for (int r = 0; r < rows.length; r++) {
				Row row = sheet.createRow(r);
				for (int c = 0; c < 3; c++) {
					// Strings become text cells; numbers become numeric cells, which POI stores as
					// doubles.
					if (rows[r][c] instanceof String text) row.createCell(c).setCellValue(text);
					else row.createCell(c).setCellValue(((Number) rows[r][c]).doubleValue());
				}
			}
			// The workbook is written before the try closes it and the stream, so the file is
			// complete before the run reads it.
			wb.write(os);
		}
		type("Crate");
		GenerateSchedule s = generate("Box", SPREADSHEET);
		s.setSpreadsheetProperties(book.getPath());
		s.setUseSpreadsheetEntity(true);
		// Type from column 0, quantity from column 1 and interval from column 2, each starting at
		// row 1 of Arrivals, the first data row below the header.
		s.setSpreadsheetEntityProperties("0", "1", "Arrivals");
		s.setUseSpreadsheetQuantity(true);
		s.setSpreadsheetQuantityProperties("1", "1", "Arrivals");
		s.setUseSpreadsheetInterval(true);
		// Intervals add up: two Box after 1 h, the Crate 0.5 h later at 1.5 h, and three Box 2 h
		// after that at 3.5 h.
		s.setSpreadsheetIntervalProperties("2", "1", "0", false);
		run();
		assertEquals(5, created("Box"), "2 at 1 h, 3 at 3.5 h");
		assertEquals(1, created("Crate"));
	}
}
