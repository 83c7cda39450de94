/*
 * Wraps an entity-type element of the model document and stores its name, priority, preemption
 * flag, statistics flag, local attributes and expressions as attributes of child nodes. The
 * creating constructor imports the entity type template and applies the given values through the
 * ordinary setters so their checks run. It then passes the element to the model's idElement and
 * appends it to the entity list. The attribute and expression methods look up child sections under
 * "attrexpr" or create them on first use. isExpressionValid records the parser error in a field
 * that getExpressionError returns, so that error always belongs to the most recent validation on
 * this instance.
 */
package com.fentetra.impl;

import com.fentetra.intf.Attribute;
import com.fentetra.intf.EntityExpression;
import com.fentetra.intf.EntityType;
import com.fentetra.intf.EntityTypeExpression;
import com.fentetra.sp.SPTemplateManager;
import com.fentetra.sp.dom.SPDOM;
import com.fentetra.sp.model.SPModel;

import java.io.File;

import org.w3c.dom.Element;

final class EntityTypeImpl implements EntityType {
	private Element element;
	/**
	 * Parse error from the latest isExpressionValid call, or null if that call succeeded or none
	 * has run.
	 */
	private String errorString;

	EntityTypeImpl(Element element) {
		this.element = element;
	}

	EntityTypeImpl(String name, String externalId, int priority,
			boolean preemptLowerPriority, boolean collectStatistics,
			SPModel model) {
		// setName runs before the element is appended, so its duplicate check sees only the entity
		// types already in the list. A duplicate name or a priority outside 1 to 100 throws before
		// anything is attached.
		this.element = (Element) model.importNode(SPTemplateManager
				.getTemplate("entityType", null), true);
		if (externalId != null) {
			this.element.setAttribute("_externalId", externalId);
		}
		this.setName(name);
		this.setPriority(priority);
		this.setPreemptLowerPriority(preemptLowerPriority);
		this.setCollectEntityStatistics(collectStatistics);
		model.idElement(this.element);
		model.getEntityListManager().getListElement().appendChild(this.element);
	}

	Element getElement() {
		return this.element;
	}

	/**
	 * @see com.fentetra.intf.EntityType#getName()
	 */
	public String getName() {
		return this.element.getAttribute("name");
	}

	/**
	 * @see com.fentetra.intf.EntityType#setName(java.lang.String)
	 */
	public void setName(String newName) {
		SPModel model = (SPModel) this.element.getOwnerDocument();
		Element entityListElement = model.getEntityListManager()
				.getListElement();
		// Excludes this element by id, so renaming to its own current name does not count as a
		// clash. The new name is quoted through xPathLiteral.
		if (SPDOM.selectSingleNode(entityListElement, "entityType[@id!='" + this.getId() + "' and @name="
				+ GenerateImpl.xPathLiteral(newName) + "]") != null) {
			throw new IllegalArgumentException("EntityType " + newName
					+ " already exists.");
		}

		this.element.setAttribute("name", newName);
	}

	/**
	 * @see com.fentetra.intf.EntityType#getId()
	 */
	public String getId() {
		return this.element.getAttribute("id");
	}

	@Override
	public String getExternalId() {
		return element.getAttribute("_externalId");
	}

	@Override
	public void setExternalId(String externalId) {
		if (externalId == null) {
			element.removeAttribute("_externalId");
		} else {
			element.setAttribute("_externalId", externalId);
		}
	}

	/**
	 * @see com.fentetra.intf.EntityType#createAttribute(java.lang.String,
	 *      java.lang.String, com.fentetra.intf.Attribute.AttributeType,
	 *      com.fentetra.intf.Attribute.AttributeMode, java.lang.String)
	 */
	public Attribute createAttribute(String name, String description,
			Attribute.AttributeType type, Attribute.AttributeMode mode, String initialValue) {
		// Only ENTITY and ENTITY_TYPE attributes may live on an entity type; any other type throws
		// before the DOM is touched.
		if (type != Attribute.AttributeType.ENTITY && type != Attribute.AttributeType.ENTITY_TYPE) {
			throw new IllegalArgumentException(
					"Error in createAttribute method of EntityType. " + type
							+ " is not valid. Must be ENTITY or ENTITY_TYPE.");
		}
		Element attrExpr = (Element) SPDOM.selectSingleNode(element, "attrexpr");
		// Names are unique across both local sections, so an ENTITY attribute "x" blocks an
		// ENTITY_TYPE attribute "x" as well.
		if (SPDOM.selectSingleNode(element, "attrexpr/localEntityAttributes/attribute[@name="
				+ GenerateImpl.xPathLiteral(name) + "]") != null
				|| SPDOM.selectSingleNode(element, "attrexpr/localEntityTypeAttributes/attribute[@name="
						+ GenerateImpl.xPathLiteral(name) + "]") != null) {
			throw new IllegalArgumentException(
					"Name must be unique among all Attributes on the EntityType.");
		}
		// Create the Attribute object
		Element localAttributes = null;
		// ENTITY attributes go under localEntityAttributes and ENTITY_TYPE attributes under
		// localEntityTypeAttributes, matching where getAttribute looks.
		if (type == Attribute.AttributeType.ENTITY) {
			localAttributes = (Element) SPDOM.selectSingleNode(attrExpr, "localEntityAttributes");
		} else {
			localAttributes = (Element) SPDOM.selectSingleNode(attrExpr, "localEntityTypeAttributes");
		}
		// The new attribute is created with LOCAL scope inside the chosen section.
		return new AttributeImpl(name, description, type, mode,
				AttributeImpl.AttributeScope.LOCAL, localAttributes, initialValue);
	}

	/**
	 * @see com.fentetra.intf.EntityType#getAttribute(java.lang.String)
	 */
	public Attribute getAttribute(String attributeName) {
		// Entity attributes are searched first, then entity-type ones. Because createAttribute
		// keeps names unique across both, at most one matches for names it created.
		Element attrElement = (Element) SPDOM.selectSingleNode(this.element,
				"attrexpr/localEntityAttributes/attribute[@name="
						+ GenerateImpl.xPathLiteral(attributeName) + "]");
		if (attrElement != null) {
			return new AttributeImpl(attrElement);
		} else {
			attrElement = (Element) SPDOM.selectSingleNode(this.element,
					"attrexpr/localEntityTypeAttributes/attribute[@name="
							+ GenerateImpl.xPathLiteral(attributeName) + "]");
			if (attrElement != null) {
				return new AttributeImpl(attrElement);
			}
		}

		// No attribute with this name.
		return null;
	}

	/**
	 * @see com.fentetra.intf.EntityType#addEntityExpression(EntityExpression.ExpressionType,java.lang.String)
	 */
	public void addEntityExpression(EntityExpression.ExpressionType expressionType,
			String expressionCode) {
		// If the argument names an existing regular file, its contents become the expression code;
		// otherwise the argument itself is the code.
		File expressionFile = new File(expressionCode);
		if (expressionFile.isFile()) {
			expressionCode = ImplUtilities
					.readExpressionFile(expressionFile);
		}
		// Validation comes before any DOM change, so invalid code leaves the element untouched and
		// leaves the parse error in errorString.
		if (!this.isExpressionValid(expressionCode)) {
			throw new IllegalArgumentException("Expression code for "
					+ expressionType + " is not valid.");
		}

		Element expressionListElement = (Element) SPDOM.selectSingleNode(element,
				"attrexpr/entityInstanceExpressions/expressionList");

		// If there are no expressions yet, add the template.
		if (expressionListElement == null) {
			SPModel model = (SPModel) this.element.getOwnerDocument();
			expressionListElement = (Element) model.importNode(
					SPTemplateManager.getTemplate("expressions",
							"entityInstanceExpressions"), true);
			Element entityInstanceExpressionsElement = (Element) SPDOM.selectSingleNode(element,
					"attrexpr/entityInstanceExpressions");
			entityInstanceExpressionsElement
					.appendChild(expressionListElement);
		}

		// The template has one slot per expression type, keyed by display value. inUse marks a
		// slot as taken, so a second add for the same type throws instead of overwriting it.
		Element expressionElement = (Element) SPDOM.selectSingleNode(expressionListElement,
				"expression[@name='" + expressionType.getDisplayValue() + "']");
		if (expressionElement.getAttribute("inUse").equals("true")) {
			throw new IllegalArgumentException(expressionType
					+ " Expression already exists");
		}

		expressionElement.setAttribute("inUse", "true");
		expressionElement.setAttribute("value", expressionCode);
	}

	/**
	 * @see com.fentetra.intf.EntityType#addEntityTypeExpression(com.fentetra.intf.EntityTypeExpression.ExpressionType,
	 *      java.lang.String)
	 */
	public void addEntityTypeExpression(
			EntityTypeExpression.ExpressionType expressionType,
			String expressionCode) {
		// Same flow as addEntityExpression, but working under entityTypeExpressions with its own
		// template.
		File expressionFile = new File(expressionCode);
		if (expressionFile.isFile()) {
			expressionCode = ImplUtilities.readExpressionFile(expressionFile);
		}
		if (!this.isExpressionValid(expressionCode)) {
			throw new IllegalArgumentException("Expression code for "
					+ expressionType + " Expression is not valid.");
		}

		Element expressionListElement = (Element) SPDOM.selectSingleNode(element,
				"attrexpr/entityTypeExpressions/expressionList");

		// If there are no expressions yet, add the template.
		if (expressionListElement == null) {
			SPModel model = (SPModel) this.element.getOwnerDocument();
			expressionListElement = (Element) model.importNode(
					SPTemplateManager.getTemplate("expressions",
							"entityTypeExpressions"), true);
			Element entityTypeExpressionsElement = (Element) SPDOM.selectSingleNode(element,
					"attrexpr/entityTypeExpressions");
			entityTypeExpressionsElement.appendChild(expressionListElement);
		}

		Element expressionElement = (Element) SPDOM.selectSingleNode(expressionListElement,
				"expression[@name='" + expressionType.getDisplayValue() + "']");
		if (expressionElement.getAttribute("inUse").equals("true")) {
			throw new IllegalArgumentException(expressionType
					+ " Expression already exists");
		}

		expressionElement.setAttribute("inUse", "true");
		expressionElement.setAttribute("value", expressionCode);
	}

	/**
	 * @see com.fentetra.intf.EntityType#isExpressionValid(java.lang.String)
	 */
	public boolean isExpressionValid(String expressionCode) {
		// Cleared first, so a success does not leave an earlier error visible through
		// getExpressionError.
		this.errorString = null;

		boolean isExpressionValid = ImplUtilities.isExpressionValid(
				expressionCode, false);

		if (!isExpressionValid) {
			this.errorString = ImplUtilities
					.getExpressionParseError();
		}

		return isExpressionValid;
	}

	/**
	 * @see com.fentetra.intf.EntityType#getPriority()
	 */
	public int getPriority() {
		Element priorityElement = (Element) SPDOM.selectSingleNode(element,
				"priority");
		// parseInt throws NumberFormatException if the stored value is not an integer.
		return Integer.parseInt(priorityElement.getAttribute("value"));
	}

	/**
	 * @see com.fentetra.intf.EntityType#setPriority(int)
	 */
	public void setPriority(int newPriority) {
		// The range is inclusive, so 1 and 100 pass while 0 or 101 throw before the element is
		// changed.
		if (newPriority < 1 || newPriority > 100) {
			throw new IllegalArgumentException(
					"EntityType priority must be between 1 and 100.");
		}
		Element priorityElement = (Element) SPDOM.selectSingleNode(element,
				"priority");
		priorityElement.setAttribute("value", Integer.toString(newPriority));
	}

	/**
	 * @see com.fentetra.intf.EntityType#isPreemptLowerPriority()
	 */
	public boolean isPreemptLowerPriority() {
		// The preemption flag is stored in the "checkBox" child, and only the exact text "true"
		// reads as true.
		Element preemptElement = (Element) SPDOM.selectSingleNode(element,
				"checkBox");
		return preemptElement.getAttribute("value").equals("true");
	}

	/**
	 * @see com.fentetra.intf.EntityType#setPreemptLowerPriority(boolean)
	 */
	public void setPreemptLowerPriority(boolean value) {
		((Element) SPDOM.selectSingleNode(element, "checkBox")).setAttribute(
				"value", Boolean.toString(value));
	}

	/**
	 * @see com.fentetra.intf.EntityType#isCollectEntityStatistics()
	 */
	public boolean isCollectEntityStatistics() {
		Element collectStatsElement = (Element) SPDOM.selectSingleNode(element,
				"collectEntStats");
		return collectStatsElement.getAttribute("value").equals("true");
	}

	/**
	 * @see com.fentetra.intf.EntityType#setCollectEntityStatistics(boolean)
	 */
	public void setCollectEntityStatistics(boolean collectEntityStatistics) {
		Element collectStatsElement = (Element) SPDOM.selectSingleNode(element,
				"collectEntStats");
		// Boolean.toString writes "true" or "false", which matches the exact comparison in
		// isCollectEntityStatistics.
		collectStatsElement.setAttribute("value", Boolean
				.toString(collectEntityStatistics));
	}

	/**
	 * @see com.fentetra.intf.EntityType#getExpressionError()
	 */
	public String getExpressionError() {
		return this.errorString;
	}
}
