/*
 * Wraps a DOM element that describes an activity which acquires resources, and exposes it through
 * the GetResource interface. Most operations delegate to ImplUtilities, passing this activity's
 * element and its fixed GET_RESOURCE type so shared helpers can pick type-specific templates and
 * rules. Setting the tag also edits a document-wide tags list under the root element, keyed by
 * this activity's id. The two downtime-release operations are refused with
 * UnsupportedOperationException.
 */
package com.fentetra.impl;

import com.fentetra.intf.Activity;
import com.fentetra.intf.ActivityExpression;
import com.fentetra.intf.Attribute;
import com.fentetra.intf.GetResource;
import com.fentetra.intf.Resource;
import com.fentetra.intf.ResourceUsage;
import com.fentetra.intf.TimeUnit;
import com.fentetra.sp.dom.SPDOM;

import org.w3c.dom.Element;

final class GetResourceImpl extends ActivityImpl implements GetResource {

    GetResourceImpl (Element element) {
        super(element);
    }

    /**
     * Builds a new activity rather than wrapping an existing element; all arguments go unchanged
     * to ActivityImpl.
     */
    GetResourceImpl (String name, String externalId, Activity.ActivityType activityType, Element processElement,
                     boolean collectActStats, boolean collectActEntStats) {
        super(name,externalId,activityType,processElement,collectActStats,collectActEntStats);
    }

    public Activity.ActivityType getActivityType () {
        return Activity.ActivityType.GET_RESOURCE;
    }

    public String getTagName () {
        Element tagElement = (Element) SPDOM.selectSingleNode(element,"tag");
        return tagElement.getAttribute("value");
    }

    /**
     * A null name becomes the sentinel "any tag!", which is written to the tag child but never
     * indexed. For any other name, the old tags entry whose idref equals this id is removed first
     * and a new one is appended, so this method leaves at most one entry per activity.
     */
    public void setGetResourceProperties (String name) {
        if (name == null) {
            name = "any tag!";
        }
        ImplUtilities.setChildAttributeValue(element,"tag","value",name);
        Element tagsElement = (Element) SPDOM.selectSingleNode(element.getOwnerDocument().getDocumentElement() , "tags");
        Element oldTag = (Element) SPDOM.selectSingleNode(tagsElement, "tag[@idref='" + getId() + "']");
        if (oldTag != null) tagsElement.removeChild(oldTag);
        if (!name.equals("any tag!")) {
            Element newTag = element.getOwnerDocument().createElement("tag");
            newTag.setAttribute("idref", getId());
            newTag.setAttribute("name", name);
            tagsElement.appendChild(newTag);
        }
    }

    public void addExpression (ActivityExpression.ExpressionType expressionType, String expressionText) {
        ImplUtilities.addExpression(expressionType,expressionText,element,getActivityType());
    }

    public boolean isExpressionValid (String expressionText) {
        // Cleared before validating so a stale message from an earlier call is not reported; the
        // false flag means no RETURN statement is required here.
        errorString = null;
        boolean retval = ImplUtilities.isExpressionValid(expressionText,false);
        if (!retval) errorString = ImplUtilities.getExpressionParseError();
        return retval;
    }

    public void addResourceRequest (Resource resource, String numberNeeded) {
        ImplUtilities.addResourceRequest(resource,numberNeeded,element,getActivityType());
    }

    public void setResourcePolicy (ResourceUsage.ResourcePolicy policy, String priority) {
        ImplUtilities.setResourcePolicy(policy,priority,element);
    }

    public void setReleaseAtStartOfDowntime (boolean b) {
        throw new UnsupportedOperationException("This is not supported on a GetResource Activity.");
    }

    public boolean getReleaseAtStartOfDowntime () {
        throw new UnsupportedOperationException("This is not supported on a GetResource Activity.");
    }

    public void setMaxWait (String maxWaitExpression, TimeUnit timeUnit) {
        ImplUtilities.setMaxWait(element,maxWaitExpression,timeUnit);
    }

    public Attribute createAttribute (String name, String externalId, Attribute.AttributeType attributeType,
                                      Attribute.AttributeMode attributeMode, String initialValue) {
        return ImplUtilities.createAttribute(name,externalId,attributeType,attributeMode,getActivityType(),element,
              initialValue);
    }

    public Attribute getAttribute (String name) {
        return ImplUtilities.getAttribute(name,element);
    }

}
