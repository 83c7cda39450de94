/*
 * Edits the DOM element of a gate activity. setGateProperties writes the batching,
 * threshold-release and trigger-release settings after checking that each enabled option has its
 * value. The remaining methods pass the inherited element, and where needed this activity's type,
 * to ImplUtilities for durations, ranking, resource requests and policies, downtime release,
 * maximum wait, expressions and attributes. Changes go straight into the element, so there is no
 * separate state to save.
 */
package com.fentetra.impl;

import com.fentetra.intf.Activity;
import com.fentetra.intf.ActivityExpression;
import com.fentetra.intf.Attribute;
import com.fentetra.intf.ConditionalHold;
import com.fentetra.intf.EntityType;
import com.fentetra.intf.Gate;
import com.fentetra.intf.Resource;
import com.fentetra.intf.ResourceUsage;
import com.fentetra.intf.TimeUnit;

import org.w3c.dom.Element;

final class GateImpl extends ActivityImpl implements Gate {

	/** Creates a new instance of GateImpl */
	GateImpl(String name, String externalId, Activity.ActivityType type, Element processElement, boolean collectActStats, boolean collectActEntStats) {
		super(name, externalId, type, processElement, collectActStats, collectActEntStats);
	}

	/** Creates a new instance of GateImpl from an existing element. */
	GateImpl(Element element) {
		super(element);
	}

	public Activity.ActivityType getActivityType() {
		return Activity.ActivityType.GATE;
	}

	public void setGateProperties(boolean batchEntities, EntityType entity, boolean thresholdRelease,
			String thresholdQuantity, boolean releaseAll, String quantity) {

		// All three checks run before any write, so a rejected call leaves the element unchanged;
		// a value is required only when its option is on, so releaseAll true accepts a null
		// quantity.
		if (batchEntities && entity == null)
			throw new IllegalArgumentException("Batched Entity required when batchEntities is true.");
		if (thresholdRelease && thresholdQuantity == null)
			throw new IllegalArgumentException("Threshold quantity required when Threshold Release is true.");
		if (!releaseAll && quantity == null)
			throw new IllegalArgumentException("Trigger quantity required when Release All is false.");

		ImplUtilities.setChildAttributeValue(element, "checkBox[@type='batchEntities']", "value",
				String.valueOf(batchEntities));

		// When batching is off, the entity idref is not touched and keeps whatever it held before.
		if (batchEntities)
			ImplUtilities.setChildAttributeValue(element, "entity", "idref", entity.getId());

		// The threshold quantity goes into the distribution attribute of
		// thresholdRelease/onOff/quantity only when the threshold is on; otherwise the old
		// distribution stays.
		ImplUtilities.setChildAttributeValue(element, "thresholdRelease/onOff", "value", String.valueOf(thresholdRelease));
		if (thresholdRelease)
			ImplUtilities.setChildAttributeValue(element, "thresholdRelease/onOff/quantity", "distribution", thresholdQuantity);

		// The two trigger flags are always written as opposites: releaseAll true gives releaseAll
		// "true" and quantity "false", and the quantity distribution is left as it was.
		ImplUtilities.setChildAttributeValue(element, "triggerRelease/releaseAll", "value", String.valueOf(releaseAll));
		ImplUtilities.setChildAttributeValue(element, "triggerRelease/quantity", "value", String.valueOf(!releaseAll));
		if (!releaseAll)
			ImplUtilities.setChildAttributeValue(element, "triggerRelease/quantity/quantityValue", "distribution", quantity);

	}

	public void addExpression(ActivityExpression.ExpressionType type, String expression) {
		ImplUtilities.addExpression(type, expression, element, getActivityType());
	}

	public boolean isExpressionValid(String expression) {
		this.errorString = null;
		// errorString is reset first, so after a successful check it is null; on failure it holds
		// the parser's message, fetched right after the check.
		boolean b = ImplUtilities.isExpressionValid(expression, false);
		if (!b)
			this.errorString = ImplUtilities.getExpressionParseError();
		
		return b;
	}

	public void setDuration(String duration, TimeUnit unit) {
		ImplUtilities.setDuration(element, duration, unit);
	}

	public void setRankMethod(ConditionalHold.RankMethod rankMethod, Attribute attr) {
		ImplUtilities.setRankMethod(element, rankMethod, attr);
	}

	public void addResourceRequest(Resource resource, String quantity) {
		ImplUtilities.addResourceRequest(resource, quantity, element, getActivityType());
	}

	public void setResourcePolicy(ResourceUsage.ResourcePolicy policy, String trueDistribution) {
		ImplUtilities.setResourcePolicy(policy, trueDistribution, element);
	}

	public void setReleaseAtStartOfDowntime(boolean release) {
		ImplUtilities.setReleaseAtStartOfDowntime(element, release);
	}

	/**
	 * Reads back the flag stored by setReleaseAtStartOfDowntime through the same helper class.
	 */
	public boolean getReleaseAtStartOfDowntime() {
		return ImplUtilities.getReleaseAtStartOfDowntime(element);
	}

	public void setMaxWait(String duration, TimeUnit unit) {
		ImplUtilities.setMaxWait(element, duration, unit);
	}

	public Attribute createAttribute(String name, String description, Attribute.AttributeType dataType, Attribute.AttributeMode mode,
			String defaultValue) {
		return ImplUtilities.createAttribute(name, description, dataType, mode, getActivityType(), element, defaultValue);
	}

	public Attribute getAttribute(String attributeName) {
		return ImplUtilities.getAttribute(attributeName, element);
	}
}
