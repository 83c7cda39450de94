/*
 * Wraps one dispose activity's DOM element. Most calls go to ImplUtilities with this element and
 * the DISPOSE activity type. setDisposeProperties writes the entity count limit, and
 * isExpressionValid records any parse error in errorString.
 */
package com.fentetra.impl;

import com.fentetra.intf.Activity;
import com.fentetra.intf.ActivityExpression;
import com.fentetra.intf.Attribute;
import com.fentetra.intf.Dispose;
import com.fentetra.sp.dom.SPDOM;

import org.w3c.dom.Element;

final class DisposeImpl extends ActivityImpl implements Dispose {
    
    DisposeImpl(Element element) {
        super(element);
    }
    
    DisposeImpl(String name, String externalId, Activity.ActivityType activityType, Element processElement, boolean collectActStats, boolean collectActEntStats) {
        super (name, externalId, activityType, processElement, collectActStats, collectActEntStats);
        
    }
    
    public Activity.ActivityType getActivityType() {
        return Activity.ActivityType.DISPOSE;
    }
    
    /**
     * A null or empty maxCount is stored as "None". The element must have a maxentitycount child,
     * which receives the value through ImplUtilities.setDistribution.
     */
    public void setDisposeProperties( String maxCount ) {
        if( maxCount == null || maxCount.equals( "" ) ) maxCount = "None";
        ImplUtilities.setDistribution( (Element)SPDOM.selectSingleNode( element, "maxentitycount" ), maxCount );
    }
    
    public void addExpression(ActivityExpression.ExpressionType expressionType, String expression) {
        ImplUtilities.addExpression(expressionType, expression, element, getActivityType());
    }
    
    /**
     * errorString is reset before the check and set only when the expression fails, so it always
     * describes the latest call.
     */
    public boolean isExpressionValid( String expression ) {
        errorString = null;
        boolean valid = ImplUtilities.isExpressionValid( expression, false );
        if( !valid ) {
            errorString = ImplUtilities.getExpressionParseError();
        }
        return valid;
    }
    
    public Attribute createAttribute(String name, String qualifiedName, Attribute.AttributeType type, Attribute.AttributeMode mode, String value) {
        return ImplUtilities.createAttribute(name, qualifiedName, type, mode, getActivityType(), element, value);
    }
    
    public Attribute getAttribute(String name) {
        return ImplUtilities.getAttribute(name, element);
    }
}
