/*
 * Builds models through the public API and checks the results three ways: through getters, through
 * XPath over the SPModel document reached by casting to SIMPROCModelImpl, and through substrings
 * of the serialized XML. One test creates an activity of every type, attributes of every type and
 * mode, connectors, downtimes, costs, generate schedules and expressions, reads them back, and
 * then checks that each id is unique and registered. A second test lists input that building must
 * refuse, together with the exception type each one raises. A third traces how the run length
 * moves the end date and time, including in a zone with daylight saving.
 */
package com.fentetra.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.fentetra.intf.*;
import com.fentetra.intf.Activity.ActivityType;
import com.fentetra.intf.Attribute.AttributeMode;
import com.fentetra.intf.Attribute.AttributeType;
import com.fentetra.intf.Connector.Operator;
import com.fentetra.intf.GenerateSchedule.ScheduleType;
import com.fentetra.intf.Process;
import com.fentetra.intf.opt.OptStatisticType;
import com.fentetra.intf.opt.SIMPROCOptSettings;
import com.fentetra.sp.dom.SPDOM;
import com.fentetra.sp.model.SPModel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Building a model through the public API, and the rules that building checks. */
class ModelBuildTest {

	/**
	 * JUnit supplies a fresh directory for each test; it holds the files that the FILE and
	 * SPREADSHEET schedules point to.
	 */
	@TempDir
	Path dir;

	/**
	 * Reads the document behind the public interface through the spModel field; this works only
	 * for models whose implementation is SIMPROCModelImpl.
	 */
	private static SPModel doc(SIMPROCModel model) {
		return ((SIMPROCModelImpl) model).spModel;
	}

	private static String value(SIMPROCModel model, String xpath) {
		return SPDOM.selectSingleNode(doc(model).getDocumentElement(), xpath).getNodeValue();
	}

	/** Asserts that every element id is unique and registered to its element. */
	private static void assertIdsRegistered(SPModel doc) {
		Set<String> ids = new HashSet<>();
		NodeList all = SPDOM.selectNodeList(doc.getDocumentElement(), "//*[@id]");
		for (int i = 0; i < all.getLength(); i++) {
			Element e = (Element) all.item(i);
			assertTrue(ids.add(e.getAttribute("id")), e.getAttribute("id"));
			assertSame(e, doc.getFromRegistry(e.getAttribute("id")));
		}
	}

	@Test
	void buildsAModelOfEveryPartAndReadsItBack() throws Exception {
		SIMPROCModel model = SIMPROCFactory.newModel("Shop");
		Process top = model.getTopProcess();
		Process work = model.createProcess("Work", "w1", top, 1, 1, true, true);
		// A TreeMap keyed by an enum iterates in declaration order, so the later loops over
		// acts.values() visit activities in a fixed order.
		Map<ActivityType, Activity> acts = new TreeMap<>();
		// Creates one activity per ActivityType, named by its type name, with id "x" plus the
		// constant name. Branch, Delay and Assign go inside Work because the connectors below
		// route between them through Work's pads; all other types sit in the top process.
		for (ActivityType t : ActivityType.values())
			acts.put(t, model.createActivity(t.getTypeName(), "x" + t, t, t == ActivityType.BRANCH || t == ActivityType.DELAY
					|| t == ActivityType.ASSIGN ? work : top, true, true));

		EntityType part = model.createEntityType("Part", "e1", 1, true, true);
		EntityType box = model.createEntityType("Box", "e2", 1, true, true);
		part.setPriority(5);
		part.setPreemptLowerPriority(true);
		Resource clerk = model.createResource("Clerk", "r1", "1", false, false, false, false);
		Resource stock = model.createResource("Stock", "r2", "50", false, false, false, false);
		clerk.setUnits("2");
		clerk.setFractional(true);
		stock.setConsumable(true);

		// attributes of every type and mode, global and local
		for (AttributeType t : new AttributeType[] {AttributeType.ENTITY, AttributeType.ENTITY_TYPE, AttributeType.RESOURCE,
			AttributeType.ACTIVITY, AttributeType.MODEL})
			for (AttributeMode m : AttributeMode.values())
				model.createAttribute(t.name() + m, "g" + t + m, t, m, m == AttributeMode.BOOLEAN ? "true" : m == AttributeMode.STRING ? "s" : "3");
		Attribute size = model.getAttribute("ENTITYINTEGER", AttributeType.ENTITY);
		// These local attributes belong to an entity type, a resource, an activity and a process;
		// all five are counted near the end of the test.
		Attribute weight = part.createAttribute("Weight", "l1", AttributeType.ENTITY, AttributeMode.REAL, "1.5");
		part.createAttribute("Batch", "l2", AttributeType.ENTITY_TYPE, AttributeMode.INTEGER, "2");
		clerk.createAttribute("Skill", "l3", AttributeType.RESOURCE, AttributeMode.STRING, "high");
		((Delay) acts.get(ActivityType.DELAY)).createAttribute("Count", "l4", AttributeType.ACTIVITY, AttributeMode.INTEGER, "0");
		work.createAttribute("Load", "l5", AttributeType.ACTIVITY, AttributeMode.BOOLEAN, "false");
		// MODELREAL becomes a time-weighted parameter holding an array of 4; the serialized text
		// is later checked for arraySize 4.
		Attribute param = model.getAttribute("MODELREAL", AttributeType.MODEL);
		param.setModelParameter(true);
		param.setStatType(Attribute.StatType.TIME_WEIGHTED);
		param.setArraySize(4);

		// The function body reads MODELREAL, and the name Twice is used later as the Delay's
		// resource-policy value.
		model.defineFunction("Twice", "RETURN 2 * Model.MODELREAL");
		model.defineStandardDistribution("Service", "Exp(2)");
		// Each row pairs a cumulative probability with a value: 0.25 gives 1, 0.75 gives 2 and 1.0
		// gives 4. When serialized, the rows flatten to "0.25 | 1.0 | 0.75 | 2.0 | 1.0 | 4.0 | ".
		model.defineTabularDistribution("Sizes", 'D', 3, new double[][] {{0.25, 1}, {0.75, 2}, {1.0, 4}});

		// activities, through their own interfaces
		Generate gen = (Generate) acts.get(ActivityType.GENERATE);
		// The quantity is given as the name of the Sizes distribution rather than a number.
		gen.setEntityAndQuantity(part, "Sizes");
		// The month of the end date, 12, is later read from the second dateTime of this Generate's
		// startEnd.
		gen.setStartEnd("01/01/2026", "0:0:0", "12/31/2026", "23:59:59");
		((Assemble) acts.get(ActivityType.ASSEMBLE)).setAssembleProperties(box, true, false);
		((Assemble) acts.get(ActivityType.ASSEMBLE)).addComponentEntity(part, "2");
		((Assemble) acts.get(ActivityType.ASSEMBLE)).addComponentEntity(part, "3");
		((Assemble) acts.get(ActivityType.ASSEMBLE)).setRankMethod(ConditionalHold.RankMethod.HIGHEST_ATTRIBUTE_FIRST, weight);
		Assign assign = (Assign) acts.get(ActivityType.ASSIGN);
		assign.setAssignProperties("3");
		assign.addAssignOperation(size, Assign.AssignOperator.ADD, "Uni(1,3)");
		Batch batch = (Batch) acts.get(ActivityType.BATCH);
		batch.setBatchProperties(box, "4", "2", TimeUnit.MINUTES, "2");
		batch.setRankMethod(ConditionalHold.RankMethod.LATEST_CREATED_FIRST, null);
		Delay delay = (Delay) acts.get(ActivityType.DELAY);
		// The duration refers by name to the Service standard distribution defined above.
		delay.setDuration("Service", TimeUnit.MINUTES);
		delay.setResourcePolicy(ResourceUsage.ResourcePolicy.ALL_MEMBERS, "Twice");
		delay.addResourceRequest(clerk, "1");
		delay.setMaxWait("30", TimeUnit.MINUTES);
		delay.setReleaseAtStartOfDowntime(true);
		((Dispose) acts.get(ActivityType.DISPOSE)).setDisposeProperties("100");
		FreeResource free = (FreeResource) acts.get(ActivityType.FREE_RESOURCE);
		free.addReleaseAction("r", clerk, "front", true);
		free.setFreeResourceProperties(true);
		Gate gate = (Gate) acts.get(ActivityType.GATE);
		gate.setGateProperties(true, box, true, "5", false, "2");
		gate.setDuration("1", TimeUnit.HOURS);
		GetResource get = (GetResource) acts.get(ActivityType.GET_RESOURCE);
		get.setGetResourceProperties("front");
		get.addResourceRequest(clerk, "1");
		Join join = (Join) acts.get(ActivityType.JOIN);
		join.setJoinProperties("fam", true, true);
		((ReplenishResource) acts.get(ActivityType.REPLENISH_RESOURCE)).addReplenishAction(stock, "10", true);
		Split split = (Split) acts.get(ActivityType.SPLIT);
		split.setSplitProperties("fam");
		Synchronize sync = (Synchronize) acts.get(ActivityType.SYNCHRONIZE);
		sync.setSynchronizeProperties(2);
		sync.setRankMethod(ConditionalHold.RankMethod.FIRST_IN_LAST_OUT, null);
		((Transfer) acts.get(ActivityType.TRANSFER)).setTransferProperties(Transfer.TransferType.LOCAL_SEND);
		Transform transform = (Transform) acts.get(ActivityType.TRANSFORM);
		transform.setTransformProperties(box, "2");
		transform.setCopyCreationTime(true);
		// The copied attribute's id is later read back from attributesToCopy under the Transform.
		transform.copyAttribute(model.getAttribute("ENTITYREAL", AttributeType.ENTITY));
		((Unbatch) acts.get(ActivityType.UNBATCH)).setUnbatchProperties(true, false);
		// The branch type is PROBABILITY while the connector probabilities are set and ATTRIBUTE,
		// on size, while the attribute criteria are set; the test keeps that order.
		Branch branch = (Branch) acts.get(ActivityType.BRANCH);
		branch.setBranchProperties(Branch.BranchType.PROBABILITY, null, 3);
		// Adds a start-of-simulation expression to every activity except the Transfer.
		for (Activity a : acts.values())
			if (a.getActivityType() != ActivityType.TRANSFER)
				a.addExpression(ActivityExpression.ExpressionType.START_SIMULATION, "Model.MODELREAL := 1");

		// connectors: standard, branch (probability, then attribute), split
		Delay wait = (Delay) acts.get(ActivityType.DELAY);
		// c1 enters Work's INPUT pad and c2 continues from that same pad to the inner Branch. c5
		// and c6 end on Work's OUTPUT pad, and c7 leaves from it.
		model.connectActivities(gen.getPad(Pad.PadType.OUTPUT), work.getPad(Pad.PadType.INPUT), "c1");
		model.connectActivities(work.getPad(Pad.PadType.INPUT), branch.getPad(Pad.PadType.INPUT), "c2");
		Connector toWait = model.connectActivities(branch.getPad(Pad.PadType.OUTPUT), wait.getPad(Pad.PadType.INPUT), "c3");
		Connector toAssign = model.connectActivities(branch.getPad(Pad.PadType.OUTPUT), assign.getPad(Pad.PadType.INPUT), "c4");
		// A connector leaving a Branch gets the BRANCH type, which carries the probability and
		// attribute criteria set next.
		assertEquals(Connector.ConnectorType.BRANCH, toWait.getConnectorType());
		toWait.setBranchProbability(0.3);
		toAssign.setBranchProbability(0.7);
		branch.setBranchProperties(Branch.BranchType.ATTRIBUTE, size, 0);
		// toWait takes entities whose size is at most 5 and at least 1, and toAssign takes every
		// other entity. GE appears escaped as condition="&gt;=" in the serialized XML.
		toWait.setBranchAttributeCriteria(Operator.LE, "5", Operator.GE, "1");
		toAssign.setBranchOtherwise();
		model.connectActivities(wait.getPad(Pad.PadType.OUTPUT), work.getPad(Pad.PadType.OUTPUT), "c5");
		model.connectActivities(assign.getPad(Pad.PadType.OUTPUT), work.getPad(Pad.PadType.OUTPUT), "c6");
		model.connectActivities(work.getPad(Pad.PadType.OUTPUT), split.getPad(Pad.PadType.INPUT), "c7");
		// Split has separate CLONES and ORIGINAL pads. The connector from CLONES gets the SPLIT
		// type and takes its own criteria, time-stamp setting and copied attribute.
		Connector clones = model.connectActivities(split.getPad(Pad.PadType.CLONES), join.getPad(Pad.PadType.INPUT), "c8");
		assertEquals(Connector.ConnectorType.SPLIT, clones.getConnectorType());
		clones.setSplitConnectorCriteria(box, "2");
		clones.setCopyTimeStamps(true);
		clones.copyAttribute(size);
		Connector original = model.connectActivities(split.getPad(Pad.PadType.ORIGINAL), join.getPad(Pad.PadType.INPUT), "c9");
		original.setTravelTime("5", TimeUnit.MINUTES);
		original.setCollectConnectorStatistics(true);
		model.connectActivities(join.getPad(Pad.PadType.JOIN), acts.get(ActivityType.DISPOSE).getPad(Pad.PadType.INPUT), "c10");
		// The test expects null, not an exception, for this second connector out of the JOIN pad,
		// which already feeds the Dispose.
		assertNull(model.connectActivities(join.getPad(Pad.PadType.JOIN), split.getPad(Pad.PadType.INPUT), "again"));

		// downtime of each schedule type, and costs
		Downtime shifts = clerk.createDowntime("Shifts", Downtime.DowntimeTemplate.STANDARD_SHIFT);
		shifts.setStartEnd("01/01/2026", "0:0:0", "06/30/2026", "0:0:0");
		// The first pair sets a 1-hour duration and the second an 8-hour interval; the later "8 1"
		// check reads the interval first and then the duration.
		shifts.createDowntimeSchedule("p", DowntimeSchedule.ScheduleType.PERIODIC).setPeriodicProperties("1", TimeUnit.HOURS, "8", TimeUnit.HOURS);
		shifts.createDowntimeSchedule("u", DowntimeSchedule.ScheduleType.USAGE)
				.setUsageProperties(DowntimeSchedule.UsageType.UNIT_BASED, "50", null, "30", TimeUnit.MINUTES);
		DowntimeSchedule cal = shifts.createDowntimeSchedule("c", DowntimeSchedule.ScheduleType.CALENDAR);
		cal.setCalendarProperties(CalendarType.WEEKLY, null, null, null, "12", "0", "0", null, null, null, DayOfWeek.FRIDAY, "2", TimeUnit.HOURS);
		cal.setDowntimeOption(DowntimeSchedule.DowntimeOption.INTERRUPT_ACTIVITIES, true);
		DowntimeSchedule week = shifts.createDowntimeSchedule("w", DowntimeSchedule.ScheduleType.WEEKLY);
		week.setWeeklyProperties(DayOfWeek.MONDAY, "12:00:00", "13:00:00");
		week.setPlanned(false);
		week.setUnitsDown("1");
		clerk.setPerEntityCost("1");
		clerk.setPerUnitCost("2");
		clerk.setPerTimeUnitCost("20", TimeUnit.HOURS);
		clerk.setFixedCost("100", CostPeriodType.MONTHLY);
		clerk.setCostCurrency("EUR");
		stock.setPerUnitCost("3");

		// generate schedules of each type
		Path events = Files.writeString(dir.resolve("events.csv"), "Time,Entity,Quantity,ENTITYREAL\n1,Part,2,0.5\n2,Box,1,1\n");
		Path sheet = Files.writeString(dir.resolve("plan.xlsx"), "x");
		GenerateSchedule periodic = gen.createGenerateSchedule("periodic", ScheduleType.PERIODIC, null);
		periodic.setEntityAndQuantity(box, "2");
		periodic.setInterval("Exp(1)", TimeUnit.HOURS);
		periodic.setGenerateAtStartOfFirstInterval(true);
		periodic.setScheduleStartEnd("01/02/2026", "8:0:0", "01/03/2026", "17:0:0", "500", false);
		gen.createGenerateSchedule("calendar", ScheduleType.CALENDAR, null)
				.setCalendarProperties(CalendarType.MONTHLY, null, "15", null, "9", "30", "0", null, null, null, null);
		// The cyclical schedule is passed as the parent of ev1 to ev5, which nest inside it; ev5
		// is itself cyclical, with its own repeat count.
		GenerateSchedule cycle = gen.createGenerateSchedule("cycle", ScheduleType.CYCLICAL, null);
		cycle.setCyclicalRepeatProperties("3", false);
		gen.createGenerateSchedule("ev1", ScheduleType.PERIODIC, cycle).setCyclicalDuration("2", TimeUnit.HOURS, "1", false);
		gen.createGenerateSchedule("ev2", ScheduleType.NO_EVENT, cycle).setCyclicalDuration("1", TimeUnit.HOURS, "1", false);
		gen.createGenerateSchedule("ev3", ScheduleType.SINGLE_EVENT, cycle).setEntityAndQuantity(part, "4");
		GenerateSchedule evCal = gen.createGenerateSchedule("ev4", ScheduleType.CALENDAR, cycle);
		evCal.setCalendarProperties(CalendarType.YEARLY, "6", "1", null, "0", "0", "0", null, null, null, null);
		gen.createGenerateSchedule("ev5", ScheduleType.CYCLICAL, cycle).setCyclicalRepeatProperties("2", true);
		gen.createGenerateSchedule("external", ScheduleType.EXTERNAL, null).setEntityAndQuantity(part, "1");
		gen.createGenerateSchedule("file", ScheduleType.FILE, null).setFileProperties(events.toString());
		GenerateSchedule ss = gen.createGenerateSchedule("sheet", ScheduleType.SPREADSHEET, null);
		ss.setSpreadsheetProperties(sheet.toString());
		ss.setUseSpreadsheetEntity(true);
		ss.setSpreadsheetEntityProperties("2", "1", "Plan");
		ss.setUseSpreadsheetQuantity(true);
		ss.setSpreadsheetQuantityProperties("3", "1", "Plan");
		ss.setUseSpreadsheetInterval(true);
		ss.setSpreadsheetIntervalProperties("4", "1", "Plan", true);
		GenerateSchedule weekly = gen.createGenerateSchedule("weekly", ScheduleType.WEEKLY, null);
		weekly.setWeeklyDayProperties(DayOfWeek.TUESDAY, "08:00:00", "12:00:00");
		weekly.setInterval("15", TimeUnit.MINUTES);

		// expressions of model, process, activity, resource, entity and entity type
		model.addExpression(ModelExpression.ExpressionType.START_RUN, "Model.MODELINTEGER := 0");
		top.addExpression(ProcessExpression.ExpressionType.ACCEPT_ENTITY, "Model.MODELINTEGER := Model.MODELINTEGER + 1");
		work.addExpression(ProcessExpression.ExpressionType.RELEASE_ENTITY, "Model.MODELINTEGER := 2");
		wait.addExpression(ActivityExpression.ExpressionType.GET_RESOURCE, "Activity.Count := Activity.Count + 1");
		clerk.addExpression(ResourceExpression.ExpressionType.START_DOWNTIME, "Resource.Skill := \"low\"");
		part.addEntityExpression(EntityExpression.ExpressionType.INITIALIZE_ENTITY, "Entity.Weight := Nor(2, 0.5)");
		part.addEntityTypeExpression(EntityTypeExpression.ExpressionType.START_SIMULATION, "EntityType.Batch := 1");

		// run settings, statistics, cost periods
		model.setRunDatesAndTimes("01/05/2026", "8:0:0", "01/06/2026", "8:0:0");
		model.setRunLength(90, TimeUnit.DAYS);
		// Sets minutes as the simulation unit and 3 replications. The two flags are read back by
		// isWarmupEveryRep and isResetSystem below.
		model.setRunSettings(TimeUnit.MINUTES, 3, 2.5, TimeUnit.HOURS, true, false);
		model.setGlobalStatisticsCollection(true, false, true, false, true, false, true);
		model.setOutputTimeUnit(TimeUnit.MINUTES);
		// Monthly cost periods over the 90-day run give three periods. Each one starts on the
		// run's start day of the month, and the last one ends on the run's end date.
		model.setCostPeriodType(CostPeriodType.MONTHLY);

		// read back
		assertEquals("Shop", model.getModelName());
		assertEquals("01/05/2026", model.getModelStartDate());
		assertEquals("08:00:00", model.getModelStartTime());
		assertEquals("04/05/2026", model.getModelEndDate());
		assertEquals(3, model.getReplications());
		assertTrue(model.isWarmupEveryRep());
		assertFalse(model.isResetSystem());
		// The time unit is stored under its display name, not its constant name.
		assertEquals("Minutes", value(model, "runSettings/rightSide/timeUnit[@type='simulation']/@value"));
		// The first four flags of setGlobalStatisticsCollection land in the activity, connector,
		// entity and resource checkboxes, in that order.
		assertEquals("true false true false", value(model, "globalStatisticsCollection/checkBox[@type='collectactstats']/@value") + " "
				+ value(model, "globalStatisticsCollection/checkBox[@type='collectConnStats']/@value") + " "
				+ value(model, "globalStatisticsCollection/checkBox[@type='collectEntStats']/@value") + " "
				+ value(model, "globalStatisticsCollection/checkBox[@type='collectResStats']/@value"));
		List<String> periods = new ArrayList<>();
		for (CostPeriod p : model.getCostPeriods()) periods.add(p.getName() + " " + p.getStartDate() + "-" + p.getEndDate());
		assertEquals(List.of("Month1 01/05/2026-02/05/2026", "Month2 02/05/2026-03/05/2026", "Month3 03/05/2026-04/05/2026"), periods);

		// Each listed fragment must appear verbatim; together they cover values that the getters
		// used here do not expose.
		String xml = model.serialize();
		for (String s : new String[] {"Entity.ENTITYINTEGER is:", "condition=\"&gt;=\"", "<sheetName value=\"Plan\"",
			"distribution=\"2\" label=\"_46\"", "distribution=\"Exp(2)\"", "<lineText value=\"RETURN 2 * Model.MODELREAL\"",
			"0.25 | 1.0 | 0.75 | 2.0 | 1.0 | 4.0 | ", "<weekday display=\"true\" value=\"Friday\"", "<tag idref=",
			"attribute addToModel=\"true\" name=\"ENTITYREAL\"", "expression inUse=\"true\" name=\"Initialize Entity\" value=",
			"<mode value=\"String\"/>", "<mode value=\"Boolean\"/>", "<arraySize value=\"4\"/>", "<currency value=\"EUR\"/>",
			"type=\"Standard Shift\"", "<typeOption label=\"_621\" value=\"true\"/>", "<copyCreationTime value=\"true\"/>",
			"<copyTimeStamps value=\"true\"/>", "<lineText value=\"Model.MODELINTEGER := Model.MODELINTEGER + 1\"",
			"<lineText value=\"Model.MODELINTEGER := 2\""})
			assertTrue(xml.contains(s), s);
		// The Assemble received two addComponentEntity calls for Part, yet only one
		// componentEntity element is expected, so a repeat for the same entity type does not add a
		// second entry.
		assertEquals(1, SPDOM.selectNodeList(doc(model).getDocumentElement(), "//componentEntity").getLength());
		assertEquals("8 1", value(model, "//downtimeSchedule[@name='p']/interval/intervalValue/@distribution") + " "
				+ value(model, "//downtimeSchedule[@name='p']/duration/durationValue/@distribution"));
		assertEquals("true 12 " + model.getAttribute("ENTITYREAL", AttributeType.ENTITY).getId(),
				value(model, "//process[@type='FreeResource']/releaseAll/@value") + " "
				+ value(model, "//process[@type='Generate']/startEnd/dateTime[2]/month/@value") + " "
				+ value(model, "//process[@type='Transform']//attributesToCopy/attribute/@idref"));
		assertEquals(5, SPDOM.selectNodeList(doc(model).getDocumentElement(), // Load, Count, Skill, Weight, Batch
				"//localProcessAttributes/attribute | //localResourceAttributes/attribute | //attrexpr//attribute").getLength());
		// Runs last, so the ids of everything built above are checked.
		assertIdsRegistered(doc(model));
	}

	@Test
	void refusesInputThatTheCodeChecks() throws Exception {
		SIMPROCModel model = SIMPROCFactory.newModel("Rules");
		Process top = model.getTopProcess();
		Delay delay = (Delay) model.createActivity("D", null, ActivityType.DELAY, top, true, true);
		model.defineStandardDistribution("Service", "Tri(1,2,3)");
		model.createEntityType("Part", null, 1, true, true);
		Attribute real = model.createAttribute("R", null, AttributeType.MODEL, AttributeMode.REAL, "1");

		// Unbalanced parentheses are refused both in a duration and in a distribution definition.
		assertThrows(IllegalArgumentException.class, () -> delay.setDuration("Foo(1,2", TimeUnit.HOURS));
		assertThrows(IllegalArgumentException.class, () -> model.defineStandardDistribution("Bad", "Exp(1"));
		// A syntax error throws and leaves a message that getExpressionError returns.
		assertThrows(IllegalArgumentException.class, () -> model.addExpression(ModelExpression.ExpressionType.START_RUN, "IF 1 = THEN"));
		assertNotNull(model.getExpressionError());
		// A function without RETURN is refused, and getFunctionError then holds the fixed message.
		assertThrows(IllegalArgumentException.class, () -> model.defineFunction("F", "Model.R := 1"));
		assertEquals("Functions must have a RETURN statement.", model.getFunctionError());
		// Service already names a distribution, so a function cannot take that name.
		assertThrows(IllegalArgumentException.class, () -> model.defineFunction("Service", "RETURN 1"));
		// The cumulative probabilities fall from 0.5 to 0.4 here, and the definition is refused.
		assertThrows(IllegalArgumentException.class, () -> model.defineTabularDistribution("T", 'C', 1, new double[][] {{0.5, 1}, {0.4, 2}, {1, 3}}));
		// A second entity type named Part is refused.
		assertThrows(IllegalArgumentException.class, () -> model.createEntityType("Part", null, 1, true, true));
		// A second activity named D is refused even with another type, and this one throws
		// SIMPROCException rather than IllegalArgumentException.
		assertThrows(SIMPROCException.class, () -> model.createActivity("D", null, ActivityType.MERGE, top, true, true));
		// Attributes of type SYSTEM_MODEL cannot be created through createAttribute.
		assertThrows(IllegalArgumentException.class, () -> model.createAttribute("A", null, AttributeType.SYSTEM_MODEL, AttributeMode.REAL, "1"));
		// The first END_TRIAL expression is accepted; a second one for the same activity and type
		// is refused.
		delay.addExpression(ActivityExpression.ExpressionType.END_TRIAL, "Model.SimTime");
		assertThrows(IllegalArgumentException.class, () -> delay.addExpression(ActivityExpression.ExpressionType.END_TRIAL, "1"));
		Resource clerk = model.createResource("Clerk", null, "1", false, false, false, false);
		// An unknown schedule name returns null, and a second downtime on the same resource throws
		// UnsupportedOperationException.
		assertNull(clerk.createDowntime("Off", Downtime.DowntimeTemplate.EMPTY).getDowntimeSchedule("none"));
		assertThrows(UnsupportedOperationException.class, () -> clerk.createDowntime("Off2", Downtime.DowntimeTemplate.EMPTY));
		Attribute local = model.getEntityType("Part").createAttribute("Rank", null, AttributeType.ENTITY, AttributeMode.REAL, "1");
		Gate gate = (Gate) model.createActivity("G", null, ActivityType.GATE, top, true, true);
		// Ranking by an entity attribute local to Part is allowed, while ranking by a model
		// attribute is refused.
		gate.setRankMethod(ConditionalHold.RankMethod.LOWEST_ATTRIBUTE_FIRST, local);
		assertThrows(IllegalArgumentException.class, () -> gate.setRankMethod(ConditionalHold.RankMethod.LOWEST_ATTRIBUTE_FIRST, real));
		Generate gen = (Generate) model.createActivity("Gen", null, ActivityType.GENERATE, top, true, true);
		gen.createGenerateSchedule("A", ScheduleType.PERIODIC, null);
		GenerateSchedule b = gen.createGenerateSchedule("B", ScheduleType.PERIODIC, null);
		// Renaming a schedule to a sibling schedule's name is refused.
		assertThrows(IllegalArgumentException.class, () -> b.setName("A"));

		// The attribute and optimization names contain an apostrophe.
		Attribute bobs = model.createAttribute("Bob's", null, AttributeType.MODEL, AttributeMode.REAL, "1");
		SIMPROCOptSettings opt = SIMPROCFactory.newOptimization(model, "Bob's");
		opt.createConstraint(bobs, OptStatisticType.AVERAGE, 0, 1);
		// A second constraint on the same attribute is refused even though its statistic differs,
		// and a second optimization under the same name throws SIMPROCException.
		assertThrows(IllegalArgumentException.class, () -> opt.createConstraint(bobs, OptStatisticType.MAXIMUM, 0, 1));
		assertThrows(SIMPROCException.class, () -> SIMPROCFactory.newOptimization(model, "Bob's"));
	}

	@Test
	void runLengthEndsOnTheRightDate() throws Exception {
		SIMPROCModel model = SIMPROCFactory.newModel("Dates");
		// By default the run starts at midnight and ends one day later.
		assertEquals("01/01/2026 00:00:00", model.getModelStartDate() + " " + model.getModelStartTime());
		assertEquals("01/02/2026", model.getModelEndDate());
		// Null end date and time leave the end to be set by setRunLength.
		model.setRunDatesAndTimes("01/20/2026", "6:30:00", null, null);
		model.setRunLength(45, TimeUnit.DAYS);
		assertEquals("03/06/2026 06:30:00", model.getModelEndDate() + " " + model.getModelEndTime());
		// 720.5 hours is 30 days plus 30 minutes, so the end time moves from 06:30 to 07:00.
		model.setRunLength(30 * 24 + 0.5, TimeUnit.HOURS);
		assertEquals("02/19/2026 07:00:00", model.getModelEndDate() + " " + model.getModelEndTime());
		// 1.25 seconds adds one whole second to the clock time and keeps the remaining 250 ms in
		// the end dateTime's milliseconds element.
		model.setRunLength(1.25, TimeUnit.SECONDS);
		assertEquals("01/20/2026 06:30:01", model.getModelEndDate() + " " + model.getModelEndTime());
		assertEquals("250", value(model, "runSettings/simulationPeriod/startEnd/dateTime[2]/milliseconds/@value"));
		// One FYEAR lands on the same month and day of the following year.
		model.setRunLength(1, TimeUnit.FYEAR);
		assertEquals("01/20/2027", model.getModelEndDate());
		// A day the month does not have is refused rather than rolled into the next month.
		assertThrows(IllegalArgumentException.class, () -> model.setRunDatesAndTimes("02/30/2026", null, null, null));
		TimeZone host = TimeZone.getDefault(); // a day has 24 hours on hosts with summer time too
		// The default zone switches to daylight saving within these 30 days, yet the end must
		// still land at midnight. The host zone is restored in finally so that other tests keep
		// it.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			model.setRunDatesAndTimes("03/01/2026", "0:0:0", null, null);
			model.setRunLength(30, TimeUnit.DAYS);
			assertEquals("03/31/2026 00:00:00", model.getModelEndDate() + " " + model.getModelEndTime());
		} finally {
			TimeZone.setDefault(host);
		}
	}
}
