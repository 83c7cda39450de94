package com.fentetra.impl;

import com.fentetra.intf.Attribute;
import com.fentetra.intf.CostPeriodType;
import com.fentetra.intf.Downtime;
import com.fentetra.intf.Resource;
import com.fentetra.intf.ResourceExpression;
import com.fentetra.intf.TimeUnit;
import com.fentetra.sp.SPTemplateManager;
import com.fentetra.sp.dom.SPDOM;
import com.fentetra.sp.model.SPModel;

import java.io.File;

import org.w3c.dom.Element;

/**
 * Wraps one resource element of a model's DOM. Every property is read from and written to child
 * elements of that element; only the last expression error is held in a field.
 */
final class ResourceImpl implements Resource {

	/**
	 * Wraps an existing resource element.
	 * @param elm the resource element
	 */
	ResourceImpl(Element elm ) {
		this.element = elm;
	}
	
	ResourceImpl(String inName,String inExternalId, String inUnitsDistType, boolean inFractional, boolean inConsumable, 
			boolean inCollectResStats, boolean inCollectResByActStats, SPModel mdl) {
		super();
		// Runs before the template is imported, so a duplicate name throws without adding anything
		// to the model. The name goes through xPathLiteral so that quotes in it cannot break the
		// query.
		if (SPDOM.selectSingleNode(mdl.getResourceListManager().getListElement(), "resource[@name="+GenerateImpl.xPathLiteral(inName)+"]")!=null) {
			throw new IllegalArgumentException("Resource name "+inName+" already used.");
		}
		// The setters below write into this detached copy, so the resource list only ever receives
		// a fully configured element.
		this.element = (Element)mdl.importNode(SPTemplateManager.getTemplate("resourceTemplates","Resource"), true);
		if (inExternalId!=null) this.element.setAttribute("_externalId", inExternalId);        		
		this.element.setAttribute("name", inName);
		this.setUnits(inUnitsDistType);
		this.setFractional(inFractional);
		this.setConsumable(inConsumable);
		this.setCollectResStats(inCollectResStats);
		this.setCollectResByActStats(inCollectResByActStats);
		// Set an id and insert this node into the DOM tree
		mdl.idElement(element);
		mdl.getResourceListManager().getListElement().appendChild(this.element);

	}
	
	Element getElement() {
		return this.element;
	}
	private Element element;

	/**
	 * @see com.fentetra.intf.Resource#getUnits
	 */
	public String getUnits() {
		// Unlike isCollectCostStatistics, no default applies here; a missing units child fails
		// instead of returning a value.
		return ((Element)SPDOM.selectSingleNode(element,  "units")).getAttribute("distribution");
	}
	
	/**
	 * @see com.fentetra.intf.Resource#isCollectCostStatistics
	 */
	public boolean isCollectCostStatistics() {
		// can be null if the element is missing; defaults to true
		Element collectCostStatsElm = (Element)SPDOM.selectSingleNode(element,  "cost/resourceCost/collectCostStats");
		// Only the exact text "true" counts. For example, "TRUE" or an empty value gives false,
		// while a missing element gives true.
		return collectCostStatsElm != null ? collectCostStatsElm.getAttribute("value").equals("true") : true;      
	}
	
	/**
	 * @see com.fentetra.intf.Resource#isCollectResByActStats
	 */
	public boolean isCollectResByActStats() {
		// Only the exact text "true" counts; any other value is false.
		return ((Element)SPDOM.selectSingleNode(element, "collectResActStats")).getAttribute("value").equals("true");
	}
	
	/**
	 * @see com.fentetra.intf.Resource#isCollectResStats
	 */
	public boolean isCollectResStats() {
		return ((Element)SPDOM.selectSingleNode(element, "collectResStats")).getAttribute("value").equals("true");
	}
	
	/**
	 * @see com.fentetra.intf.Resource#isConsumable
	 */
	public boolean isConsumable() {
		return ((Element)SPDOM.selectSingleNode(element, "consumable")).getAttribute("value").equals("true");
	}
	
	/**
	 * @see com.fentetra.intf.Resource#isFractional
	 */
	public boolean isFractional() {
		return ((Element)SPDOM.selectSingleNode(element, "fractional")).getAttribute("value").equals("true");
	}
	
	/**
	 * @param inCollectCostStatistics if true, collect cost stats
	 * @see com.fentetra.intf.Resource#setCollectCostStatistics
	 */
	public void setCollectCostStatistics(boolean inCollectCostStatistics) {
		ImplUtilities.setChildAttributeValue(ImplUtilities.getResourceCostElement(element), "collectCostStats", "value", String.valueOf(inCollectCostStatistics));
	}
	
	/**
	 * @param inCollectResByActStats if true, collect resource by activity stats
	 * @see com.fentetra.intf.Resource#setCollectResByActStats
	 */
	public void setCollectResByActStats(boolean inCollectResByActStats) {
		ImplUtilities.setChildAttributeValue(element, "collectResActStats", "value", String.valueOf(inCollectResByActStats));
	}
	
	/**
	 * @param inCollectResStats if true, collect resource stats
	 * @see com.fentetra.intf.Resource#setCollectResStats
	 */
	public void setCollectResStats(boolean inCollectResStats) {
		ImplUtilities.setChildAttributeValue(element, "collectResStats", "value", String.valueOf(inCollectResStats));
	}
	
	/**
	 * @param inConsumable if true, the resource is consumable
	 * @see com.fentetra.intf.Resource#setConsumable
	 */
	public void setConsumable(boolean inConsumable) {
		ImplUtilities.setChildAttributeValue(element, "consumable", "value", String.valueOf(inConsumable));
	}
	
	/**
	 * @see com.fentetra.intf.Resource#setFixedCost
	 */
	public void setFixedCost(String inCost, CostPeriodType type) {
		// Checked before the cost element is fetched, so a rejected call leaves the resource
		// unchanged.
		if (isConsumable()) throw new UnsupportedOperationException("Fixed Cost cannot be set on a consumable Resource.");
		Element costElm = ImplUtilities.getResourceCostElement(element);
		// set fixed cost
		ImplUtilities.setChildAttributeValue(costElm, "fixedCosts/perUnit", "distribution", inCost);
			// set per time unit (frequency) 
		ImplUtilities.setChildAttributeValue(costElm, "fixedCosts/costingFrequency", "value", type.getDisplayValue());
	}
	
	/**
	 * @param inFractional if true, the resource is fractional
	 * @see com.fentetra.intf.Resource#setFractional
	 */
	public void setFractional(boolean inFractional) {
		ImplUtilities.setChildAttributeValue(element, "fractional", "value", String.valueOf(inFractional));
	}
	
	/**
	 * @see com.fentetra.intf.Resource#setPerEntityCost
	 */
	public void setPerEntityCost(String inCost) {
		// Per-entity cost has no consumable check, unlike fixed and per-time-unit cost.
		ImplUtilities.setChildAttributeValue(ImplUtilities.getResourceCostElement(element), "variableCosts/costPerEntity", "distribution", inCost);
	}
	
	/**
	 * @see com.fentetra.intf.Resource#setPerTimeUnitCost
	 */
	public void setPerTimeUnitCost(String inCost, TimeUnit unit) {
	    // Checked before any write, so a rejected call leaves the cost settings unchanged.
	    if (isConsumable()) throw new UnsupportedOperationException("Cost per Time Unit cannot be set on a consumable Resource.");
	    Element resCostElm = ImplUtilities.getResourceCostElement(element);
	    // set per time unit cost
	    ImplUtilities.setChildAttributeValue(resCostElm, "variableCosts/hourlyCost", "distribution", inCost); 
	    // set the time unit
	    ImplUtilities.setChildAttributeValue(resCostElm, "variableCosts/timeUnit", "value", unit.getDisplayValue()); 
	}
	
	/**
	 * @see com.fentetra.intf.Resource#setPerUnitCost
	 */
	public void setPerUnitCost(String inCost) {
		ImplUtilities.setChildAttributeValue(ImplUtilities.getResourceCostElement(element), "variableCosts/costPerUnit", "distribution", inCost);      
	}
	
	/**
	 * @see com.fentetra.intf.Resource#setUnits
	 */
	public void setUnits(String inUnits) {
		ImplUtilities.setChildAttributeValue(element, "units", "distribution", inUnits);
	}
	
	/**
	 * @see com.fentetra.intf.Resource#getExternalId
	 */
	public String getExternalId() {
		// A DOM element returns an empty string for an absent attribute, so a resource without an
		// external id gives "" rather than null.
		return this.element.getAttribute("_externalId");
	}
	
	/**
	 *  @param inExternalId the external id new value to set
	 * @see com.fentetra.intf.Resource#setExternalId
	 */
	public void setExternalId(String inExternalId) {
		// Passing null removes the attribute instead of storing an empty value.
		if (inExternalId==null) this.element.removeAttribute("_externalId");
		else this.element.setAttribute("_externalId", inExternalId);        		
	}
	
	/**
	 * @see com.fentetra.intf.Resource#getId
	 */
	public String getId() {
		return this.element.getAttribute("id");
	}
	
	/**
	 * @see com.fentetra.intf.Resource#getName
	 */
	public String getName() {
		return this.element.getAttribute("name");
	}
	
	/**
	 * Changes the name of the resource.
	 * @param inName the new name
	 */
	public void setName(String inName) {
		// Requires the element to belong to an SPModel document; otherwise the cast throws.
		SPModel mdl = (SPModel)this.element.getOwnerDocument();
		// The resource's own element also matches, so renaming to its current name throws as well.
		if (SPDOM.selectSingleNode(mdl.getResourceListManager().getListElement(), "resource[@name="+GenerateImpl.xPathLiteral(inName)+"]")!=null) {
			throw new IllegalArgumentException("Resource name "+inName+" already used.");
		}
		this.element.setAttribute("name", inName);        		
	}
	
	/**
	 * @see com.fentetra.intf.Resource#createAttribute
	 * 
	 * @param inName attribute name
	 * @param inDescription attribute description
	 * @param inType ignored; the attribute type is always RESOURCE
	 * @param inDataType attribute mode
	 * @param inDefaultValue attribute default value
	 */
	public Attribute createAttribute(String inName, String inDescription,Attribute.AttributeType inType, 
			Attribute.AttributeMode inDataType, String inDefaultValue) {
		// Always scoped LOCAL and stored under localResourceAttributes, whatever inType says.
		return new AttributeImpl(inName, inDescription, Attribute.AttributeType.RESOURCE, inDataType, AttributeImpl.AttributeScope.LOCAL, 
				(Element)SPDOM.selectSingleNode(element,"localResourceAttributes"), inDefaultValue);
	}
	/**
	 * @see com.fentetra.intf.Resource#getAttribute
	 */
	public Attribute getAttribute(String inName) {
		// Returns null when no attribute has that name.
		Element attElm = (Element)SPDOM.selectSingleNode(element, "localResourceAttributes/attribute[@name="+GenerateImpl.xPathLiteral(inName)+"]");
		Attribute att = null;
		if (attElm!=null) {
			att = new AttributeImpl(attElm);
		}
		return att;
	}
	/**
	 * @see com.fentetra.intf.Resource#addExpression
	 */
	public void addExpression ( ResourceExpression.ExpressionType type, String expressionOrFileName) {
		// determine if we have a File name or expression text
		String expressionText=null;
		// A string naming an existing regular file is read as a file. Any other string, including
		// a path to a directory or a missing file, is taken as expression text.
		File fl = new File(expressionOrFileName);
		if (fl.isFile()) { 
			expressionText = ImplUtilities.readExpressionFile(fl);       	    
		} else {
			expressionText = expressionOrFileName;
		}
		// Validation also records the parse error, which getExpressionError returns after this
		// throws.
		if (!this.isExpressionValid(expressionText)) {
			throw new IllegalArgumentException("Expression code for "+type+" is not valid.");
		}
		// EXPRESSION LIST
		Element expListElm = (Element)SPDOM.selectSingleNode(this.element, "expressionList");
		// The expression list is created from its template the first time an expression is added.
		if (expListElm==null) {
			expListElm = (Element)this.element.getOwnerDocument().importNode(
					SPTemplateManager.getTemplate("expressions","Resource"),true);
			this.element.appendChild(expListElm);
		}
		// The template holds one slot per expression type. Its inUse flag allows each type to be
		// added only once.
		Element exprElm = (Element)SPDOM.selectSingleNode(expListElm, "expression[@name='"+type.getDisplayValue()+"']");
		if (exprElm.getAttribute("inUse").equals("true")) {
				throw new IllegalArgumentException(type+" Expression already exists");
		}
		exprElm.setAttribute("inUse", "true");
		// create lines
		Element lTextElm = this.element.getOwnerDocument().createElement("lineText");
		exprElm.appendChild(lTextElm);
		lTextElm.setAttribute("value", expressionText);
		
	}
	private String errorString;

	/**
	 * @see com.fentetra.intf.Resource#isExpressionValid
	 */
	public boolean isExpressionValid(String expressionText) {
		// Cleared first, so a valid expression also clears the error left by an earlier call.
		errorString=null;
		boolean valid = ImplUtilities.isExpressionValid(expressionText, false);
		if (!valid) errorString = ImplUtilities.getExpressionParseError();
		return valid;
	}
	/**
	 * @param currencyCode the currency code
	 * @see com.fentetra.intf.Resource#setCostCurrency
	 */
	public void setCostCurrency(String currencyCode) {
		ImplUtilities.setChildAttributeValue(ImplUtilities.getResourceCostElement(element), "currency", "value", currencyCode);
	}
	/**
	 * Creates a downtime for this resource if none has been assigned yet.
	 * @param name downtime name
	 * @param template downtime template
	 * @return downtime object.
	 * @see com.fentetra.intf.Resource#createDowntime
	 */
	public Downtime createDowntime(String name, Downtime.DowntimeTemplate template) {
		if (name==null||template==null) 
			throw new IllegalArgumentException("Both parameters are required.");
		Element downTmpElm = (Element)SPDOM.selectSingleNode(this.element, "downtime");
		// A downtime is created only while the downtime element carries a template attribute.
		// Without that attribute the resource counts as already having one.
		if (downTmpElm.hasAttribute("template")) { 
			return new DowntimeImpl(name,template,this.element);
		} else
			throw new UnsupportedOperationException("Resource "+this.getName()+" already has an assigned Downtime");
	}
	/**
	 * @see com.fentetra.intf.Resource#getExpressionError
	 */
	public String getExpressionError() {
		return errorString;
	}

}
