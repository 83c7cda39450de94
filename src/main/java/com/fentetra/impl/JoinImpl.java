/*
 * Wraps a join activity's DOM element, keeping its family name, batching flag and all-members flag
 * as child elements and passing expressions, durations, resource requests, waits and attributes to
 * ImplUtilities together with that element and the JOIN type. Setting a family name also records
 * the name in the model's shared FamilyNames element, so that element gains one family entry per
 * distinct name used. isExpressionValid leaves any parse message in errorString, a field inherited
 * from the superclass.
 */
package com.fentetra.impl;

import com.fentetra.intf.Activity;
import com.fentetra.intf.ActivityExpression;
import com.fentetra.intf.Attribute;
import com.fentetra.intf.Join;
import com.fentetra.intf.Resource;
import com.fentetra.intf.ResourceUsage;
import com.fentetra.intf.TimeUnit;
import com.fentetra.sp.dom.SPDOM;
import com.fentetra.sp.model.SPModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

final class JoinImpl extends ActivityImpl implements Join {

	// constructor copy
	JoinImpl(Element elem) {
		// Wraps an existing join element as it stands, without changing it.
		super(elem);	
	}
	
	// constructor new
	JoinImpl(String name, String externalId, Activity.ActivityType type, Element proElem, boolean actStats, boolean entStats) {
		// The superclass builds the new activity element under proElem, and the type argument is
		// passed on unchanged.
		super(name, externalId, type, proElem, actStats, entStats);
	}
	
	public Activity.ActivityType getActivityType() {
	    // Always JOIN, whatever type the constructor was given, and this value is what the
	    // ImplUtilities calls below receive.
	    return Activity.ActivityType.JOIN;
	}	
    
	public void setJoinProperties(String familyName, boolean batchMembers, boolean allMembers) {
		// The three setters run in this order, and only the first one also touches the model-wide
		// family registry.
		setFamilyName(familyName);
		setBatchFamilyMembers(batchMembers);
		setAllMembersRequired(allMembers);
    }
	
    //////////////////////////////////////////////////
    // Activity Expressions
    //////////////////////////////////////////////////

    public void addExpression(ActivityExpression.ExpressionType type, String expression) {
        // Validation and placement of the expression are left to ImplUtilities, keyed by the JOIN
        // type.
        ImplUtilities.addExpression(type, expression, element, getActivityType());
    }
      
    public boolean isExpressionValid(String expression) {
        // Cleared first so that a message from an earlier failed check does not survive a later
        // successful one.
        errorString = null;
        boolean result = ImplUtilities.isExpressionValid(expression, false);
        if (!result) {
            // The parse error is fetched right after the failure so that it belongs to this
            // expression.
            errorString = ImplUtilities.getExpressionParseError();
        }
        return result;
    }
    
    //////////////////////////////////////////////////
    //  Methods
    //////////////////////////////////////////////////
        
    public void setDuration(String duration, TimeUnit timeUnit) {
        ImplUtilities.setDuration(element, duration, timeUnit);
    }

    public void addResourceRequest(Resource resource, String distribution) {
    	ImplUtilities.addResourceRequest(resource, distribution, element, getActivityType());
    }
    
    public void setResourcePolicy(ResourceUsage.ResourcePolicy policy, String value) {
        ImplUtilities.setResourcePolicy(policy, value, element);
    }

    public void setReleaseAtStartOfDowntime(boolean isDowntime) {
        ImplUtilities.setReleaseAtStartOfDowntime(element, isDowntime);
    }

    public boolean getReleaseAtStartOfDowntime() {
        return ImplUtilities.getReleaseAtStartOfDowntime(element);
    }

    public void setMaxWait(String waitTime, TimeUnit timeUnit) {
        ImplUtilities.setMaxWait(element, waitTime, timeUnit);
    }
    
    //////////////////////////////////////////////////
    // Activity Attribute methods
    //////////////////////////////////////////////////

   public Attribute createAttribute(String name, String externalId, Attribute.AttributeType type, Attribute.AttributeMode mode, String initialValue) {
       return ImplUtilities.createAttribute(name, externalId, type, mode, getActivityType(), element, initialValue);
   }
   
   public Attribute getAttribute(String name) {
       return ImplUtilities.getAttribute(name, element);
   }
   
   //////////////////////////////////////////////////
   //  Join Specific methods
   //////////////////////////////////////////////////

    public String getFamilyName() {
        String name = null;
        // The join element is expected to hold a familyName child, and its value attribute holds
        // the name.
        Element familyElement = (Element) SPDOM.selectSingleNode(element, "familyName");
        // Per DOM getAttribute, an absent value attribute gives the empty string rather than null.
        name = familyElement.getAttribute("value");
        return name;
    }
    
    public void setFamilyName(String name) {
        // The join's own familyName child is written first, before the shared registry is updated.
        ImplUtilities.setChildAttributeValue(element, "familyName", "value", name);
        // Add name to familyNames
        SPModel doc = (SPModel) element.getOwnerDocument();
        Element familyNames = (Element) doc.getFromRegistry("FamilyNames");
        // The family entry is looked up by name, with the name turned into an XPath literal by
        // GenerateImpl.xPathLiteral.
        Element familyNode = (Element) SPDOM.selectSingleNode(familyNames, "family[@name=" + GenerateImpl.xPathLiteral(name) + "]");
        // Only unknown names add an entry, so two joins both set to "Parts" leave a single family
        // element named "Parts".
        if (familyNode == null) {
            // make new family and add to familyNames
            Document owner = familyNames.getOwnerDocument();
            // The element is created by the document that owns familyNames, so it can be appended
            // there.
            Element family = owner.createElement("family");
            family.setAttribute("name", name);
            familyNames.appendChild(family);
        }
    }
    
    public boolean isAllMembersRequired() {
        Element memberRequired = (Element) SPDOM.selectSingleNode(element, "checkBox[@type='allMembers']");
        String value = memberRequired.getAttribute("value");
        // Only the exact text "true" counts, so a missing value or "TRUE" reads as false.
        return value.equals("true");
    }
    
    public boolean isBatchFamilyMembers() {
        Element memberRequired = (Element) SPDOM.selectSingleNode(element, "batchFamilyMembers");
        String value = memberRequired.getAttribute("value");
        return value.equals("true");
    }
    
    public void setAllMembersRequired(boolean selected) {
        String xpath = "checkBox[@type='allMembers']";
        // The checkBox child whose type is allMembers holds this flag, as opposed to any other
        // checkBox children.
        ImplUtilities.setChildAttributeValue(element, xpath, "value", String.valueOf(selected));
    }

    public void setBatchFamilyMembers(Boolean selected) {
        // String.valueOf writes "true" or "false", which is the form isBatchFamilyMembers compares
        // against.
        ImplUtilities.setChildAttributeValue(element, "batchFamilyMembers", "value", String.valueOf(selected));
    }

}
