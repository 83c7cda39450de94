/*
 * Wraps one delay activity's DOM element. Every operation passes this element, and the DELAY
 * activity type where one is needed, to ImplUtilities, which edits the XML. The only state held
 * here is the inherited element and errorString, which isExpressionValid updates.
 */
package com.fentetra.impl;

import com.fentetra.intf.Activity;
import com.fentetra.intf.ActivityExpression;
import com.fentetra.intf.Attribute;
import com.fentetra.intf.Delay;
import com.fentetra.intf.Resource;
import com.fentetra.intf.ResourceUsage;
import com.fentetra.intf.TimeUnit;

import org.w3c.dom.Element;

final class DelayImpl extends ActivityImpl implements Delay {
    
    /**
     * Passes the creation arguments unchanged to the ActivityImpl constructor, which builds the
     * activity from them. The second constructor wraps an element that already exists.
     */
    DelayImpl(String name, String externalId, Activity.ActivityType activityType, Element processElement, boolean collectActStats, boolean collectActEntStats) {
        super (name, externalId, activityType, processElement, collectActStats, collectActEntStats);
        
    }

    DelayImpl(Element element) {
        super(element);
    }
    
    public Activity.ActivityType getActivityType() {
        return Activity.ActivityType.DELAY;
    }
    
    public void addExpression(ActivityExpression.ExpressionType expressionType, String expression) {
        ImplUtilities.addExpression(expressionType, expression, element, getActivityType());
    }
    
    /**
     * errorString is cleared first, so a message from an earlier failed check never survives a
     * later valid one. After a failure, callers read the parser's message from errorString.
     */
    public boolean isExpressionValid( String expression ) {
        errorString = null;
        boolean valid = ImplUtilities.isExpressionValid( expression, false );
        if( !valid ) {
            errorString = ImplUtilities.getExpressionParseError();
        }
        return valid;
    }
    
    /**
     * The duration expression and its time unit are written together by ImplUtilities, onto this
     * activity's element.
     */
    public void setDuration( String expression, TimeUnit timeUnit ) {
        ImplUtilities.setDuration( element, expression, timeUnit );
    }
    
    public void addResourceRequest( Resource resource, String quantity ) {
        ImplUtilities.addResourceRequest( resource, quantity, element, getActivityType() );
    }
    
    public void setResourcePolicy( ResourceUsage.ResourcePolicy policyType, String expression ) {
        ImplUtilities.setResourcePolicy( policyType, expression, element );
    }
    
    public void setReleaseAtStartOfDowntime( boolean newState ) {
        ImplUtilities.setReleaseAtStartOfDowntime( element, newState );
    }
    
    public boolean getReleaseAtStartOfDowntime() {
        return ImplUtilities.getReleaseAtStartOfDowntime( element );
    }
    
    public void setMaxWait( String expression, TimeUnit timeUnit ) {
        ImplUtilities.setMaxWait( element, expression, timeUnit );
    }
    
    /**
     * The activity type is passed along so that ImplUtilities creates the attribute in the context
     * of a delay activity.
     */
    public Attribute createAttribute(String name, String qualifiedName, Attribute.AttributeType type, Attribute.AttributeMode mode, String value) {
        return ImplUtilities.createAttribute(name, qualifiedName, type, mode, getActivityType(), element, value);
    }
    
    public Attribute getAttribute(String name) {
        return ImplUtilities.getAttribute(name, element);
    }
}
