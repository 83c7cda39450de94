package com.fentetra.sp.simulate;

import com.fentetra.sp.dom.SPDOM;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * ReplenishResource: for each action, adds the sampled quantity of units to its consumable resource, or (to capacity)
 * brings it back to the units it started the replication with.
 */
final class ReplenishResource extends SimActivity {
	private static final class Action {
		final SimResource resource;
		final String quantity;
		final boolean toCapacity;

		Action(SimResource resource, String quantity, boolean toCapacity) {
			this.resource = resource;
			this.quantity = quantity;
			this.toCapacity = toCapacity;
		}
	}

	private final List<Action> actions = new ArrayList<>();

	ReplenishResource(SimulationManager sim, Element element, String fullName) {
		super(sim, element, fullName);
		NodeList list = SPDOM.selectNodeList(element, "replenishActions/replenishAction");
		for (int i = 0; i < list.getLength(); i++) {
			Element a = (Element) list.item(i);
			actions.add(new Action(Usage.resource(sim, ((Element) SPDOM.selectSingleNode(a, "resourceToReplenish")).getAttribute("idref")),
					((Element) SPDOM.selectSingleNode(a, "quantity")).getAttribute("distribution"), "true".equals(Attributes.value(a, "toCapacity"))));
		}
	}

	@Override
	void endProcessing(Entity e) {
		for (Action a : actions)
			a.resource.replenish(a.toCapacity ? 0 : a.resource.whole(sim.sample(a.quantity, context(e))), a.toCapacity);
		super.endProcessing(e);
	}
}
