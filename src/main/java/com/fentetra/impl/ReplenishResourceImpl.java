/*
 * Wraps a replenish-resource activity element. Its own setting is a list of replenish actions, at
 * most one per consumable resource, each built from a bundled XML template and filled with the
 * resource id, a quantity distribution and a to-capacity flag. Expressions and attributes go to
 * ImplUtilities with the REPLENISH_RESOURCE type, and parse errors are left in the inherited
 * errorString.
 */
package com.fentetra.impl;

import com.fentetra.intf.Activity;
import com.fentetra.intf.ActivityExpression;
import com.fentetra.intf.Attribute;
import com.fentetra.intf.ReplenishResource;
import com.fentetra.intf.Resource;
import com.fentetra.sp.SPUtilities;
import com.fentetra.sp.dom.SPDOM;

import org.w3c.dom.Element;

final class ReplenishResourceImpl extends ActivityImpl implements ReplenishResource {
								
	// constructor copy
	ReplenishResourceImpl(Element elem) {
		// Wraps an existing replenish element without modifying it.
		super(elem);	
	}

	// constructor new
	ReplenishResourceImpl(String name, String externalId, Activity.ActivityType type, Element proElem, boolean actStats, boolean entStats) {
		super(name, externalId, type, proElem, actStats, entStats);
	}

	public Activity.ActivityType getActivityType() {
	    return Activity.ActivityType.REPLENISH_RESOURCE;
	}	

	public void addReplenishAction(Resource resource, String distribution, boolean toCapacity) {
		// The checks run in order (null, non-consumable, duplicate), and any failure throws before
		// the DOM is changed.
		if (resource == null) {
			throw new IllegalArgumentException("A Resource must be provided.");
		}
		else if (!resource.isConsumable()) {
			throw new IllegalArgumentException("Resource " + resource.getName() + " is not consumable.");
		}
		// Duplicates are matched on the resource id stored in resourceToReplenish/@idref; for
		// example, a second call for the same resource throws UnsupportedOperationException.
		Element existing = (Element) SPDOM.selectSingleNode(element, "replenishActions/replenishAction/resourceToReplenish[@idref='" + resource.getId() + "']");
		if (existing != null) {
			throw new UnsupportedOperationException("A Replenish Action is already defined for Resource " + resource.getName() + ".");
		}
		// The template is loaded from the classpath on every call and deeply imported, so each
		// action is a separate copy owned by this document.
		Element replenAction = (Element) element.getOwnerDocument().importNode(SPUtilities.loadXMLDocument("/com/fentetra/sp/xml/ReplenishAction.xml").getDocumentElement(), true);
		Element replenActions = (Element) SPDOM.selectSingleNode(element, "replenishActions");
		// The children of the copy are filled in before the action is attached to the activity.
		ImplUtilities.setChildAttributeValue(replenAction, "resourceToReplenish", "idref", resource.getId());
		ImplUtilities.setChildAttributeValue(replenAction, "quantity", "distribution", distribution);
		ImplUtilities.setChildAttributeValue(replenAction, "toCapacity", "value", String.valueOf(toCapacity));
		// Appends to the replenishActions child that the activity element is expected to have.
		replenActions.appendChild(replenAction);
	}
	
	
   //////////////////////////////////////////////////
   // Activity Expressions
   //////////////////////////////////////////////////

   public void addExpression(ActivityExpression.ExpressionType type, String expression) {
       ImplUtilities.addExpression(type, expression, element, getActivityType());
   }
     
   public boolean isExpressionValid(String expression) {
       // Reset first so that a successful check clears any earlier message.
       errorString = null;
       boolean result = ImplUtilities.isExpressionValid(expression, false);
       if (!result) {
           errorString = ImplUtilities.getExpressionParseError();
       }
       return result;
   }
   
   //////////////////////////////////////////////////
   // Activity Attribute methods
   //////////////////////////////////////////////////

  public Attribute createAttribute(String name, String externalId, Attribute.AttributeType type, Attribute.AttributeMode mode, String initialValue) {
      // The attribute is created under this element, tagged with the REPLENISH_RESOURCE type.
      return ImplUtilities.createAttribute(name, externalId, type, mode, getActivityType(), element, initialValue);
  }
  
  public Attribute getAttribute(String name) {
      return ImplUtilities.getAttribute(name, element);
  }

}
