/*
 * Implements the Transform activity on the inherited DOM element, reporting TRANSFORM. The output
 * entity type and quantity go under outputEntities, and most duration, resource, expression and
 * attribute calls pass through to ImplUtilities with this element. Copy settings live under
 * outputEntities/copyAttributes, which may at first hold only a template reference. Every copy
 * setter and copyAttribute go through getCopyAttributesElement, which swaps that reference for an
 * imported copy before writing. The is-getters, getAttributesToCopy and removeAttributeToCopy read
 * the paths directly without that swap.
 */
package com.fentetra.impl;

import com.fentetra.intf.Attribute;
import com.fentetra.intf.EntityType;
import com.fentetra.intf.Resource;
import com.fentetra.intf.ResourceUsage;
import com.fentetra.intf.TimeUnit;
import com.fentetra.intf.Transform;
import com.fentetra.sp.SPTemplateManager;
import com.fentetra.sp.dom.SPDOM;
import com.fentetra.sp.model.SPModel;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class TransformImpl extends ActivityImpl implements Transform
{
	TransformImpl(Element element)
	{
		super(element);
	}

	TransformImpl(String name, String externalId, ActivityType activityType,
				  Element processElement, boolean collectActStats, boolean collectActEntStats)
	{
		super(name, externalId, activityType, processElement, collectActStats, collectActEntStats);
	}

	public ActivityType getActivityType()
	{
		return ActivityType.TRANSFORM;
	}

	/**
	 * A blank or whitespace-only quantity is stored as "None", so "  " becomes "None". Any other
	 * quantity is stored untrimmed as the distribution attribute, and the entity type is recorded
	 * by its id.
	 */
	public void setTransformProperties(EntityType entityType, String quantity)
	{
		if (entityType == null || quantity == null)
			throw new IllegalArgumentException("Both parameters are required.");

		if (quantity.trim().equals(""))
			quantity = "None";

		ImplUtilities.setChildAttributeValue(element, "outputEntities/entity",
				"idref", entityType.getId());

		ImplUtilities.setChildAttributeValue(element,
				"outputEntities/quantity", "distribution", quantity);
	}

	public void addExpression(ExpressionType expressionType, String expression)
	{
		ImplUtilities.addExpression(expressionType, expression, element,
				getActivityType());
	}

	/**
	 * errorString is cleared first so a message from an earlier failed check is not left behind
	 * after a valid one. On failure it takes the parse error reported by ImplUtilities.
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

	public boolean getReleaseAtStartOfDowntime()
	{
		return ImplUtilities.getReleaseAtStartOfDowntime(element);
	}

	public void setReleaseAtStartOfDowntime(boolean release)
	{
		ImplUtilities.setReleaseAtStartOfDowntime(element, release);
	}

	public void setMaxWait(String maxWait, TimeUnit timeUnit)
	{
		ImplUtilities.setMaxWait(element, maxWait, timeUnit);
	}

	public void setResourcePolicy(ResourceUsage.ResourcePolicy resourcePolicy,
								  String quantity)
	{
		ImplUtilities.setResourcePolicy(resourcePolicy, quantity, element);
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

	/**
	 * Fetching through getCopyAttributesElement makes the flag land in the local copy rather than
	 * on a template reference; the two setters below do the same.
	 */
	public void setCopyCreationTime(boolean copy)
	{
		Element copyAttributesElement = getCopyAttributesElement();

		ImplUtilities.setChildAttributeValue(copyAttributesElement,
				"copyCreationTime", "value", String.valueOf(copy));
	}

	public void setCopyTimeStamps(boolean copy)
	{
		Element copyAttributesElement = getCopyAttributesElement();

		ImplUtilities.setChildAttributeValue(copyAttributesElement,
				"copyTimeStamps", "value", String.valueOf(copy));
	}

	public void setCopyEntityPriority(boolean copy)
	{
		Element copyAttributesElement = getCopyAttributesElement();

		ImplUtilities.setChildAttributeValue(copyAttributesElement,
				"copyEntityPriority", "value", String.valueOf(copy));
	}

	/**
	 * A missing copyCreationTime element reads as false, and so does any value other than exactly
	 * "true".
	 */
	public boolean isCopyCreationTime()
	{
		Element copyCreationTimeElement = (Element) SPDOM.selectSingleNode(
				element, "outputEntities/copyAttributes/copyCreationTime");

		return copyCreationTimeElement == null ? false :
				copyCreationTimeElement.getAttribute("value").equals("true");
	}

	public boolean isCopyTimeStamps()
	{
		Element copyTimeStampsElement = (Element) SPDOM.selectSingleNode(
				element, "outputEntities/copyAttributes/copyTimeStamps");

		return copyTimeStampsElement == null ? false :
				copyTimeStampsElement.getAttribute("value").equals("true");
	}

	public boolean isCopyEntityPriority()
	{
		Element copyEntityPriorityElement = (Element) SPDOM.selectSingleNode(
				element, "outputEntities/copyAttributes/copyEntityPriority");

		return copyEntityPriorityElement == null ? false :
				copyEntityPriorityElement.getAttribute("value").equals("true");
	}

	/**
	 * Only global attributes of type ENTITY are accepted, and the cast requires an AttributeImpl.
	 * A matching idref already in attributesToCopy throws, so this method never adds a second
	 * entry for the same id. The new entry is created in the element's own document before it is
	 * appended.
	 */
	public void copyAttribute(Attribute attribute)
	{
		AttributeImpl impl = (AttributeImpl) attribute;

		if (impl.getAttributeType() != Attribute.AttributeType.ENTITY ||
				impl.getAttributeScope() != AttributeImpl.AttributeScope.GLOBAL)
		{
			throw new IllegalArgumentException("Attribute to copy must be a " +
					"Global Entity Attribute.");
		}

		Element attributesToCopyElement = (Element) SPDOM.selectSingleNode(
				getCopyAttributesElement(), "attributesToCopy");

		if (SPDOM.selectSingleNode(attributesToCopyElement,
				"attribute[@idref='" + attribute.getId() + "']") != null)
		{
			throw new IllegalArgumentException("Attribute " +
					attribute.getName() + " is already set to be copied.");
		}

		Element newElement = element.getOwnerDocument().createElement(
				"attribute");

		newElement.setAttribute("idref", attribute.getId());
		attributesToCopyElement.appendChild(newElement);
	}

	/**
	 * Each stored idref is resolved through the model registry, and ids the registry does not
	 * return are skipped. The result can therefore be shorter than the stored list, and it is
	 * empty when nothing is stored. The owner document is cast to SPModel.
	 */
	public List<Attribute> getAttributesToCopy()
	{
		List<Attribute> attributesToCopyList = new ArrayList<Attribute>();

		NodeList attributeList = SPDOM.selectNodeList(element,
				"outputEntities/copyAttributes/attributesToCopy/attribute");

		SPModel model = (SPModel) element.getOwnerDocument();

		for (int i = 0; i < attributeList.getLength(); i++)
		{
			Element attElement = (Element) attributeList.item(i);

			Element attributeElement = (Element) model.getFromRegistry(
					attElement.getAttribute("idref"));

			if (attributeElement != null)
			{
				attributesToCopyList.add(
						new AttributeImpl(attributeElement));
			}
		}

		return attributesToCopyList;
	}

	/**
	 * Removes the one entry whose idref matches the attribute's id and throws if there is none.
	 * Unlike copyAttribute, it does not import the template first.
	 */
	public void removeAttributeToCopy(Attribute attribute)
	{
		if (attribute == null)
			throw new IllegalArgumentException("Attribute parameter is required.");

		Element attributeElement = (Element) SPDOM.selectSingleNode(element,
				"outputEntities/copyAttributes/" +
				"attributesToCopy/attribute[@idref='" + attribute.getId() +
				"']");

		if (attributeElement == null)
			throw new IllegalArgumentException("Attribute not on copy list.");

		Element parentElement = (Element) attributeElement.getParentNode();

		parentElement.removeChild(attributeElement);
	}

	/**
	 * If copyAttributes has a template attribute, the named template is deep-imported into this
	 * document and replaces the reference in place, and the new element is returned. Later calls
	 * find no template attribute and return that same element.
	 */
	private Element getCopyAttributesElement()
	{
		Element copyAttributesElement = (Element) SPDOM.selectSingleNode(
				element, "outputEntities/copyAttributes");

		// A template reference is replaced by a local copy of the template
		if (copyAttributesElement.hasAttribute("template"))
		{
			Element importedElement = (Element) element.getOwnerDocument()
					.importNode(SPTemplateManager.getTemplate(copyAttributesElement.
							getAttribute("template"), null), true);

			Element parentElement =
					(Element) copyAttributesElement.getParentNode();

			parentElement.replaceChild(importedElement,
					copyAttributesElement);

			copyAttributesElement = importedElement;
		}

		return copyAttributesElement;
	}
}
