package com.fentetra.sp.simulate;

import com.fentetra.sp.primitives.TimeConversion;

import org.w3c.dom.Element;

/**
 * Batch: holds the arriving entities (ranked) until the batch size, sampled when the first of a batch arrives, is
 * held, then makes one entity of the batch type holding them, which goes through the duration and out. Threshold:
 * once the threshold duration (None or not positive: no threshold) has passed since the first of the batch arrived,
 * whatever is held, when it is at least the threshold quantity, leaves as a partial batch.
 */
final class Batch extends StructureActivity {
	private final HoldQueue hold = new HoldQueue(this);
	private final SimEntityType type;
	private final String size;
	private final String wait;
	private final String least;
	private final double unit;
	private long need;
	private long cycle;
	private boolean late;

	Batch(SimulationManager sim, Element element, String fullName) {
		super(sim, element, fullName);
		type = type(element, "entity", "batch");
		size = sim.box(element, "quantity");
		wait = sim.box(element, "threshold/duration/durationValue");
		least = sim.box(element, "threshold/quantity");
		unit = TimeConversion.secondsPer(Attributes.value(element, "threshold/duration/timeUnit"));
	}

	@Override
	void reset() {
		hold.clear();
		cycle++;
	}

	@Override
	void startProcessing(Entity e) {
		if (hold.size() == 0) {
			need = count(size, e);
			late = false;
			long c = ++cycle;
			double d = wait == null ? 0 : sim.sample(wait, context(e)) * unit;
			if (d > 0) sim.after(d, () -> {
				if (c != cycle) return;
				late = true;
				check();
			});
		}
		hold.add(e);
		check();
	}

	private void check() {
		long n = hold.size() >= need ? need : late && hold.size() >= count(least, null) ? hold.size() : 0;
		if (n <= 0) return;
		cycle++;
		Entity b = make(type);
		for (Entity e : hold.take(n)) consume(e, b);
		super.startProcessing(b);
	}
}
