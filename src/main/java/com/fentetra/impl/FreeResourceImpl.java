/*
 * Edits the DOM element of a free-resource activity: it adds and removes named releaseAction
 * children under releaseActions, sets the releaseAll flag, and hands expressions and attributes to
 * ImplUtilities with this activity's type. Each method reads or writes the inherited element
 * directly, so changes land in the owning model document at once. Release action lookups build
 * their XPath query through xPathLiteral, so the given name is matched as plain text.
 */
package com.fentetra.impl;

import com.fentetra.intf.Activity;
import com.fentetra.intf.ActivityExpression;
import com.fentetra.intf.Attribute;
import com.fentetra.intf.FreeResource;
import com.fentetra.intf.Resource;
import com.fentetra.sp.SPTemplateManager;
import com.fentetra.sp.dom.SPDOM;
import com.fentetra.sp.model.SPModel;

import org.w3c.dom.Element;

final class FreeResourceImpl extends ActivityImpl implements FreeResource {

	/** Creates a new instance of FreeResourceImpl */
	FreeResourceImpl(String name, String externalId, Activity.ActivityType type, Element processElement, boolean collectActStats, boolean collectActEntStats) {
		super(name, externalId, type, processElement, collectActStats, collectActEntStats);
	}

	/** Creates a new instance of FreeResourceImpl from an existing element. */
	FreeResourceImpl(Element element) {
		super(element);
	}

	public Activity.ActivityType getActivityType() {
		return Activity.ActivityType.FREE_RESOURCE;
	}

	public void addReleaseAction(String name, Resource freeWith, String tag, boolean consume) {
		Element releaseActionsElem = (Element) SPDOM.selectSingleNode(element, "releaseActions");

		// The name is quoted by xPathLiteral, so a name such as O'Neil yields [@name="O'Neil"] and
		// cannot break the query.
		String xPathQuery = "releaseAction[@name=" + xPathLiteral(name) + "]";
		Element foundReleaseAction = (Element) SPDOM.selectSingleNode(releaseActionsElem, xPathQuery);

		// The duplicate check runs before anything is imported or appended, so a rejected name
		// leaves the document unchanged.
		if (foundReleaseAction != null) {
			throw new IllegalArgumentException("Release Action " + name + " already exists.");
		}

		// The template comes from another document, so it is deep-imported into the owner, which
		// must be an SPModel or the cast throws; the copy is appended before its attributes are
		// set.
		SPModel owner = (SPModel) element.getOwnerDocument();
		Element releaseActionTemp = SPTemplateManager.getTemplate("releaseAction", null);
		Element releaseAction = (Element) owner.importNode(releaseActionTemp, true);
		releaseActionsElem.appendChild(releaseAction);
		// set name
		releaseAction.setAttribute("name", name);

		// A null tag leaves the template's freeWith/tag value as it came.
		if (tag != null)
			ImplUtilities.setChildAttributeValue(releaseAction, "freeWith/tag", "value", tag);

		// resourceToFree must always be set (to something)
		if (freeWith != null)
			ImplUtilities.setChildAttributeValue(releaseAction, "freeWith/resourceToFree", "idref", freeWith.getId());
		else
			ImplUtilities.setChildAttributeValue(releaseAction, "freeWith/resourceToFree", "idref", "any resource!");

		// consume is stored as the text "true" or "false".
		ImplUtilities.setChildAttributeValue(releaseAction, "consume", "value", String.valueOf(consume));

	}

	public boolean isReleaseAll() {
		// Only the exact text "true" counts as true; any other value gives false.
		String val = ((Element) SPDOM.selectSingleNode(element, "releaseAll")).getAttribute("value");
		return (val.equals("true"));
	}

	public void removeReleaseAction(String releaseActionName) {
		Element releaseActionsElem = (Element) SPDOM.selectSingleNode(element, "releaseActions");
		Element releaseAction = (Element) SPDOM.selectSingleNode(releaseActionsElem, "releaseAction[@name="
				+ xPathLiteral(releaseActionName) + "]");

		// An unknown name is ignored rather than reported.
		if (releaseAction != null) {
			releaseActionsElem.removeChild(releaseAction);
		}

	}

	public void setFreeResourceProperties(boolean releaseAll) {
		ImplUtilities.setChildAttributeValue(element, "releaseAll", "value", String.valueOf(releaseAll));
	}

	public void addExpression(ActivityExpression.ExpressionType type, String expression) {
		ImplUtilities.addExpression(type, expression, element, getActivityType());
	}

	public boolean isExpressionValid(String expression) {
		// The error text is cleared first, so a message from an earlier failed check does not
		// survive a successful one.
		this.errorString = null;
		boolean b = ImplUtilities.isExpressionValid(expression, false);
		if (!b)
			this.errorString = ImplUtilities.getExpressionParseError();
		
		return b;
			
	}

	public Attribute createAttribute(String name, String description, Attribute.AttributeType dataType, Attribute.AttributeMode mode,
			String defaultValue) {
		return ImplUtilities.createAttribute(name, description, dataType, mode, getActivityType(), element, defaultValue);
	}

	public Attribute getAttribute(String attributeName) {
		return ImplUtilities.getAttribute(attributeName, element);
	}

	/** Quotes a value as an XPath string literal, so quotes in it cannot change the query. */
	private static String xPathLiteral(String value) {
		// String.valueOf turns null into the text null. A value with no single quote is wrapped in
		// single quotes, one with only single quotes goes in double quotes, and one with both is
		// split at each single quote, so a'b"c becomes concat('a',"'",'b"c').
		String text = String.valueOf(value);
		if (text.indexOf('\'') < 0)
			return "'" + text + "'";
		if (text.indexOf('"') < 0)
			return "\"" + text + "\"";
		return "concat('" + text.replace("'", "',\"'\",'") + "')";
	}
}
