/*
 * Wraps a merge activity's DOM element and adds no settings of its own beyond the superclass. It
 * reports MERGE as its type and passes expressions and attributes to ImplUtilities along with the
 * element and that type. isExpressionValid keeps the parse message in the inherited errorString,
 * so it can be read after a failed check.
 */
package com.fentetra.impl;

import com.fentetra.intf.Activity;
import com.fentetra.intf.ActivityExpression;
import com.fentetra.intf.Attribute;
import com.fentetra.intf.Merge;

import org.w3c.dom.Element;

final class MergeImpl extends ActivityImpl implements Merge {
	
	// constructor copy
	MergeImpl(Element elem) {
		// Wraps an existing merge element without modifying it.
		super(elem);	
	}
	
	// constructor new
	MergeImpl(String name, String externalId, Activity.ActivityType type, Element proElem, boolean actStats, boolean entStats) {
		super(name, externalId, type, proElem, actStats, entStats);
	}
	
	public Activity.ActivityType getActivityType() {
	    // Always MERGE, whatever type the constructor received; the ImplUtilities calls below are
	    // keyed by it.
	    return Activity.ActivityType.MERGE;
	}	
	    
    //////////////////////////////////////////////////
    // Activity Expressions
    //////////////////////////////////////////////////

    public void addExpression(ActivityExpression.ExpressionType type, String expression) {
        ImplUtilities.addExpression(type, expression, element, getActivityType());
    }
      
    public boolean isExpressionValid(String expression) {
        // Reset first so that a successful check leaves no stale message behind.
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
       // The attribute is created under this merge element, tagged with the MERGE type.
       return ImplUtilities.createAttribute(name, externalId, type, mode, getActivityType(), element, initialValue);
   }
   
   public Attribute getAttribute(String name) {
       return ImplUtilities.getAttribute(name, element);
   }

}
