/*
 * Represents a batch activity over a DOM element held by ActivityImpl, which also supplies the
 * element and errorString fields used here. The two constructors either wrap an existing element
 * or create one through the ActivityImpl constructor. Batch settings are written as child
 * attribute values under the element. The expression, duration, rank, resource, wait and attribute
 * operations are forwarded to ImplUtilities with that element and, for some, the BATCH activity
 * type.
 */
package com.fentetra.impl;

import com.fentetra.intf.Activity;
import com.fentetra.intf.ActivityExpression;
import com.fentetra.intf.Attribute;
import com.fentetra.intf.Batch;
import com.fentetra.intf.ConditionalHold;
import com.fentetra.intf.EntityType;
import com.fentetra.intf.Resource;
import com.fentetra.intf.ResourceUsage;
import com.fentetra.intf.TimeUnit;

import org.w3c.dom.Element;

/**
 * The actual implementation of Batch.
 */
final class BatchImpl extends ActivityImpl implements Batch {
    
    /**
     * Constructor for a Batch retrieved from the model.
     * 
     * @param element   The Element representing this Batch.
     */
    BatchImpl(final Element element) {
        // Nothing is created; the given element is used as the batch as it stands.
        super(element);
    }
    
    /**
     * Constructor for creating a Batch.
     * 
     * @param name               Name of the Batch.
     * @param externalId         External ID to use with the Batch, or null.
     * @param activityType       Type of Activity.
     * @param parentNode         Parent Element.
     * @param collectActStats    Whether or not to collect activity statistics.
     * @param collectActEntStats Whether or not to collect activity entity statistics.
     */
    BatchImpl(final String name, final String externalId, final Activity.ActivityType activityType,
              final Element parentNode, final boolean collectActStats,
              final boolean collectActEntStats) {
        // The activityType argument is passed on to ActivityImpl, while getActivityType below
        // reports BATCH whatever was passed here.
        super(name, externalId, activityType, parentNode, collectActStats, collectActEntStats);
    }
    
    /* (non-Javadoc)
     * 
     * @see com.fentetra.intf.Batch#getActivityType()
     */
    public Activity.ActivityType getActivityType() {
        // Constant result that the delegating methods below pass to ImplUtilities as the kind of
        // activity being edited.
        return Activity.ActivityType.BATCH;
    }
    
    /* (non-Javadoc)
     * 
     * @see com.fentetra.intf.Batch#setBatchProperties(com.fentetra.intf.EntityType, java.lang.String,
     *                                             java.lang.String, com.fentetra.intf.TimeUnit,
     *                                             java.lang.String)
     */
    public void setBatchProperties(final EntityType type, final String buildQuantity,
                                   final String buildDuration, final TimeUnit buildDurationUnit,
                                   final String thresholdQuantity) {
        // All five arguments are checked before any write, so a null one leaves the element
        // unchanged rather than half updated.
        if (type == null || buildQuantity == null || buildDuration == null || buildDurationUnit == null ||
                thresholdQuantity == null) {
            throw new IllegalArgumentException("All parameters must be provided.");
        }
        // The entity type is stored by its id in entity/@idref; quantities and durations are
        // stored as distribution text, e.g. buildQuantity goes to quantity/@distribution.
        ImplUtilities.setChildAttributeValue(element, "entity", "idref", type.getId());
        ImplUtilities.setChildAttributeValue(element, "quantity", "distribution", buildQuantity);
        // Build duration, its unit and the threshold quantity all live under the threshold child,
        // with the unit written as its display value.
        ImplUtilities.setChildAttributeValue(element, "threshold/duration/durationValue",
                "distribution", buildDuration);
        ImplUtilities.setChildAttributeValue(element, "threshold/duration/timeUnit",
                "value", buildDurationUnit.getDisplayValue());
        ImplUtilities.setChildAttributeValue(element, "threshold/quantity",
                "distribution", thresholdQuantity);
    }
    
    /* (non-Javadoc)
     * 
     * @see com.fentetra.intf.Batch#addExpression(com.fentetra.intf.ActivityExpression.ExpressionType,
     *                                             java.lang.String)
     */
    public void addExpression(final ActivityExpression.ExpressionType type, final String expression) {
        ImplUtilities.addExpression(type, expression, element, getActivityType());
    }
    
    /* (non-Javadoc)
     * 
     * @see com.fentetra.intf.Batch#isExpressionValid(java.lang.String)
     */
    public boolean isExpressionValid(final String expression) {
        // errorString is cleared first so a message from an earlier failed check is not reported
        // after a later success.
        errorString = null;
        boolean expressionValid = ImplUtilities.isExpressionValid(expression, false);
        // keep the parse error for later retrieval
        if (!expressionValid) {
            // The message comes from a no-argument ImplUtilities call, so it is read right after
            // this check, before another validation can run.
            errorString = ImplUtilities.getExpressionParseError();
        }
        return expressionValid;
    }
    
    /* (non-Javadoc)
     * 
     * @see com.fentetra.intf.ConditionalHold#setDuration(java.lang.String, com.fentetra.intf.TimeUnit)
     */
    public void setDuration(final String duration, final TimeUnit timeUnit) {
        // Duration, rank method, resource policy, downtime and wait settings all write into this
        // batch's element through ImplUtilities; BatchImpl adds no checks of its own.
        ImplUtilities.setDuration(element, duration, timeUnit);
    }
    
    /* (non-Javadoc)
     * 
     * @see com.fentetra.intf.ConditionalHold#setRankMethod(com.fentetra.intf.ConditionalHold.RankMethod,
     *                                                       com.fentetra.intf.Attribute)
     */
    public void setRankMethod(final ConditionalHold.RankMethod rankMethod, final Attribute rankAttribute) {
        ImplUtilities.setRankMethod(element, rankMethod, rankAttribute);
    }
    
    /* (non-Javadoc)
     * 
     * @see com.fentetra.intf.ResourceUsage#addResourceRequest(com.fentetra.intf.Resource, java.lang.String)
     */
    public void addResourceRequest(final Resource resource, final String resourceQuantity) {
        // Resource requests, expressions and new attributes also pass the BATCH type, unlike the
        // policy, downtime and wait setters, which take only the element.
        ImplUtilities.addResourceRequest(resource, resourceQuantity, element, getActivityType());
    }
    
    /* (non-Javadoc)
     * 
     * @see com.fentetra.intf.ResourceUsage#setResourcePolicy(com.fentetra.intf.ResourceUsage.ResourcePolicy,
     *                                                         java.lang.String)
     */
    public void setResourcePolicy(final ResourceUsage.ResourcePolicy policy, final String arrivalPriority) {
        ImplUtilities.setResourcePolicy(policy, arrivalPriority, element);
    }
    
    /* (non-Javadoc)
     * 
     * @see com.fentetra.intf.ResourceUsage#setReleaseAtStartOfDowntime(boolean)
     */
    public void setReleaseAtStartOfDowntime(final boolean releaseAtStartOfDowntime) {
        ImplUtilities.setReleaseAtStartOfDowntime(element, releaseAtStartOfDowntime);
    }
    
    /* (non-Javadoc)
     * 
     * @see com.fentetra.intf.ResourceUsage#getReleaseAtStartOfDowntime()
     */
    public boolean getReleaseAtStartOfDowntime() {
        // Read back from the same element that setReleaseAtStartOfDowntime writes.
        return ImplUtilities.getReleaseAtStartOfDowntime(element);
    }
    
    /* (non-Javadoc)
     * 
     * @see com.fentetra.intf.ResourceUsage#setMaxWait(java.lang.String, com.fentetra.intf.TimeUnit)
     */
    public void setMaxWait(final String maxWait, final TimeUnit maxWaitTimeUnit) {
        ImplUtilities.setMaxWait(element, maxWait, maxWaitTimeUnit);
    }
    
    /* (non-Javadoc)
     * 
     * @see com.fentetra.intf.Batch#createAttribute(java.lang.String, java.lang.String,
     *                                                       com.fentetra.intf.Attribute.AttributeType, 
     *                                                       com.fentetra.intf.Attribute.AttributeMode,
     *                                                       java.lang.String)
     */
    public Attribute createAttribute(final String name, final String externalId,
                                     final Attribute.AttributeType attributeType,
                                     final Attribute.AttributeMode attributeMode,
                                     final String value) {
        // The new attribute is created under this batch's element with BATCH as the activity type;
        // getAttribute looks names up under the same element.
        return ImplUtilities.createAttribute(name, externalId, attributeType, attributeMode, getActivityType(),
                element, value);
    }
    
    /* (non-Javadoc)
     * 
     * @see com.fentetra.intf.Batch#getAttribute(java.lang.String)
     */
    public Attribute getAttribute(final String name) {
        return ImplUtilities.getAttribute(name, element);
    }
}
