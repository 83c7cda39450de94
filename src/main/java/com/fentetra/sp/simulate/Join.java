package com.fentetra.sp.simulate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Join: the originals and clones of its family wait on hold until the original is there with all its clones (all
 * members required) or with those already there (not required); then the clones are batched into the original
 * (batch family members) or disposed of, and the original goes through the duration and out of the Join pad. An
 * entity of no family of that name, or a clone whose original has already been joined, leaves at once through the
 * NoMatch pad.
 */
final class Join extends StructureActivity {
	private final String family;
	private final boolean batch;
	private final boolean all;
	private final Pad noMatch;
	private final HoldQueue hold = new HoldQueue(this);
	private final Map<Split.Family, List<Entity>> waiting = new HashMap<>();

	Join(SimulationManager sim, Element element, String fullName) {
		super(sim, element, fullName);
		family = Attributes.value(element, "familyName");
		batch = "true".equals(Attributes.value(element, "batchFamilyMembers"));
		all = "true".equals(Attributes.value(element, "checkBox[@type='allMembers']"));
		noMatch = pad("subtype", "NoMatch");
	}

	@Override
	void reset() {
		hold.clear();
		waiting.clear();
	}

	@Override
	void startProcessing(Entity e) {
		Split.Family f = e.family != null && e.family.name.equals(family) ? e.family : e.families == null ? null : e.families.get(family);
		if (f == null || f.joined) {
			route(e, noMatch);
			release(e);
			return;
		}
		hold.add(e);
		List<Entity> here = waiting.computeIfAbsent(f, k -> new ArrayList<>());
		here.add(e);
		if (!here.contains(f.original) || all && here.size() <= f.size) return;
		waiting.remove(f);
		f.joined = true;
		f.original.families.remove(family);
		for (Entity x : here) {
			hold.remove(x);
			if (x != f.original) consume(x, batch ? f.original : null);
		}
		super.startProcessing(f.original);
	}
}
