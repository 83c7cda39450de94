package com.fentetra.sp.simulate;

import com.fentetra.sp.dom.SPDOM;
import com.fentetra.sp.primitives.TimeConversion;
import com.fentetra.sp.util.SPCalendar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A generate schedule at run time: each type says when, what and how many entities its Generate makes; this base
 * keeps the limits. A top-level schedule runs from its start to its end date-time (startEnd) and up to its maximum
 * entity count, whichever comes first, or until both are reached when its both flag is on. A sub-schedule of a
 * Cyclical lasts its duration, or until its maximum entity count (both: until both), and runs its repeat count of
 * times. Ends are inclusive: an occurrence at the end time counts.
 */
abstract class Schedule {
	final Generate gen;
	final SimulationManager sim;
	final Schedule parent;
	final Element element;
	/** Where the entity, quantity, interval and calendar are: an event's schedule child, else the element itself. */
	final Element body;
	private final String maxBox;
	private final String durationBox;
	private final double durationUnit;
	private final boolean both;
	private long max;
	private long count;
	private double end;
	private boolean running;
	private int epoch;
	private Runnable then;

	Schedule(Generate gen, Element element, Schedule parent) {
		this.gen = gen;
		this.sim = gen.sim;
		this.parent = parent;
		this.element = element;
		// Only a Cyclical's event (it has a parent) can keep its entity, quantity, interval and
		// calendar in a schedule child.
		Element child = parent == null ? null : (Element) SPDOM.selectSingleNode(element, "schedule");
		body = child == null ? element : child;
		// Top-level limits sit under startEnd, sub-schedule limits under duration. The two spell
		// the maximum entity count attribute differently (see maxBox).
		Element limits = (Element) SPDOM.selectSingleNode(element, parent == null ? "startEnd" : "duration");
		// Only a sub-schedule samples a duration. A top-level schedule takes the end passed to
		// start.
		durationBox = parent == null || limits == null ? null : sim.box(limits, "value");
		durationUnit = durationBox == null ? 0 : TimeConversion.secondsPer(Attributes.value(limits, "timeUnit"));
		maxBox = limits == null ? null : sim.box(limits, parent == null ? "maxentitycount" : "maxEntityCount");
		both = limits != null && "true".equals(Attributes.value(limits, "both"));
	}

	/** The run-time schedule of a schedule or event element; null for External, which generates nothing. */
	static Schedule create(Generate gen, Element e, Schedule parent) {
		switch (e.getAttribute("type")) {
			case "Periodic": return new Periodic(gen, e, parent);
			case "Calendar": return new Dated(gen, e, parent);
			case "Weekly": return new Weekly(gen, e);
			case "Cyclical": return new Cyclical(gen, e, parent);
			case "File":
			case "Spreadsheet": return new Records(gen, e);
			case "No Event":
			case "Single Event": return new Single(gen, e, parent);
			case "External": return null;
			default: throw new IllegalStateException(gen.getFullName() + ": unknown schedule type " + e.getAttribute("type") + ".");
		}
	}

	/** Starts at clock time at; a top-level schedule ends at end, a sub-schedule after its duration; then runs after it. */
	void start(double at, double end, Runnable then) {
		// Bumping the epoch drops every occurrence queued by an earlier run, because at() runs an
		// action only while the epoch it captured still holds.
		epoch++;
		running = true;
		count = 0;
		this.then = then;
		// A negative sampled duration counts as 0, so the sub-schedule ends at its start. Sampled
		// 2 with a unit of 60 gives end = at + 120.
		this.end = durationBox == null ? end : at + Math.max(0, sample(durationBox) * durationUnit);
		// -1 means no count limit. A sampled 7.6 gives a maximum of 8.
		max = maxBox == null ? -1 : Math.round(sample(maxBox));
		begin(at);
	}

	/** Schedules the first occurrence at or after the clock time. */
	abstract void begin(double at);

	/** How many times a sub-schedule (or the cycle of a Cyclical) runs. */
	long repeats() {
		// Infinite wins over any repeat box. With no repeat box the count is 1.
		if ("true".equals(Attributes.value(element, "infinite"))) return Long.MAX_VALUE;
		String r = sim.box(element, "repeat");
		return r == null ? 1 : Math.round(sample(r));
	}

	boolean live() {
		// Live only while every ancestor runs, so when a Cyclical ends, its sub-schedules' queued
		// occurrences are dropped.
		return running && (parent == null || parent.live());
	}

	private boolean countDone() {
		// With no maximum, the count is done only under both, so both then waits for the end time
		// alone. Without both and with no maximum, the count never ends the schedule.
		return max < 0 ? both : count >= max;
	}

	/** Runs the action at clock time t while the schedule runs; when an end (its own or its parent's) before t ends it, it ends then instead. */
	void at(double t, Runnable action) {
		Schedule owner = this;
		// Walks up the ancestors and keeps the earliest end before t. With both, an end cuts in
		// only once that schedule's count is done too. Then it runs the owner's finish instead of
		// the action.
		for (Schedule s = this; s != null; s = s.parent)
			if (t > s.end && (!s.both || s.countDone())) {
				t = s.end;
				owner = s;
				action = s::finish;
			}
		// Past the generate's end, or at infinity, nothing is queued. So a null action, as Single
		// passes with infinity, is never run.
		if (t > gen.until() || t == Double.POSITIVE_INFINITY) return;
		Schedule o = owner;
		Runnable a = action;
		int e = o.epoch;
		// A time already past, such as an end reached earlier, runs at the current time instead.
		sim.schedule(Math.max(t, sim.now()), () -> {
			if (o.epoch == e && o.live()) a.run();
		}, false);
	}

	/** Generates at an occurrence, the quantity clipped to the maximum counts left; false when the schedule has ended (or restarted) meanwhile. */
	boolean emit(SimEntityType type, String quantity, Consumer<Entity> init) {
		int e = epoch;
		// No quantity box means 1. A negative sample means 0. The result is clipped to the room
		// left: maximum 10, count 8, sampled 5 gives 2.
		long q = Math.max(0, Math.min(room(), quantity == null ? 1 : Math.round(sample(quantity))));
		gen.generate(type, q, init);
		// Every ancestor counts its descendants' entities toward its own maximum.
		for (Schedule s = this; s != null; s = s.parent) s.count += q;
		// check may finish and run then, which can restart this schedule; hence the epoch
		// comparison below.
		check();
		return epoch == e && live();
	}

	private long room() {
		// Under both, the count does not clip the quantity, because the schedule must reach its
		// end time as well.
		long r = max < 0 || both ? Long.MAX_VALUE : max - count;
		return parent == null ? r : Math.min(r, parent.room());
	}

	private void check() {
		// Ancestors are checked first, the outermost first.
		if (parent != null) parent.check();
		// Under both, a reached count ends the schedule only once the end time has also passed.
		// Otherwise at() ends it at its end.
		if (live() && countDone() && (!both || sim.now() >= end)) finish();
	}

	void finish() {
		running = false;
		// Dropping the epoch discards this run's queued occurrences.
		epoch++;
		// Then is skipped when the parent has already ended, so an ended Cyclical does not move to
		// its next sub-schedule.
		if (then != null && (parent == null || parent.live())) then.run();
	}

	double sample(String box) {
		return sim.sample(box, gen.context(null));
	}

	/** A sampled interval in seconds, which must be positive. */
	double interval(String box, double unit) {
		// A missing interval box gives 0 and so throws.
		double d = box == null ? 0 : sample(box) * unit;
		if (d <= 0) throw new IllegalStateException(gen.getFullName() + ": the generation interval must be positive.");
		return d;
	}

	/** The element naming the entity type and quantity: the schedule, or the Generate when the schedule names none. */
	private Element source() {
		Element entity = (Element) SPDOM.selectSingleNode(body, "entity");
		// A schedule whose entity idref is empty or absent falls back to the Generate's own entity
		// and quantity.
		return entity != null && !entity.getAttribute("idref").isEmpty() ? body : gen.getElement();
	}

	SimEntityType entityType() {
		SimEntityType t = sim.entityTypes.get(((Element) SPDOM.selectSingleNode(source(), "entity")).getAttribute("idref"));
		if (t == null) throw new IllegalStateException(gen.getFullName() + ": schedule " + element.getAttribute("name") + " has no entity type.");
		return t;
	}

	String quantity() {
		return sim.box(source(), "quantity");
	}

	double unit() {
		return TimeConversion.secondsPer(Attributes.value(body, "interval/timeUnit"));
	}

	/** Periodic or Weekly: the entity type, quantity, interval and genAtStart. */
	abstract static class Repeating extends Schedule {
		final SimEntityType type;
		final String quantity;
		final String interval;
		final double unit;
		final boolean atStart;

		Repeating(Generate gen, Element e, Schedule parent) {
			super(gen, e, parent);
			type = entityType();
			quantity = quantity();
			interval = sim.box(body, "interval/intervalValue");
			unit = unit();
			atStart = "true".equals(Attributes.value(body, "genAtStart"));
		}
	}

	/** Periodic: quantity entities every sampled interval, the first at the start with genAtStart, else after one interval. */
	static final class Periodic extends Repeating {
		Periodic(Generate gen, Element e, Schedule parent) {
			super(gen, e, parent);
		}

		void begin(double at) {
			at(atStart ? at : at + interval(interval, unit), this::fire);
		}

		private void fire() {
			// The interval is sampled again for each occurrence. The chain stops once emit reports
			// the end.
			if (emit(type, quantity, null)) at(sim.now() + interval(interval, unit), this::fire);
		}
	}

	/**
	 * Calendar: quantity entities at each calendar occurrence: every hour at the minute (Hourly), on the weekday
	 * (Weekly), on the day of every month (Monthly, the last day for a month that is shorter), on the day of the year
	 * (Yearly) or once at the date (Date), at the time set. As a sub-schedule it waits for its next occurrence, generates
	 * and ends.
	 */
	static final class Dated extends Schedule {
		private final SimEntityType type;
		private final String quantity;
		private final Dates dates;

		Dated(Generate gen, Element e, Schedule parent) {
			super(gen, e, parent);
			type = entityType();
			quantity = quantity();
			dates = new Dates(body);
		}

		void begin(double at) {
			// Not strict, so an occurrence exactly at the start time counts.
			at(dates.next(sim, at, false), this::fire);
		}

		private void fire() {
			if (!emit(type, quantity, null)) return;
			// As a sub-schedule it generates once and ends.
			if (parent != null) finish();
			else at(dates.next(sim, sim.now(), true), this::fire);
		}
	}

	/** The occurrences of the calendar of a Calendar generate or downtime schedule. */
	static final class Dates {
		private final String kind;
		private final int month;
		private final int day;
		private final int year;
		private final int hour;
		private final int minute;
		private final int seconds;
		private final int millis;
		private final int weekday;

		Dates(Element body) {
			kind = Attributes.value(body, "calendar/calendarType");
			Element d = (Element) SPDOM.selectSingleNode(body, "calendar/dateTime");
			month = SPCalendar.value(d, "month", 1);
			day = SPCalendar.value(d, "day", 1);
			year = SPCalendar.value(d, "year", 1970);
			hour = SPCalendar.value(d, "hour", 0);
			minute = SPCalendar.value(d, "minute", 0);
			seconds = SPCalendar.value(d, "seconds", 0);
			millis = SPCalendar.value(d, "milliseconds", 0);
			String w = Attributes.value(d, "weekday");
			// DayOfWeek runs Monday 1 to Sunday 7, and % 7 + 1 maps it to Calendar's numbering:
			// Sunday 7 gives 1 (SUNDAY), Monday 1 gives 2 (MONDAY).
			weekday = w == null ? Calendar.SUNDAY : java.time.DayOfWeek.valueOf(w.toUpperCase()).getValue() % 7 + 1;
		}

		/** The clock time of the first occurrence at (or, strict, after) the clock time; infinity when none is left. */
		double next(SimulationManager sim, double time, boolean strict) {
			Calendar from = sim.calendar(time);
			// Strict adds one millisecond, so an occurrence exactly at the time is skipped.
			long limit = from.getTimeInMillis() + (strict ? 1 : 0);
			// Eight candidates cover the same weekday a week on, once today's time has passed. For
			// the other kinds, the first one or two candidates already reach an occurrence.
			for (int i = 0; i < 8; i++) {
				Calendar c = (Calendar) from.clone();
				switch (kind) {
					case "Hourly":
						c.add(Calendar.HOUR_OF_DAY, i);
						break;
					case "Weekly":
						c.add(Calendar.DAY_OF_MONTH, i);
						break;
					case "Monthly":
						// Day 1 is set before adding months so the add cannot clamp or roll over.
						// The day is clamped to the month's length below.
						c.set(Calendar.DAY_OF_MONTH, 1);
						c.add(Calendar.MONTH, i);
						break;
					case "Yearly":
						// Setting day 1 before the month keeps a day such as 31 from rolling into
						// the following month when the month changes.
						c.set(Calendar.DAY_OF_MONTH, 1);
						c.add(Calendar.YEAR, i);
						c.set(Calendar.MONTH, month - 1);
						break;
					default:
						c.set(Calendar.DAY_OF_MONTH, 1);
						c.set(Calendar.YEAR, year);
						c.set(Calendar.MONTH, month - 1);
						break;
				}
				if (kind.equals("Weekly") && c.get(Calendar.DAY_OF_WEEK) != weekday) continue;
				// Clamped to the month's length: day 31 in a 30-day month falls on the 30th.
				if (!kind.equals("Hourly") && !kind.equals("Weekly")) c.set(Calendar.DAY_OF_MONTH, Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
				// Hourly keeps the candidate's own hour and sets only the minute and below.
				if (!kind.equals("Hourly")) c.set(Calendar.HOUR_OF_DAY, hour);
				c.set(Calendar.MINUTE, minute);
				c.set(Calendar.SECOND, seconds);
				c.set(Calendar.MILLISECOND, millis);
				if (c.getTimeInMillis() >= limit) return sim.clock(c);
				// Date has a single candidate; once it has passed, there is none.
				if (kind.equals("Date")) break;
			}
			return Double.POSITIVE_INFINITY;
		}
	}

	/** Weekly: on each flagged day, quantity entities every interval from the day's start to its end time (genAtStart: the first at the start). */
	static final class Weekly extends Repeating {
		private final Week week;
		private double dayEnd;

		Weekly(Generate gen, Element e) {
			super(gen, e, null);
			week = new Week(body);
		}

		void begin(double at) {
			at(first(at), this::fire);
		}

		private void fire() {
			if (!emit(type, quantity, null)) return;
			double t = sim.now() + interval(interval, unit);
			// An occurrence after the day's end time moves to the next flagged window, searched
			// from the next midnight.
			if (t > dayEnd) t = first(sim.clock(Week.midnight(sim, sim.now(), 1)));
			at(t, this::fire);
		}

		/** The first occurrence at or after the clock time, in the window of a flagged day. */
		private double first(double from) {
			// Eight days cover the same weekday a week on, once today's window has passed.
			for (int i = 0; i < 8; i++) {
				double[] w = week.window(sim, from, i);
				if (w == null) continue;
				double t = Math.max(w[0], from);
				// Without genAtStart, the first occurrence comes one sampled interval after the
				// window start, or after the time when that is later.
				if (!atStart) t += interval(interval, unit);
				// The window end is inclusive. dayEnd is kept so fire knows when to move to the
				// next day.
				if (t <= w[1]) {
					dayEnd = w[1];
					return t;
				}
			}
			return Double.POSITIVE_INFINITY;
		}
	}

	/** The flagged days of the weeklySchedule of a Weekly generate or downtime schedule. */
	static final class Week {
		/** By Calendar.DAY_OF_WEEK: the start and end of the flagged days, in seconds of the day. */
		private final int[][] days = new int[8][];

		Week(Element body) {
			NodeList list = SPDOM.selectNodeList(body, "weeklySchedule/day[@value='true']");
			for (int i = 0; i < list.getLength(); i++) {
				Element d = (Element) list.item(i);
				// The day's type is taken as the Calendar.DAY_OF_WEEK index; a value outside 0 to
				// 7 throws.
				days[Integer.parseInt(d.getAttribute("type"))] = new int[] {seconds(d, "start"), seconds(d, "end")};
			}
		}

		private static int seconds(Element day, String path) {
			Element t = (Element) SPDOM.selectSingleNode(day, path);
			// For example 8 h 30 min 0 s gives 30600.
			return Integer.parseInt(t.getAttribute("hours")) * 3600 + Integer.parseInt(t.getAttribute("minutes")) * 60
					+ Integer.parseInt(t.getAttribute("seconds"));
		}

		/** The midnight that starts the day days after the day of the clock time. */
		static Calendar midnight(SimulationManager sim, double time, int days) {
			Calendar c = sim.calendar(time);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			c.add(Calendar.DAY_OF_MONTH, days);
			return c;
		}

		/** The start and end clock times of the day days after the day of the clock time; null when it is not flagged. */
		double[] window(SimulationManager sim, double time, int days) {
			Calendar day = midnight(sim, time, days);
			int[] w = this.days[day.get(Calendar.DAY_OF_WEEK)];
			return w == null ? null : new double[] {time(sim, day, w[0]), time(sim, day, w[1])};
		}

		private static double time(SimulationManager sim, Calendar day, int seconds) {
			Calendar c = (Calendar) day.clone();
			// For example 30600 gives hour 8, minute 30 and second 0.
			c.set(Calendar.HOUR_OF_DAY, seconds / 3600);
			c.set(Calendar.MINUTE, seconds / 60 % 60);
			c.set(Calendar.SECOND, seconds % 60);
			return sim.clock(c);
		}
	}

	/** No Event: a gap of its duration. Single Event: quantity entities at its start, then its duration. */
	static final class Single extends Schedule {
		private final SimEntityType type;
		private final String quantity;

		Single(Generate gen, Element e, Schedule parent) {
			super(gen, e, parent);
			boolean single = e.getAttribute("type").equals("Single Event");
			type = single ? entityType() : null;
			quantity = single ? quantity() : null;
		}

		void begin(double at) {
			// No Event generates nothing. Both kinds queue only the finish at their end (their own
			// or an ancestor's). With no finite end, nothing is queued.
			if (type == null || emit(type, quantity, null)) at(Double.POSITIVE_INFINITY, null);
		}
	}

	/** Cyclical: runs its sub-schedules in localId order, each its repeat count of times, for repeat cycles or forever. */
	static final class Cyclical extends Schedule {
		private final List<Schedule> subs = new ArrayList<>();
		private final boolean infinite;
		private long cycles;
		private long runs;
		private int index;
		private double cycleStart;

		Cyclical(Generate gen, Element e, Schedule parent) {
			super(gen, e, parent);
			infinite = "true".equals(Attributes.value(e, "infinite"));
			NodeList list = SPDOM.selectNodeList(e, "sequence/event");
			List<Element> events = new ArrayList<>();
			for (int i = 0; i < list.getLength(); i++) events.add((Element) list.item(i));
			// A localId that is not an integer throws NumberFormatException.
			events.sort(Comparator.comparingInt(v -> Integer.parseInt(v.getAttribute("localId"))));
			for (Element v : events) subs.add(create(gen, v, this));
		}

		void begin(double at) {
			cycles = repeats();
			// Starting past the last index makes the first advance wrap to 0 and begin the first
			// cycle.
			index = subs.size();
			runs = 0;
			cycleStart = Double.NaN;
			advance();
		}

		/** Starts the next run of a sub-schedule, or ends when the last cycle is over (or an endless cycle took no time). */
		private void advance() {
			// Skips sub-schedules whose repeat count is 0 or less.
			while (runs <= 0) {
				if (++index >= subs.size()) {
					// With 2 cycles, the wraps see 2, 1 and 0, so two cycles run. An infinite
					// cycle stops when a whole cycle took no clock time; cycleStart starts as NaN,
					// which equals nothing.
					if (cycles-- <= 0 || subs.isEmpty() || (infinite && sim.now() == cycleStart)) {
						finish();
						return;
					}
					index = 0;
					cycleStart = sim.now();
				}
				runs = subs.get(index).repeats();
			}
			runs--;
			// The sub-schedule is bounded by its own duration. Its finish calls advance, which
			// starts the next run.
			subs.get(index).start(sim.now(), Double.POSITIVE_INFINITY, this::advance);
		}
	}

	/**
	 * File and Spreadsheet: one occurrence per record. File: the records EventFileReader stored (time in hours from the
	 * run start, entity type name, quantity, attribute values set on the entities). Spreadsheet: a row per record from
	 * the workbook, the entity type name, quantity and interval (before the row's occurrence, in the interval unit),
	 * each from its sheet, row and column when its box is on (the interval also when the box inside ssInterval is on),
	 * else the schedule's, until the first empty cell read; with no box on, the schedule's every interval, endlessly.
	 */
	static final class Records extends Schedule {
		private static final class Entry {
			private final SimEntityType type;
			private final String quantity;
			private final String when;
			private final String[][] values;

			Entry(SimEntityType type, String quantity, String when, String[][] values) {
				this.type = type;
				this.quantity = quantity;
				this.when = when;
				this.values = values;
			}
		}

		private final List<Entry> entries = new ArrayList<>();
		private final boolean file;
		private final boolean endless;
		private final double unit;
		private int index;

		Records(Generate gen, Element e) {
			super(gen, e, null);
			file = e.getAttribute("type").equals("File");
			if (file) {
				NodeList list = SPDOM.selectNodeList(e, "eventFile/events/event");
				for (int i = 0; i < list.getLength(); i++) {
					Element v = (Element) list.item(i);
					NodeList vs = SPDOM.selectNodeList(v, "value");
					String[][] values = new String[vs.getLength()][];
					for (int j = 0; j < values.length; j++)
						values[j] = new String[] {((Element) vs.item(j)).getAttribute("name"), ((Element) vs.item(j)).getAttribute("value")};
					entries.add(new Entry(gen.type(v.getAttribute("entity")), v.getAttribute("quantity"), v.getAttribute("time"), values));
				}
				// File records run in time order; every time must parse as a number.
				entries.sort(Comparator.comparingDouble(v -> Double.parseDouble(v.when)));
				endless = false;
				// File times are hours from the run start: 1.5 becomes 5400 seconds before
				// gen.clock.
				unit = 3600;
			} else {
				// flag supplies only the opening "checkBox[@type='", so each path carries the
				// closing quote and bracket.
				boolean type = flag("ssEntity']"), quantity = flag("ssQuantity']"),
						interval = flag("ssInterval']") || flag("ssInterval']/ssInfo/checkBox");
				// With no box on, no cell is read and one record built from the schedule is
				// repeated.
				endless = !type && !quantity && !interval;
				unit = unit();
				String filename = ((Element) SPDOM.selectSingleNode(e, "eventFile")).getAttribute("filename");
				try (Workbook book = WorkbookFactory.create(new File(filename), null, true)) {
					for (int k = 0; ; k++) {
						String t = type ? cell(book, "ssEntity", k) : "", q = quantity ? cell(book, "ssQuantity", k) : "",
								i = interval ? cell(book, "ssInterval", k) : "";
						// Reading stops at the first empty cell in any column that is on.
						if ((type && t.isEmpty()) || (quantity && q.isEmpty()) || (interval && i.isEmpty())) break;
						entries.add(new Entry(type ? gen.type(t) : entityType(), quantity ? q : quantity(),
								interval ? i : sim.box(body, "interval/intervalValue"), new String[0][]));
						// With no box on, every pass would build the same record, so one is
						// enough.
						if (endless) break;
					}
				} catch (IOException | RuntimeException x) {
					throw new IllegalStateException(gen.getFullName() + ": spreadsheet " + filename + ": " + x.getMessage(), x);
				}
			}
		}

		private boolean flag(String path) {
			return "true".equals(Attributes.value(element, "checkBox[@type='" + path));
		}

		/** The text of the k-th cell down from the sheet, row and column of the box; empty when there is none. */
		private String cell(Workbook book, String box, int k) {
			Element info = (Element) SPDOM.selectSingleNode(element, "checkBox[@type='" + box + "']/ssInfo");
			String name = Attributes.value(info, "sheetName").trim();
			// Row and column are sampled again for each k and used as zero-based sheet indexes.
			// The k-th cell is k rows below.
			int row = (int) Math.round(sample(sim.box(info, "distribution[@label='_672']"))),
					column = (int) Math.round(sample(sim.box(info, "distribution[@label='_46']")));
			// A name made only of digits is taken as a zero-based sheet index.
			Sheet sheet = name.matches("\\d+") ? book.getSheetAt(Integer.parseInt(name)) : book.getSheet(name);
			if (sheet == null) throw new IllegalStateException("there is no sheet " + name + ".");
			Row r = sheet.getRow(row + k);
			Cell c = r == null ? null : r.getCell(column);
			// The US locale fixes the number format of the text that is later sampled.
			return c == null ? "" : new DataFormatter(Locale.US).formatCellValue(c).trim();
		}

		void begin(double at) {
			index = 0;
			// File records timed before the start are skipped. For File, when ignores its
			// argument.
			if (file) while (index < entries.size() && when(at) < at) index++;
			if (index < entries.size()) at(when(at), this::fire);
		}

		/** The clock time of the current record's occurrence, after the previous one at the clock time. */
		private double when(double after) {
			String w = entries.get(index).when;
			if (file) return gen.clock(Double.parseDouble(w) * unit);
			// Spreadsheet intervals follow the previous occurrence. A negative or absent one
			// counts as 0; with no box on, the interval must be positive.
			return after + (endless ? interval(w, unit) : w == null ? 0 : Math.max(0, sample(w) * unit));
		}

		private void fire() {
			Entry r = entries.get(index);
			// With no box on, the index stays 0, so the same record repeats.
			if (!endless) index++;
			if (emit(r.type, r.quantity, r.values.length == 0 ? null : e -> set(e, r.values)) && index < entries.size())
				at(when(sim.now()), this::fire);
		}

		private static void set(Entity e, String[][] values) {
			for (String[] v : values) {
				Attributes.Def d = e.attributes.defs.get(v[0]);
				if (d == null) throw new IllegalStateException("Entity type " + e.type.name + " has no attribute " + v[0] + ".");
				// Numeric attributes take a Double, Boolean-mode ones a Boolean, and the rest the
				// text as it stands.
				e.attributes.set(v[0], d.isNumeric() ? (Object) Double.valueOf(v[1]) : d.mode.equals("Boolean") ? (Object) Boolean.valueOf(v[1]) : v[1]);
			}
		}
	}
}
