/*
 * Implements the Transfer activity on the DOM element inherited from ActivityImpl, always
 * reporting TRANSFER. Expressions are refused. The transfer properties are written once into the
 * element's xferProps/type subtree.
 */
package com.fentetra.impl;

import com.fentetra.intf.Transfer;
import com.fentetra.sp.dom.SPDOM;

import org.w3c.dom.Element;

final class TransferImpl extends ActivityImpl implements Transfer
{
	TransferImpl(Element element)
	{
		super(element);
	}

	TransferImpl(String name, String externalId, ActivityType activityType,
				 Element processElement, boolean collectActStats, boolean collectActEntStats)
	{
		super(name, externalId, activityType, processElement, collectActStats, collectActEntStats);
	}

	public ActivityType getActivityType()
	{
		return ActivityType.TRANSFER;
	}

	/**
	 * Works only once: the first call flips the type element's active attribute to "false", and
	 * any later call sees that and throws. Both typeOption entries get the same boolean. For
	 * example, LOCAL_SEND writes value="true" to each, and any other TransferType writes "false"
	 * to each.
	 */
	public void setTransferProperties(TransferType transferType)
	{
		if (transferType == null)
			throw new IllegalArgumentException("Parameter is required.");

		Element typeElement = (Element) SPDOM.selectSingleNode(element,
				"xferProps/type");

		if (typeElement.getAttribute("active").equals("false"))
		{
			throw new UnsupportedOperationException(
					"Transfer Type is already set.");
		}

		typeElement.setAttribute("active", "false");

		boolean localSend = transferType == TransferType.LOCAL_SEND;

		Element localXferElement = (Element) SPDOM.selectSingleNode(
				typeElement, "typeOption[@label='_621']");

		Element sendingElement = (Element) SPDOM.selectSingleNode(
				typeElement, "typeOption[@label='_622']");

		localXferElement.setAttribute("value", String.valueOf(localSend));

		sendingElement.setAttribute("value", String.valueOf(localSend));
	}

	public void addExpression(ExpressionType expressionType, String expression)
	{
		throw new UnsupportedOperationException("Transfer Activities cannot " +
				"have Expressions");
	}

	/**
	 * Always false, which matches addExpression rejecting every expression; errorString is not
	 * touched.
	 */
	public boolean isExpressionValid(String expression)
	{
		return false;
	}
}
