/*
 * Configures an assign activity node: an optional priority plus a list of assign operations, each
 * setting one attribute with an operator and a value. addAssignOperation checks the attribute's
 * kind and scope, and validates the value, before touching the document. It then keeps at most one
 * operation per target attribute, overwriting the operator and value on repeat calls. The
 * remaining methods pass this element and the ASSIGN type to ImplUtilities.
 */
package com.fentetra.impl;

import com.fentetra.intf.Activity;
import com.fentetra.intf.ActivityExpression;
import com.fentetra.intf.Assign;
import com.fentetra.intf.Attribute;
import com.fentetra.intf.Resource;
import com.fentetra.intf.ResourceUsage;
import com.fentetra.intf.TimeUnit;
import com.fentetra.sp.SPUtilities;
import com.fentetra.sp.dom.SPDOM;
import com.fentetra.sp.model.SPModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

// Implementations of API interfaces are package default.
final class AssignImpl extends ActivityImpl implements Assign {

    // Constructor to represent existing XML node
    AssignImpl(Element element) {
        super(element);
    }

    // Constructor for Activity creation
    AssignImpl(String name, String externalId, ActivityType type, Element processElement,
            boolean collectActStats, boolean collectActEntStats) {
        // Reached by reflection from ActivityImpl.createActivity, so this parameter list must
        // match the one that factory looks up.
        super(name, externalId, type, processElement, collectActStats, collectActEntStats);
    }

    public ActivityType getActivityType() {
        return Activity.ActivityType.ASSIGN;
    }

    public void setAssignProperties(String priority) {
        if (priority == null) {
            // A null priority is stored as the text None instead of being left unset.
            priority = "None";
        }
        ImplUtilities.setChildAttributeValue(element, "priority", "distribution", priority);
    }

    public void addAssignOperation(Attribute attribute, Assign.AssignOperator assignOperator,
            String value) {
        if (attribute == null || assignOperator == null
                || value == null) {
            throw new IllegalArgumentException("All parameters must be non-null.");
        }
        // The cast requires the attribute to come from this package's implementation; any other
        // Attribute class fails here with a ClassCastException.
        AttributeImpl attributeImpl = (AttributeImpl) attribute;
        if (attributeImpl.getAttributeType().isSystemAttribute()) {
            throw new IllegalArgumentException("System Attributes are not allowed.");
        }

        if (attributeImpl.getAttributeMode() == Attribute.AttributeMode.OBJECT) {
            throw new IllegalArgumentException("Object Attributes are not allowed.");
        }

        // The tag of the attribute's parent element gives its scope; a parent tag that starts with
        // localProcessAttr, or contains ResourceAttr anywhere, is rejected below.
        Element parent = (Element) attributeImpl.getElement().getParentNode();
        String tag = parent.getTagName();

        // Disallow assignments on Resource Attributes and Local Activity scope
        if (tag.startsWith("localProcessAttr") || tag.indexOf("ResourceAttr") >= 0) {
            throw new IllegalArgumentException("Resource and local Activity Attributes are not allowed.");
        }

        // Called before any node is added or changed, so the checks above and this one all run
        // ahead of the first write.
        ImplUtilities.validateDistribution((SPModel) element.getOwnerDocument(), value, false);

        // Ensure no duplicate entries for target Attribute
        parent = (Element) SPDOM.selectSingleNode(element, "assignOperations");
        // Looks for an existing operation whose attribute child has the same idref, so a second
        // call for that attribute reuses the entry.
        Element assignElem = (Element) SPDOM.selectSingleNode(
                parent,
                "assignOperation[attribute[@idref='" + attribute.getId() + "']]");

        if (assignElem == null) {
            Document doc = element.getOwnerDocument();
            assignElem = (Element) doc.importNode(
                    SPUtilities.loadXMLDocument(
                    "/com/fentetra/sp/xml/AssignOperation.xml").getDocumentElement(),
                    true);
            parent.appendChild(assignElem);
            // The idref is set only when the entry is created, because the lookup above already
            // guarantees it on a reused entry.
            ImplUtilities.setChildAttributeValue(assignElem, "attribute", "idref", attributeImpl.getId());
        }

        // Written on both paths: calling with operator A and value 5, then with B and 7, leaves
        // one entry holding B and 7.
        ImplUtilities.setChildAttributeValue(assignElem, "operation", "value", assignOperator.getDisplayValue());
        ImplUtilities.setChildAttributeValue(assignElem, "value", "distribution", value);
    }

    public void addExpression(ActivityExpression.ExpressionType type, String expression) {
        ImplUtilities.addExpression(type, expression, element, getActivityType());
    }

    public boolean isExpressionValid(String expression) {
        // Cleared first so that a passing check does not leave an earlier failure readable through
        // getExpressionError.
        errorString = null;
        boolean status = ImplUtilities.isExpressionValid(expression, false);
        if (!status) {
            errorString = ImplUtilities.getExpressionParseError();
        }
        return status;
    }

    public void setDuration(String duration, TimeUnit timeUnit) {
        ImplUtilities.setDuration(element, duration, timeUnit);
    }

    public void addResourceRequest(Resource resource, String quantity) {
        // Passes the ASSIGN type so the shared helper knows which kind of activity node it is
        // editing.
        ImplUtilities.addResourceRequest(resource, quantity, element, getActivityType());
    }

    public void setResourcePolicy(ResourceUsage.ResourcePolicy resourcePolicy, String resourcePercentage) {
        ImplUtilities.setResourcePolicy(resourcePolicy, resourcePercentage, element);
    }

    public void setReleaseAtStartOfDowntime(boolean release) {
        ImplUtilities.setReleaseAtStartOfDowntime(element, release);
    }

    public boolean getReleaseAtStartOfDowntime() {
        return ImplUtilities.getReleaseAtStartOfDowntime(element);
    }

    public void setMaxWait(String value, TimeUnit units) {
        ImplUtilities.setMaxWait(element, value, units);
    }

    public Attribute createAttribute(String name, String description, Attribute.AttributeType type,
            Attribute.AttributeMode mode, String initialValue) {
        return ImplUtilities.createAttribute(name, description, type, mode,
                getActivityType(), element, initialValue);
    }

    public Attribute getAttribute(String name) {
        return ImplUtilities.getAttribute(name, element);
    }
}
