/*
 * Wraps one downtime element inside a resource. New downtimes are copied from the "downtime"
 * template that matches the chosen template type. Schedules are created, looked up and listed
 * under the element's downtimeSchedules child, each one wrapped in a DowntimeScheduleImpl. Names
 * used in XPath lookups are quoted with xpathLiteral so that quotes inside them cannot break the
 * query.
 */
package com.fentetra.impl;

import com.fentetra.intf.Downtime;
import com.fentetra.intf.DowntimeSchedule;
import com.fentetra.sp.SPTemplateManager;
import com.fentetra.sp.dom.SPDOM;
import com.fentetra.sp.model.SPModel;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class DowntimeImpl implements Downtime {

    private Element element;
    
    DowntimeImpl(Element element) {
        this.element = element;
    }
    
    /**
     * Builds a new downtime from a template. The resource element must already hold a placeholder
     * downtime child, which the new element replaces.
     */
    DowntimeImpl(String downtimeName, DowntimeTemplate downtimeTemplate, Element resourceElement ) {
        SPModel spm = (SPModel)resourceElement.getOwnerDocument();
    
        // Need a new downtime
        Element dts = (Element)SPDOM.selectSingleNode( SPTemplateManager.getTemplate("downtime", null), 
                "*[@type='" + downtimeTemplate.getDisplayValue() + "']" );
        // The template node belongs to a different document, so it is deep-imported into the model
        // before it can be inserted.
        element = (Element)spm.importNode( dts, true );
        
        // Set initial name
        element.setAttribute( "name", downtimeName );
        
        // Swap out place holder downtime with this newly selected template
        Element old = (Element)SPDOM.selectSingleNode( resourceElement, "downtime" );
        // The element is placed in the tree first and registered afterwards, so that the ids
        // copied from the template are expanded on the element the model actually holds.
        resourceElement.replaceChild( element, old );
        
        // Register new element so that template ids are expanded
        spm.registerElementTree( element );
    }

    Element getElement() {
        return element;
    }
    
    public DowntimeSchedule createDowntimeSchedule( String name, DowntimeSchedule.ScheduleType stype ) {
        if( name == null || stype == null ) {
            throw new IllegalArgumentException( "All parameters must be provided." );
        }
        
        Element dss = (Element)SPDOM.selectSingleNode( element, "downtimeSchedules" );
        return new DowntimeScheduleImpl( name, stype, dss );
    }
    
    public DowntimeSchedule getDowntimeSchedule( String name ) {
        // Returns null when no schedule has this name. Because String.valueOf turns null into
        // "null", a null name searches for a schedule literally named null.
        Element ds = (Element)SPDOM.selectSingleNode( element, "downtimeSchedules/downtimeSchedule[@name=" + xpathLiteral( name ) + "]" );
        return ds == null ? null : new DowntimeScheduleImpl( ds );
    }
    
    /**
     * Each call builds a new list of new wrappers over the current schedule elements, and it
     * returns an empty list when there are none.
     */
    public List<DowntimeSchedule> getDowntimeSchedules() {
        List<DowntimeSchedule> result = new ArrayList<DowntimeSchedule>();
        NodeList nl = SPDOM.selectNodeList( element, "downtimeSchedules/downtimeSchedule" );
        for ( int i = 0; i < nl.getLength(); i++ ) {
            Element ds = (Element)nl.item( i );
            DowntimeSchedule d = new DowntimeScheduleImpl( ds );
            result.add( d );
        }
        return result;
    }
    
    public void setStartEnd( String startDate, String startTime, String endDate, String endTime ) {
        ImplUtilities.setStartAndEnd( startDate, startTime, endDate, endTime, 
                (Element)SPDOM.selectSingleNode( element, "startEnd" ), getName());
    }

    public String getName() {
        return element.getAttribute( "name" );
    }
    
    public void setName( String name ) {
        if( name == null ) {
            throw new IllegalArgumentException( "Name parameter must be provided." );
        }
        
        element.setAttribute( "name", name );
    }
    
    /**
     * The stored type is turned into an enum name by replacing spaces with underscores and
     * uppercasing, so "x y" becomes "X_Y". valueOf throws IllegalArgumentException if no constant
     * matches.
     */
    public com.fentetra.intf.Downtime.DowntimeTemplate getTemplateType() {
        String type = element.getAttribute( "type" );
        type = type.replace( ' ', '_' );
        type = type.toUpperCase();
        return DowntimeTemplate.valueOf( type );
    }

    // Quotes a value as an XPath string literal, using concat() when it holds both quote kinds
    private static String xpathLiteral( String value ) {
        value = String.valueOf( value );
        if( value.indexOf( '\'' ) < 0 ) return "'" + value + "'";
        if( value.indexOf( '"' ) < 0 ) return "\"" + value + "\"";
        return "concat('" + value.replace( "'", "',\"'\",'" ) + "')";
    }
}
