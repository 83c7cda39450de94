package com.fentetra.sp.simulate;

import com.fentetra.sp.dom.SPDOM;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * FreeResource: frees units the entity holds: all of them (release all), else, for each release action, those of its
 * resource (or of any) got under its tag (or any tag). Units of a consumable resource are used up, unless an action
 * that does not consume frees them: then they come back.
 */
final class FreeResource extends SimActivity {
	private static final class Action {
		final SimResource resource;
		final String tag;
		final boolean consume;

		Action(SimResource resource, String tag, boolean consume) {
			this.resource = resource;
			this.tag = tag;
			this.consume = consume;
		}
	}

	private final boolean all;
	private final List<Action> actions = new ArrayList<>();

	FreeResource(SimulationManager sim, Element element, String fullName) {
		super(sim, element, fullName);
		all = "true".equals(Attributes.value(element, "releaseAll"));
		NodeList list = SPDOM.selectNodeList(element, "releaseActions/releaseAction");
		for (int i = 0; i < list.getLength(); i++) {
			Element a = (Element) list.item(i);
			String id = ((Element) SPDOM.selectSingleNode(a, "freeWith/resourceToFree")).getAttribute("idref");
			String tag = Attributes.value(a, "freeWith/tag");
			actions.add(new Action(id.equals("any resource!") ? null : Usage.resource(sim, id), "any tag!".equals(tag) ? null : tag,
					"true".equals(Attributes.value(a, "consume"))));
		}
	}

	@Override
	void endProcessing(Entity e) {
		for (SimResource.Hold h : new ArrayList<>(e.holds)) {
			if (all) h.resource.free(h, this, true);
			else for (Action a : actions)
				if ((a.resource == null || a.resource == h.resource) && (a.tag == null || a.tag.equals(h.tag))) {
					h.resource.free(h, this, a.consume);
					break;
				}
		}
		super.endProcessing(e);
	}
}
