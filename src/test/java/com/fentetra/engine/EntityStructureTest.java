/*
 * Builds small flow models and checks how activities that group, copy, hold or replace entities
 * change counts and hold times. Each test calls newModel first, because type, act, generate, delay
 * and counter all add to the current model. It then wires Generate activities through the activity
 * under test to Dispose activities, calls run, and reads replication 1 statistics from the engine.
 * Several tests change a property and call run again on the same model. Since run builds a new
 * engine each time, the second set of assertions sees only the second run.
 */
package com.fentetra.engine;

import static com.fentetra.intf.Activity.ActivityType.*;
import static com.fentetra.intf.ActivityStat.*;
import static com.fentetra.intf.StatisticType.*;
import static org.junit.jupiter.api.Assertions.*;

import com.fentetra.intf.*;
import com.fentetra.intf.EntityTypeStat;

import org.junit.jupiter.api.Test;

/** Batch, Unbatch, Assemble, Split, Join, Gate, Synchronize and Transform at run time, through the public API. */
class EntityStructureTest {
	/**
	 * The model every helper adds to; newModel replaces it, so a test that calls newModel twice
	 * builds its second part in an empty model.
	 */
	private SIMPROCModel model;
	/**
	 * Set by run to a new engine each time, so statistics read after a later run describe that run
	 * only.
	 */
	private SIMPROCEngine engine;
	/**
	 * The default Part entity type, recreated by each newModel.
	 */
	private EntityType part;

	/**
	 * The run starts at midnight and lasts the given hours. The end time is written on the start
	 * day, so hours stays below 24 here (23 at most). Output is in hours, so the hold and cycle
	 * times asserted below are in hours.
	 */
	private void newModel(int hours) {
		model = SIMPROCFactory.newModel("Structure");
		part = type("Part");
		model.setRunSettings(TimeUnit.HOURS, 1, 0, TimeUnit.HOURS, false, true);
		model.setRunDatesAndTimes("03/01/2024", "0:0:0", "03/01/2024", hours + ":0:0");
		model.setGlobalStatisticsCollection(true, true, true, true, true, true, true);
		model.setOutputTimeUnit(TimeUnit.HOURS);
	}

	private EntityType type(String name) {
		return model.createEntityType(name, null, 1, false, true);
	}

	/**
	 * The unchecked cast lets callers assign the result straight to Batch, Gate and so on.
	 * Declaring a variable type that does not match the activity type fails with a
	 * ClassCastException at that assignment.
	 */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T act(String name, Activity.ActivityType type) {
		return (T) model.createActivity(name, null, type, model.getTopProcess(), true, true);
	}

	private Connector link(Pad from, Pad to) {
		return model.connectActivities(from, to, null);
	}

	/**
	 * Joins the default output pad to the default input pad; component, trigger, clone, release,
	 * join and no-match pads need the Pad overload.
	 */
	private Connector link(Activity from, Activity to) {
		return link(from.getPad(Pad.PadType.OUTPUT), to.getPad(Pad.PadType.INPUT));
	}

	/** Entities of the type every interval (hours), the first at the start or after one interval; max: how many at most. */
	private Generate generate(EntityType type, String hours, boolean atStart, String max) {
		Generate g = act("Gen" + type.getName() + hours, GENERATE);
		GenerateSchedule s = g.createGenerateSchedule("S", GenerateSchedule.ScheduleType.PERIODIC, null);
		s.setEntityAndQuantity(type, "1");
		s.setInterval(hours, TimeUnit.HOURS);
		s.setGenerateAtStartOfFirstInterval(atStart);
		// A non-null max becomes the schedule's maximum count, over a window that covers every run
		// in this file; with null the generator runs for the whole run.
		if (max != null) s.setScheduleStartEnd("03/01/2024", "0:0:0", "03/02/2024", "0:0:0", max, false);
		return g;
	}

	private Delay delay(String name, String hours) {
		Delay d = act(name, DELAY);
		d.setDuration(hours, TimeUnit.HOURS);
		return d;
	}

	/**
	 * A model-wide real counter that starts at 0 with statistics on. Tests read its MAXIMUM, which
	 * is its final value whenever the expressions only raise it.
	 */
	private Attribute counter(String name) {
		Attribute a = model.createAttribute(name, null, Attribute.AttributeType.MODEL, Attribute.AttributeMode.REAL, "0");
		a.setCollectStats(true);
		return a;
	}

	/**
	 * Blocks in SimulationRunTest.waitFor until the run ends. Fails the test if the start is
	 * refused or the engine reports an error.
	 */
	private void run() throws InterruptedException {
		engine = SIMPROCFactory.newEngine(model);
		assertTrue(engine.startSimulation());
		SimulationRunTest.waitFor(engine);
		assertFalse(engine.isError());
	}

	/**
	 * COUNT of the statistic in replication 1.
	 */
	private double stat(Activity a, ActivityStat s) {
		return engine.getActivityStatistic(a, s, COUNT, 1);
	}

	private double stat(EntityType t, EntityTypeStat s) {
		return engine.getEntityStatistic(t, s, COUNT, 1);
	}

	/** Created, disposed and remaining entities of the type. */
	private void assertEntities(EntityType t, double created, double disposed, double remaining) {
		// Comparing arrays reports all three numbers when any of them differ, labelled with the
		// type's name.
		assertArrayEquals(new double[] {created, disposed, remaining}, new double[] {stat(t, EntityTypeStat.NUMBER_CREATED),
				stat(t, EntityTypeStat.NUMBER_DISPOSED), stat(t, EntityTypeStat.NUMBER_REMAINING)}, t.getName());
	}

	/** Accepted, released and remaining entities of the activity. */
	private void assertFlow(Activity a, double accepted, double released, double remaining) {
		assertArrayEquals(new double[] {accepted, released, remaining},
				new double[] {stat(a, NUMBER_ACCEPTED), stat(a, NUMBER_RELEASED), stat(a, NUMBER_REMAINING)}, a.getName());
	}

	@Test
	void batchOfFiveFrom23Arrivals() throws Exception {
		newModel(23);
		EntityType box = type("Box");
		Batch batch = act("Pack", BATCH);
		batch.setBatchProperties(box, "5", "None", TimeUnit.HOURS, "1");
		// Parts arrive at 0, 1, ..., 22 h. Boxes of five leave at 4, 9, 14 and 19 h, so parts 20
		// to 22 are still held at the end, and the 20 boxed parts are disposed with their boxes.
		link(generate(part, "1", true, "23"), batch);
		link(batch, act("Out", DISPOSE));
		run();
		assertFlow(batch, 23, 4, 3);
		assertEntities(box, 4, 4, 0);
		assertEntities(part, 23, 20, 3);
		// Within a box the five parts wait 4, 3, 2, 1 and 0 h, which averages 2 over the 20
		// finished holds. The number on hold steps 1, 2, 3, 4, 0 hour by hour, also averaging 2,
		// and the last three hours (1, 2, 3) keep that average.
		assertEquals(2, engine.getActivityStatistic(batch, ON_HOLD_TIME, AVERAGE, 1), 1e-9);
		assertEquals(20, engine.getActivityStatistic(batch, ON_HOLD_TIME, COUNT, 1));
		assertEquals(2, engine.getEntityStatistic(part, EntityTypeStat.ON_HOLD_TIME, AVERAGE, 1), 1e-9);
		assertEquals(2, engine.getActivityStatistic(batch, NUMBER_ON_HOLD, AVERAGE, 1), 1e-9);
	}

	@Test
	void assembleTwoAWithOneB() throws Exception {
		newModel(12);
		EntityType a = type("A"), b = type("B"), kit = type("Kit");
		Attribute gone = counter("Gone"), made = counter("Made");
		for (EntityType t : new EntityType[] {a, b})
			t.addEntityTypeExpression(EntityTypeExpression.ExpressionType.DISPOSE_OF_ENTITY, "Model.Gone := Model.Gone + 1");
		kit.addEntityExpression(EntityExpression.ExpressionType.INITIALIZE_ENTITY, "Model.Made := Model.Made + 1");
		Assemble assemble = act("Build", ASSEMBLE);
		assemble.setAssembleProperties(kit, false, false);
		assemble.addComponentEntity(a, "2");
		assemble.addComponentEntity(b, "1");
		// A arrives at 0 to 7 h and B at 0, 2, 4 and 6 h. Both feed the one component pad, so the
		// Assemble accepts 12 entities.
		link(generate(a, "1", true, "8").getPad(Pad.PadType.OUTPUT), assemble.getPad(Pad.PadType.COMPONENT));
		link(generate(b, "2", true, "4").getPad(Pad.PadType.OUTPUT), assemble.getPad(Pad.PadType.COMPONENT));
		link(assemble, act("Out", DISPOSE));
		run();
		// Kits form at 1, 3, 5 and 7 h from two A and one B each. Every component is disposed
		// inside the Assemble, which brings Gone to 12, and Made counts the four kits as they are
		// initialized.
		assertFlow(assemble, 12, 4, 0);
		assertEntities(kit, 4, 4, 0);
		assertEntities(a, 8, 8, 0);
		assertEntities(b, 4, 4, 0);
		assertEquals(12, engine.getAttributeStatistic(gone, MAXIMUM, 1));
		assertEquals(4, engine.getAttributeStatistic(made, MAXIMUM, 1));
		// In each kit the first A and the B wait 1 h and the second A none: 2 h per kit, 8 h over
		// 12 entities.
		assertEquals(8.0 / 12, engine.getActivityStatistic(assemble, ON_HOLD_TIME, AVERAGE, 1), 1e-9);
	}

	@Test
	void splitIntoClonesAndJoinTheFamily() throws Exception {
		newModel(12);
		EntityType piece = type("Piece");
		Attribute size = model.createAttribute("Size", null, Attribute.AttributeType.ENTITY, Attribute.AttributeMode.REAL, "0");
		Attribute sizes = counter("Sizes");
		piece.addEntityTypeExpression(EntityTypeExpression.ExpressionType.DISPOSE_OF_ENTITY, "Model.Sizes := Model.Sizes + Entity.Size");
		Assign assign = act("Mark", ASSIGN);
		assign.addAssignOperation(size, Assign.AssignOperator.EQUALS, "7");
		Split split = act("Cut", SPLIT);
		split.setSplitProperties("F");
		Join join = act("Glue", JOIN);
		join.setJoinProperties("F", false, true);
		Delay late = delay("Late", "1");
		link(generate(part, "1", true, "5"), assign);
		Delay wait = delay("Wait", "2");
		link(assign, wait);
		link(wait, split);
		// The original goes straight to the Join while its clones pass through Late, so each
		// family is complete 1 h after the original arrives.
		link(split.getPad(Pad.PadType.ORIGINAL), join.getPad(Pad.PadType.INPUT));
		Connector clones = link(split.getPad(Pad.PadType.CLONES), late.getPad(Pad.PadType.INPUT));
		// Two Piece clones per part. Copying the creation time and Size makes each piece's cycle
		// time start when its part was generated and gives it the value 7.
		clones.setSplitConnectorCriteria(piece, "2");
		clones.setCopyCreationTime(true);
		clones.copyAttribute(size);
		link(late, join);
		Dispose out = act("Out", DISPOSE);
		link(join.getPad(Pad.PadType.JOIN), out.getPad(Pad.PadType.INPUT));
		link(join.getPad(Pad.PadType.NOMATCH), act("Stray", DISPOSE).getPad(Pad.PadType.INPUT));
		run();
		// Split releases each original plus two clones (5 + 10). The Join takes all 15, lets one
		// entity per family out, and disposes the pieces.
		assertFlow(split, 5, 15, 0);
		assertFlow(join, 15, 5, 0);
		assertEquals(5, stat(out, NUMBER_ACCEPTED));
		assertEntities(piece, 10, 10, 0);
		assertEntities(part, 5, 5, 0);
		// A piece's clock starts at its part's creation t; it waits 2 h, spends 1 h in Late and is
		// disposed at the Join at t + 3. Ten pieces of Size 7 bring Sizes to 70.
		assertEquals(3, engine.getEntityStatistic(piece, EntityTypeStat.CYCLE_TIME, AVERAGE, 1), 1e-9);
		assertEquals(70, engine.getAttributeStatistic(sizes, MAXIMUM, 1));
	}

	@Test
	void gateReleasesOnTheTrigger() throws Exception {
		newModel(9);
		EntityType key = type("Key"), box = type("Box");
		Gate gate = act("Door", GATE);
		gate.setGateProperties(false, null, false, null, true, null);
		// Parts arrive at 0, 2, 4, 6 and 8 h. The only Key comes at 5 h, because its first arrival
		// is one interval in and the next would fall at 10 h.
		link(generate(part, "2", true, null), gate);
		link(generate(key, "5", false, null).getPad(Pad.PadType.OUTPUT), gate.getPad(Pad.PadType.TRIGGER));
		Dispose out = act("Out", DISPOSE), used = act("Used", DISPOSE);
		link(gate.getPad(Pad.PadType.RELEASE), out.getPad(Pad.PadType.INPUT));
		link(gate, used);
		run();
		// At 5 h the three waiting parts leave by the release pad and the key leaves by the output
		// to Used, while the parts from 6 and 8 h stay held. Their holds of 5, 3 and 1 h average
		// 3.
		assertFlow(gate, 6, 4, 2);
		assertEquals(3, stat(out, NUMBER_ACCEPTED));
		assertEquals(1, engine.getActivityByEntityStatistic(used, key, NUMBER_ACCEPTED, COUNT, 1));
		assertEquals(3, engine.getActivityStatistic(gate, ON_HOLD_TIME, AVERAGE, 1), 1e-9);

		// This reruns the same model with the gate changed. Two held parts now leave packed in one
		// Box, and with the key that makes two releases; three parts remain held and undisposed.
		gate.setGateProperties(true, box, false, null, false, "2");
		run();
		assertFlow(gate, 6, 2, 3);
		assertEntities(box, 1, 1, 0);
		assertEntities(part, 5, 2, 3);
	}

	@Test
	void synchronizePairsOneFromEachInput() throws Exception {
		newModel(9);
		EntityType b = type("B");
		Synchronize sync = act("Pair", SYNCHRONIZE);
		sync.setSynchronizeProperties(2);
		// What enters in1 leaves by out1 and what enters in2 by out2, which the per-type counts at
		// First and Second check.
		link(generate(part, "1", true, null).getPad(Pad.PadType.OUTPUT), sync.getPad("in1"));
		link(generate(b, "2", true, null).getPad(Pad.PadType.OUTPUT), sync.getPad("in2"));
		Dispose first = act("First", DISPOSE), second = act("Second", DISPOSE);
		link(sync.getPad("out1"), first.getPad(Pad.PadType.INPUT));
		link(sync.getPad("out2"), second.getPad(Pad.PadType.INPUT));
		run();
		// Ten parts (0 to 9 h, the arrival at the end counting) and five B (0 to 8 h) are
		// accepted. Five pairs leave, ten entities in all, and five parts still wait for a
		// partner; only the ten finished holds are counted.
		assertFlow(sync, 15, 10, 5);
		assertEquals(5, engine.getActivityByEntityStatistic(first, part, NUMBER_ACCEPTED, COUNT, 1));
		assertEquals(5, engine.getActivityByEntityStatistic(second, b, NUMBER_ACCEPTED, COUNT, 1));
		assertEquals(10, engine.getActivityStatistic(sync, ON_HOLD_TIME, COUNT, 1));
	}

	@Test
	void transformIntoTheOutputType() throws Exception {
		newModel(10);
		EntityType box = type("Box");
		Attribute priority = counter("Prio");
		box.addEntityTypeExpression(EntityTypeExpression.ExpressionType.DISPOSE_OF_ENTITY, "Model.Prio := Entity.Priority");
		Assign assign = act("Rank", ASSIGN);
		assign.setAssignProperties("7");
		Transform transform = act("Turn", TRANSFORM);
		transform.setTransformProperties(box, "None");
		// Priority and time stamps pass from each part to the boxes that replace it.
		transform.setCopyEntityPriority(true);
		transform.setCopyTimeStamps(true);
		Dispose one = act("One", DISPOSE), two = act("Two", DISPOSE);
		link(generate(part, "1", true, "4"), assign);
		Delay work = delay("Work", "1");
		link(assign, work);
		link(work, transform);
		// Two connectors leave the Transform and each gets its own Box for every part, so 4 parts
		// give 8 boxes.
		link(transform, one);
		link(transform, two);
		run();
		assertFlow(transform, 4, 8, 0);
		assertEntities(part, 4, 4, 0);
		assertEntities(box, 8, 8, 0);
		// Each Box's disposal writes its copied priority 7 into Prio. Its processing time of 1 h
		// is the part's hour in Work, carried over with the time stamps.
		assertEquals(7, engine.getAttributeStatistic(priority, MAXIMUM, 1));
		assertEquals(1, engine.getEntityStatistic(box, EntityTypeStat.PROCESSING_TIME, AVERAGE, 1), 1e-9);

		// With a quantity of 3, each part yields three boxes per connector: 12 reach Two and 24
		// are made in all.
		transform.setTransformProperties(box, "3");
		run();
		assertEquals(12, stat(two, NUMBER_ACCEPTED));
		assertEntities(box, 24, 24, 0);
	}

	@Test
	void everyRankMethodPicksItsEntity() throws Exception {
		newModel(6);
		Attribute n = counter("N"), first = counter("First");
		Attribute x = model.createAttribute("X", null, Attribute.AttributeType.ENTITY, Attribute.AttributeMode.REAL, "0");
		Attribute y = model.createAttribute("Y", null, Attribute.AttributeType.ENTITY, Attribute.AttributeMode.REAL, "0");
		// X = 1..4 created at 0..3 h; they reach the Gate in the order 3, 1, 4, 2; priority (X-2.2)^2; Y = 10 - X
		model.defineFunction("Lag", "IF Entity.X <= 2\n RETURN 3\nEND IF\nRETURN 0.5");
		Assign assign = act("Mark", ASSIGN);
		assign.addAssignOperation(n, Assign.AssignOperator.ADD, "1");
		assign.addAssignOperation(x, Assign.AssignOperator.EQUALS, "Evl(Model.N)");
		assign.addAssignOperation(y, Assign.AssignOperator.EQUALS, "Evl(10 - Entity.X)");
		// Priorities come out as 1.44, 0.04, 0.64 and 3.24 for X = 1 to 4, and Y as 9, 8, 7 and 6.
		// Lag brings X = 3 at 2.5 h, X = 1 at 3 h, X = 4 at 3.5 h and X = 2 at 4 h.
		assign.setAssignProperties("Evl((Entity.X - 2.2) * (Entity.X - 2.2))");
		Gate gate = act("Door", GATE);
		// One entity passes per trigger, and the only Key comes at 5 h, after all four parts are
		// held.
		gate.setGateProperties(false, null, false, null, false, "1");
		link(generate(part, "1", true, "4"), assign);
		Delay travel = delay("Travel", "Lag");
		link(assign, travel);
		link(travel, gate);
		link(generate(type("Key"), "5", false, null).getPad(Pad.PadType.OUTPUT), gate.getPad(Pad.PadType.TRIGGER));
		Dispose out = act("Out", DISPOSE);
		out.addExpression(ActivityExpression.ExpressionType.ACCEPT_ENTITY, "Model.First := Entity.X");
		link(gate.getPad(Pad.PadType.RELEASE), out.getPad(Pad.PadType.INPUT));
		link(gate, act("Used", DISPOSE));
		ConditionalHold.RankMethod[] methods = ConditionalHold.RankMethod.values();
		// One expected X per RankMethod constant, in declaration order, so adding or reordering
		// constants shifts the pairing. Each value follows from the arrival order, the creation
		// order 1 to 4, the priorities or the Y values above.
		double[] expected = {3, 2, 1, 4, 4, 2, 1, 4};
		for (int i = 0; i < methods.length; i++) {
			gate.setRankMethod(methods[i], y);
			// Each run starts a new engine from the same model, so First, N and the counts at Out
			// start afresh for each method.
			run();
			assertEquals(1, stat(out, NUMBER_ACCEPTED));
			assertEquals(expected[i], engine.getAttributeStatistic(first, MAXIMUM, 1), methods[i].name());
		}
		// Read from the last run's engine: one of the four parts left, three are still held.
		assertEquals(3, stat(gate, NUMBER_REMAINING));
	}

	@Test
	void thresholdReleasesPartialBatchesAndOpensTheGate() throws Exception {
		newModel(10);
		EntityType box = type("Box");
		Batch batch = act("Pack", BATCH);
		link(generate(part, "1.5", true, null), batch);
		link(batch, act("Out", DISPOSE));
		// Parts come at 0, 1.5, ..., 9 h, seven in all. With least 2, pairs leave at 2, 5 and 8 h
		// after holds of 2 and 0.5 h (average 1.25). With least 3, triples leave at 3 and 7.5 h
		// after holds of 3, 1.5 and 0 h (average 1.5). The part from 9 h stays either way.
		for (String least : new String[] {"2", "3"}) {
			batch.setBatchProperties(box, "5", "2", TimeUnit.HOURS, least);
			run();
			assertFlow(batch, 7, least.equals("2") ? 3 : 2, 1);
			assertEquals(least.equals("2") ? 1.25 : 1.5, engine.getActivityStatistic(batch, ON_HOLD_TIME, AVERAGE, 1), 1e-9);
		}

		newModel(7);
		Gate gate = act("Door", GATE);
		// Parts arrive at 0 to 7 h. The gate opens once three wait, at 2 and 5 h, releasing six,
		// and the parts from 6 and 7 h remain.
		gate.setGateProperties(false, null, true, "3", true, null);
		link(generate(part, "1", true, null), gate);
		Dispose out = act("Out", DISPOSE);
		link(gate.getPad(Pad.PadType.RELEASE), out.getPad(Pad.PadType.INPUT));
		link(gate, act("Used", DISPOSE));
		run();
		assertEquals(6, stat(out, NUMBER_ACCEPTED));
		assertEquals(2, stat(gate, NUMBER_REMAINING));
	}

	@Test
	void nestedUnbatchOpensInnerBatches() throws Exception {
		newModel(10);
		EntityType box = type("Box"), crate = type("Crate");
		Batch inner = act("Box", BATCH), outer = act("Crate", BATCH);
		// Boxes of two parts form at 1, 3, 5 and 7 h, and crates of two boxes at 3 and 7 h.
		inner.setBatchProperties(box, "2", "None", TimeUnit.HOURS, "1");
		outer.setBatchProperties(crate, "2", "None", TimeUnit.HOURS, "1");
		Unbatch unbatch = act("Unpack", UNBATCH);
		// In this setting the Unbatch opens the crates and the boxes inside them, so all eight
		// parts come out and both batch levels are disposed.
		unbatch.setUnbatchProperties(false, true);
		Dispose out = act("Out", DISPOSE);
		link(generate(part, "1", true, "8"), inner);
		link(inner, outer);
		link(outer, unbatch);
		link(unbatch, out);
		run();
		assertFlow(unbatch, 2, 8, 0);
		assertEquals(8, engine.getActivityByEntityStatistic(out, part, NUMBER_ACCEPTED, COUNT, 1));
		assertEntities(box, 4, 4, 0);
		assertEntities(crate, 2, 2, 0);

		// With the flags swapped, six entities leave: the four Boxes counted at Out and two more.
		// All eight Parts are still disposed.
		unbatch.setUnbatchProperties(true, false);
		run();
		assertFlow(unbatch, 2, 6, 0);
		assertEquals(4, engine.getActivityByEntityStatistic(out, box, NUMBER_ACCEPTED, COUNT, 1));
		assertEntities(part, 8, 8, 0);
	}

	@Test
	void joinWithMissingMembers() throws Exception {
		newModel(10);
		EntityType piece = type("Piece");
		Split split = act("Cut", SPLIT);
		split.setSplitProperties("F");
		Join join = act("Glue", JOIN);
		Delay wait = delay("Wait", "1"), late = delay("Late", "2");
		link(generate(part, "1", true, "4"), split);
		// One Other entity at 0 h reaches the Join with no family and ends at Stray.
		link(generate(type("Other"), "5", true, "1"), join);
		link(split.getPad(Pad.PadType.ORIGINAL), wait.getPad(Pad.PadType.INPUT));
		link(wait, join);
		// Each part's two clone links carry one Piece each. One piece goes straight to the Join
		// and arrives with the part at t, the other arrives through Late at t + 2, and the
		// original comes at t + 1 after Wait.
		link(split.getPad(Pad.PadType.CLONES), join.getPad(Pad.PadType.INPUT)).setSplitConnectorCriteria(piece, "1");
		link(split.getPad(Pad.PadType.CLONES), late.getPad(Pad.PadType.INPUT)).setSplitConnectorCriteria(piece, "1");
		link(late, join);
		Dispose done = act("Done", DISPOSE), stray = act("Stray", DISPOSE);
		link(join.getPad(Pad.PadType.JOIN), done.getPad(Pad.PadType.INPUT));
		link(join.getPad(Pad.PadType.NOMATCH), stray.getPad(Pad.PadType.INPUT));

		// Here each family is held until complete: the pieces hold 2 h and 0 h and the original 1
		// h. That is 12 h over 12 entities, an average of 1.
		join.setJoinProperties("F", true, true);
		run();
		assertEquals(4, stat(done, NUMBER_ACCEPTED));
		assertEquals(1, stat(stray, NUMBER_ACCEPTED));
		assertEntities(piece, 8, 8, 0);
		assertEquals(1, engine.getActivityStatistic(join, ON_HOLD_TIME, AVERAGE, 1), 1e-9);

		// In the other setting Done still gets four entities, but four pieces leave the Join by
		// its no-match pad. All eight pieces are disposed either way.
		join.setJoinProperties("F", false, false);
		run();
		assertEquals(4, stat(done, NUMBER_ACCEPTED));
		assertEquals(4, engine.getActivityByEntityStatistic(stray, piece, NUMBER_ACCEPTED, COUNT, 1));
		assertEquals(4, engine.getActivityByEntityStatistic(join, piece, NUMBER_RELEASED, COUNT, 1));
		assertEntities(piece, 8, 8, 0);
	}
}
