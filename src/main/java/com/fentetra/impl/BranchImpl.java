/*
 * Wraps one branch activity's DOM element and lets callers choose how entities are routed out of
 * it. setBranchProperties checks its arguments, edits a copy of the element's type child so that
 * the option for the chosen branch type is the one marked value='true', swaps that copy in, and
 * then calls updateBranchConnectors. That method makes the branchParameters of every connection
 * leaving the output pad show only the option for the chosen type. The other methods pass this
 * element and the BRANCH activity type to ImplUtilities, and isExpressionValid leaves the parse
 * message in the inherited errorString field.
 */
package com.fentetra.impl;

import com.fentetra.intf.Activity;
import com.fentetra.intf.ActivityExpression;
import com.fentetra.intf.Attribute;
import com.fentetra.intf.Branch;
import com.fentetra.intf.Resource;
import com.fentetra.intf.ResourceUsage;
import com.fentetra.intf.TimeUnit;
import com.fentetra.sp.LabelManager;
import com.fentetra.sp.SPParser.SPPSysConstants;
import com.fentetra.sp.SPUtilities;
import com.fentetra.sp.dom.SPDOM;
import com.fentetra.sp.model.SPModel;
import com.fentetra.sp.random.RandomObj;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class BranchImpl extends ActivityImpl implements Branch {
    
    BranchImpl(String name, String externalId, Activity.ActivityType activityType, Element processElement, boolean collectActStats, boolean collectActEntStats) {
        super (name, externalId, activityType, processElement, collectActStats, collectActEntStats);
    }

    BranchImpl( Element element ) {
        super( element );
    }

    public Activity.ActivityType getActivityType() {
        return Activity.ActivityType.BRANCH;
    }
    
    /**
     * Each branch type is linked to one typeOption label. The attribute, and the value for
     * PROBABILITY, are only checked and written when that type is chosen. ENTITY_TYPE and PRIORITY
     * ignore both of them, so any value may be passed with those types.
     */
    public void setBranchProperties( Branch.BranchType branchType, Attribute attribute, int value ) {
        String oneOfLabel = null;
        switch( branchType ) {
            case ENTITY_TYPE:
                oneOfLabel = "_118";
                break;
            case PRIORITY:
                oneOfLabel = "_183";
                break;
            case PROBABILITY:
                oneOfLabel = "_185";
                if(value<1||value>RandomObj.STREAMS)
                {
                    value=1;
                }
                break;
            case ATTRIBUTE:
                // make sure the attribute param is specified...
                if( attribute == null )
                    throw new IllegalArgumentException( "An Attribute must be provided." );

                // The cast means the Attribute must be this package's AttributeImpl, or a
                // ClassCastException is thrown before any check runs.
                AttributeImpl attrImpl = (AttributeImpl)attribute;

                // make sure not system resource or object
                if( attrImpl.getAttributeMode() == Attribute.AttributeMode.OBJECT ) {
                    throw new IllegalArgumentException( "Attribute mode Object not allowed in Branch parameters." );
                }

                if( attrImpl.getAttributeType() == Attribute.AttributeType.RESOURCE || 
                        attrImpl.getAttributeType() == Attribute.AttributeType.SYSTEM_RESOURCE ) {
                    throw new IllegalArgumentException( "Resource Attributes not allowed in Branch parameters." );
                }

                // if local attribute, make sure it belongs to this activity
                if( attrImpl.getAttributeScope() == AttributeImpl.AttributeScope.LOCAL && 
                        attrImpl.getAttributeType() == Attribute.AttributeType.ACTIVITY ) {
                    String id = attrImpl.getId();
                    // A local activity attribute is accepted only if its id appears under this
                    // element's localProcessAttributes. That stops the branch from referring to
                    // another activity's local attribute.
                    Element localAttr = (Element)SPDOM.selectSingleNode( element, "localProcessAttributes/attribute[@id='" + id + "']" );
                    if( localAttr == null )
                        throw new IllegalArgumentException( "Local Activity Attribute must belong to this Branch activity." );
                }

                oneOfLabel = "_58";
                break;
            default:
                throw new IllegalArgumentException( "Unknown error attempting to validate Attribute for Branch." );
        }

        // Create a clone of the existing type element
        Element type = (Element)SPDOM.selectSingleNode( element, "type" );
        // All edits are made on a deep clone, and the live element changes only at the
        // replaceChild below. An exception thrown while editing therefore leaves the stored type
        // as it was.
        Element newType = (Element)type.cloneNode( true );

        // Set the oneOf typeOption value to false
        Element oneOf = (Element)SPDOM.selectSingleNode( newType, "typeOption[@value='true']" );
        oneOf.setAttribute( "value", "false" );

        // Set the appropriate oneOf typeOption value to true (based on branchType)
        oneOf = (Element)SPDOM.selectSingleNode( newType, "typeOption[@label='" + oneOfLabel + "']" );
        oneOf.setAttribute( "value", "true" );

        if( branchType == BranchType.PROBABILITY ) {
            ImplUtilities.setChildAttributeValue( oneOf, "stream", "value", String.valueOf( value ) );
        } else if( branchType == BranchType.ATTRIBUTE ) {

            String idRef = null;
            String attrName = null;
            AttributeImpl attrImpl = (AttributeImpl)attribute;

            // System attributes are stored by a prefixed name, and the others by id. For example,
            // a SYSTEM_MODEL attribute named X is written as name "ModelX", while a
            // SYSTEM_ACTIVITY one gets the prefix "Branch".
            if( attrImpl.getAttributeType().isSystemAttribute() ) {
                switch( attrImpl.getAttributeType() ) {
                    case SYSTEM_ENTITY:
                        attrName = "Entity" + attrImpl.getName();
                        break;
                    case SYSTEM_ENTITY_TYPE:
                        attrName = "EntityType" + attrImpl.getName();
                        break;
                    case SYSTEM_ACTIVITY:
                        attrName = "Branch" + attrImpl.getName();
                        break;
                    case SYSTEM_MODEL:
                        attrName = "Model" + attrImpl.getName();
                        break;
                }
            } else {
                idRef = attrImpl.getId();
            }
            
            Element theAttr = (Element)SPDOM.selectSingleNode( oneOf, "attribute");
            // Only one of name and idref is kept on the element. updateBranchConnectors relies on
            // that to tell a registry reference from a system attribute name.
            if( idRef == null ) {
                theAttr.setAttribute( "name", attrName );
                theAttr.removeAttribute( "idref" );
            } else {
                theAttr.setAttribute( "idref", idRef );
                theAttr.removeAttribute( "name" );
            }
        }
        
        // replace original with the clone
        element.replaceChild( newType, type );

        // This must run after the replaceChild, because it reads the selected option from the live
        // element and not from the clone.
        updateBranchConnectors();
    }
    
    public void addExpression(ActivityExpression.ExpressionType expressionType, String expression) {
        ImplUtilities.addExpression(expressionType, expression, element, getActivityType());
    }
    
    public boolean isExpressionValid( String expression ) {
        errorString = null;
        boolean valid = ImplUtilities.isExpressionValid( expression, false );
        if( !valid ) {
            errorString = ImplUtilities.getExpressionParseError();
        }
        return valid;
    }
    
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
    
    public Attribute createAttribute(String name, String qualifiedName, Attribute.AttributeType type, Attribute.AttributeMode mode, String value) {
        return ImplUtilities.createAttribute(name, qualifiedName, type, mode, getActivityType(), element, value);
    }
    
    public Attribute getAttribute(String name) {
        return ImplUtilities.getAttribute(name, element);
    }

    /**
     * This runs in two stages. First it drops an attribute selection it cannot resolve, falling
     * back to the PROBABILITY option. Then, for each outgoing connection, it retires the option
     * currently shown, finds or rebuilds the option that matches the branch type, shows it, and
     * deletes the options marked inactive.
     */
    private void updateBranchConnectors() {
        // The template is loaded once per call. Each connection that needs it gets its own deep
        // clone imported into the model document, because a DOM node can sit in only one place and
        // must belong to the document it is inserted into.
        Document spop = SPUtilities.loadXMLDocument( "/com/fentetra/sp/xml/BranchParameters.xml" );
        Element template = spop.getDocumentElement();
        SPModel spm = (SPModel)element.getOwnerDocument();

        // we don't want to allow an invalid attribute, so let's check to
        // see if currently selected option contains a valid attribute
        Element selectedOption = (Element)SPDOM.selectSingleNode( element, "type/typeOption[@value='true']" );
        // Only the attribute option ("_58") is checked here, since the other options do not refer
        // to anything that could go missing.
        if( selectedOption.getAttribute( "label" ).equals( "_58" ) ) {
            Element attributeElement = (Element)SPDOM.selectSingleNode( selectedOption, "attribute" );
            if( attributeElement.hasAttribute( "idref" ) ) {
                // An idref is resolved through the model's registry. If the lookup returns null,
                // the selection is treated as invalid below.
                attributeElement = (Element)spm.getFromRegistry( attributeElement.getAttribute( "idref" ) );
            } else {
                // A name-only reference is kept if the name is in the system attribute table or is
                // ModelReplication or ModelBackground. Any other name counts as invalid.
                if( SPPSysConstants.systemattr.get( attributeElement.getAttribute( "name" ) ) == null ) {
                    String tmpName = attributeElement.getAttribute( "name" );
                    if( !tmpName.equals( "ModelReplication" ) && !tmpName.equals( "ModelBackground" ) ) {
                        attributeElement = null;
                    }
                }
            }

            if( attributeElement == null ) {
                // current selection not valid, so select probability instead
                selectedOption.setAttribute( "value", "false" );
                // "_185" is the label setBranchProperties uses for PROBABILITY.
                selectedOption = (Element)SPDOM.selectSingleNode( element, "type/typeOption[@label='_185']" );
                selectedOption.setAttribute( "value", "true" );
            }
        }

        Element branchFam = (Element)element.getParentNode();

        // loop through all outgoing connectors for this branching activity, set
        // their branch Parameters elements accordingly based on branch type
        String padId = SPDOM.selectSingleNode( element, "pad[@type='OutputPad']/@id" ).getNodeValue();
        // The label is read after the fallback above, so a probability fallback is applied to the
        // connections too.
        Node bn = SPDOM.selectSingleNode( element, "type/typeOption[@value='true']/@label" );
        String label = bn.getNodeValue();
        // Connections are children of the activity's parent element, and they are matched through
        // a pad idref equal to this activity's output pad id.
        NodeList nl = SPDOM.selectNodeList( branchFam, "connection[pad/@idref='" + padId + "']" );
        for( int i = 0; i < nl.getLength(); i++ ) {
            Element conn = (Element)nl.item( i );
            Element option = (Element)SPDOM.selectSingleNode( conn, "branchParameters/option/*[@display='true']" );
            if( option != null ) {
                option.setAttribute( "display", "false" );
                option.setAttribute( "active", "false" );
            } else {
                Element oldBranchParams = (Element)SPDOM.selectSingleNode( conn, "branchParameters" );
                conn.replaceChild( spm.importNode( template.cloneNode( true ),true ), oldBranchParams );
            }

            if( label.equals( "_58" ) ) {
                // attribute branch parameter
                Element attributeElement = null;
                Element attr = (Element)SPDOM.selectSingleNode( element, "type/typeOption/attribute" );
                String aName = attr.getAttribute( "name" );

                // if referencing a model attribute, get its type
                String modeVal = null;
                if( attr.hasAttribute( "idref" ) ) {
                    attributeElement = (Element)spm.getFromRegistry( attr.getAttribute( "idref" ) );
                } else {
                    // assume it's an SP system attribute, get its type
                    String[] attrInfo = SPPSysConstants.systemattr.get( aName );
                    if( attrInfo != null ) {
                        modeVal = attrInfo[2];
                        if( modeVal.equals( "Double" ) ) modeVal = "Real";
                    } else if( aName.equals( "ModelReplication" ) ) {
                        modeVal = "Integer"; 
                    } else if( aName.equals( "ModelBackground" ) ) {
                        modeVal = "Boolean"; 
                    }
                }
                if( modeVal == null ) {
                    Node n2 = SPDOM.selectSingleNode( attributeElement, "mode/@value" );
                    modeVal = n2.getNodeValue();
                }

                // The option label becomes the attribute's display name followed by " is:". That
                // name is the system attribute name when no registry element is present, and the
                // qualified model name otherwise.
                option = (Element)SPDOM.selectSingleNode( conn, "branchParameters/option/*[@subtype='" + modeVal + "']" );
                if( option != null ) {
                    // update the label text accordingly
                    if( attributeElement == null ) {
                        option.setAttribute( "label", SPPSysConstants.getSystemAttrName( aName ) + " is:" );
                    } else {
                        option.setAttribute( "label", spm.getQualifiedAttributeName( attributeElement ) + " is:" );
                    }
                } else {
                    // remove old, get new, find, update
                    Element oldBranchParams = (Element)SPDOM.selectSingleNode( conn, "branchParameters" );
                    conn.replaceChild( spm.importNode( template.cloneNode( true ),true ), oldBranchParams );
                    option = (Element)SPDOM.selectSingleNode( conn, "branchParameters/option/*[@subtype='" + modeVal + "']" );
                    if( option != null ) {
                        // update the label text accordingly
                        if( attributeElement == null ) {
                            option.setAttribute( "label", SPPSysConstants.getSystemAttrName( aName ) + " is:" );
                        } else {
                            option.setAttribute( "label", spm.getQualifiedAttributeName( attributeElement ) + " is:" );
                        }
                    }
                }
            } else {
                // other branch parameter (prob, entity type, priority)
                label = LabelManager.getLabel( label );
                // Options for the non-attribute types are found by their type attribute, which
                // must equal the text that LabelManager returns for the selected label.
                option = (Element)SPDOM.selectSingleNode( conn, "branchParameters/option/*[@type='" + label + "']" );
                if( option == null ) {
                    // remove old, get new, find, update
                    Element oldBranchParams = (Element)SPDOM.selectSingleNode( conn, "branchParameters" );
                    conn.replaceChild( spm.importNode( template.cloneNode( true ),true ), oldBranchParams );
                    option = (Element)SPDOM.selectSingleNode( conn, "branchParameters/option/*[@type='" + label + "']" );
                }
            }

            option.setAttribute( "display", "true" );
            option.setAttribute( "active", "true" );

            // all other displayable options are invalid now and should be
            // removed
            NodeList nl2 = SPDOM.selectNodeList( conn, "branchParameters/option/*[@active='false']" );
            // Only options explicitly marked active='false' are removed. Options without an active
            // attribute are left in place.
            for( int j = 0; j < nl2.getLength(); j++ ) {
                Element badOption = (Element)nl2.item( j );
                badOption.getParentNode().removeChild( badOption );
            }
        }
    }
}
