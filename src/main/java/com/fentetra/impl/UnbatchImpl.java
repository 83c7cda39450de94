/*
 * Implements the Unbatch activity on the inherited DOM element, reporting UNBATCH. Its two flags
 * are checkBox children told apart by their type attribute. The expression, duration, resource,
 * downtime, wait and attribute calls all pass through to ImplUtilities with this element and,
 * where asked, the UNBATCH type.
 */
package com.fentetra.impl;

import com.fentetra.intf.Attribute;
import com.fentetra.intf.Resource;
import com.fentetra.intf.ResourceUsage;
import com.fentetra.intf.TimeUnit;
import com.fentetra.intf.Unbatch;

import org.w3c.dom.Element;

final class UnbatchImpl extends ActivityImpl implements Unbatch
{
	UnbatchImpl(Element element)
	{
		super(element);
	}

	UnbatchImpl(String name, String externalId, ActivityType activityType,
				Element processElement, boolean collectActStats, boolean collectActEntStats)
	{
		super(name, externalId, activityType, processElement, collectActStats, collectActEntStats);
	}

	/**
	 * Both flags are written on every call, each as "true" or "false" in the value attribute of
	 * the checkBox whose type matches.
	 */
	public void setUnbatchProperties(boolean retainBatched,
									 boolean unbatchNested)
	{
		ImplUtilities.setChildAttributeValue(element,
				"checkBox[@type='retainBatched']", "value",
				String.valueOf(retainBatched));

		ImplUtilities.setChildAttributeValue(element,
				"checkBox[@type='unbatchNested']", "value",
				String.valueOf(unbatchNested));
	}

	public ActivityType getActivityType()
	{
		return ActivityType.UNBATCH;
	}

	/**
	 * ExpressionType.isExpressionTypeValid returns true for UNBATCH with every expression type,
	 * because none of the exclusion sets contains it.
	 */
	public void addExpression(ExpressionType expressionType, String expression)
	{
		ImplUtilities.addExpression(expressionType, expression, element,
				getActivityType());
	}

	/**
	 * errorString is cleared before validating so a previous failure's message does not survive a
	 * successful check. The false argument matches the one TransformImpl passes.
	 */
	public boolean isExpressionValid(String expression)
	{
		errorString = null;

		boolean valid = ImplUtilities.isExpressionValid(expression, false);

		if (!valid)
			errorString = ImplUtilities.getExpressionParseError();

		return valid;
	}

	public void setDuration(String duration, TimeUnit timeUnit)
	{
		ImplUtilities.setDuration(element, duration, timeUnit);
	}

	public void addResourceRequest(Resource resource, String quantity)
	{
		ImplUtilities.addResourceRequest(resource, quantity, element,
				getActivityType());
	}

	public void setResourcePolicy(ResourceUsage.ResourcePolicy resourcePolicy,
								  String quantity)
	{
		ImplUtilities.setResourcePolicy(resourcePolicy, quantity, element);
	}

	public void setReleaseAtStartOfDowntime(boolean release)
	{
		ImplUtilities.setReleaseAtStartOfDowntime(element, release);
	}

	public boolean getReleaseAtStartOfDowntime()
	{
		return ImplUtilities.getReleaseAtStartOfDowntime(element);
	}

	public void setMaxWait(String maxWait, TimeUnit timeUnit)
	{
		ImplUtilities.setMaxWait(element, maxWait, timeUnit);
	}

	public Attribute createAttribute(String name, String description,
									 Attribute.AttributeType attributeType,
									 Attribute.AttributeMode attributeMode,
									 String initialValue)
	{
		return ImplUtilities.createAttribute(name, description, attributeType,
				attributeMode, getActivityType(), element, initialValue);
	}

	public Attribute getAttribute(String name)
	{
		return ImplUtilities.getAttribute(name, element);
	}
}
