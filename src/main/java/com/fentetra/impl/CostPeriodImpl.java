package com.fentetra.impl;

import com.fentetra.intf.CostPeriod;
import com.fentetra.sp.dom.SPDOM;
import com.fentetra.sp.util.SPCalendar;

import org.w3c.dom.Element;

/**
 * Cost period view over its element. Start is the first dateTime under date/startEnd and end is
 * the second.
 */
public class CostPeriodImpl implements CostPeriod {

    private Element element;
    
    CostPeriodImpl( Element element ) {
        this.element = element;
    }
    
    public String getEndDate() {
        String dateTime = ( new SPCalendar( (Element) SPDOM.selectSingleNode( element, "date/startEnd/dateTime[2]" ))).getDateAndTime();
        // getDateAndTime text is split at the first space: the date comes before it, the time
        // after it.
        return dateTime.substring( 0, dateTime.indexOf( ' ' ) );
    }

    public String getEndTime() {
        String dateTime = ( new SPCalendar( (Element) SPDOM.selectSingleNode( element, "date/startEnd/dateTime[2]" ))).getDateAndTime();
        return dateTime.substring( dateTime.indexOf( ' ' ) + 1 );
    }

    public String getName() {
        return element.getAttribute( "name" );
    }

    public String getStartDate() {
        String dateTime = ( new SPCalendar( (Element) SPDOM.selectSingleNode( element, "date/startEnd/dateTime[1]" ))).getDateAndTime();
        return dateTime.substring( 0, dateTime.indexOf( ' ' ) );
    }

    public String getStartTime() {
        String dateTime = ( new SPCalendar( (Element) SPDOM.selectSingleNode( element, "date/startEnd/dateTime[1]" ))).getDateAndTime();
        return dateTime.substring( dateTime.indexOf( ' ' ) + 1 );
    }

    public void setName( String name ) {
        // Returning early here matters, because otherwise the sibling check below would find this
        // element itself and throw.
        if( name.equals( element.getAttribute( "name" ) ) ) {
            // No change, nothing to do
            return;
        }

        // See if a cost period with this name already exists
        if( SPDOM.selectSingleNode( element.getParentNode(), "*[@name=" + xpathLiteral( name ) + "]" ) != null ) {
            // This cost period name is already in use...
            throw new IllegalArgumentException( "Cost period with name \"" + name + "\" already exists.");
        }
    
        // Should be cool to go - change it
        element.setAttribute( "name", name );
    }

    // Quotes a value as an XPath string literal, using concat() when it holds both quote kinds
    private static String xpathLiteral( String value ) {
        // A null value becomes the literal "null". For example, a'b"c yields
        // concat('a',"'",'b"c').
        value = String.valueOf( value );
        if( value.indexOf( '\'' ) < 0 ) return "'" + value + "'";
        if( value.indexOf( '"' ) < 0 ) return "\"" + value + "\"";
        return "concat('" + value.replace( "'", "',\"'\",'" ) + "')";
    }
}
