/*
 * Configures an assemble activity node: which entity type it produces through assembledEntity,
 * which component entities and quantities feed it, and whether components are batched or held. The
 * node keeps at most one componentEntity per entity id, and a repeat add updates that entry's
 * quantity. Duration, resources, ranking, waits, expressions and attributes are passed to
 * ImplUtilities together with this element and the ASSEMBLE type.
 */
package com.fentetra.impl;

import com.fentetra.intf.Activity;
import com.fentetra.intf.ActivityExpression;
import com.fentetra.intf.Assemble;
import com.fentetra.intf.Attribute;
import com.fentetra.intf.ConditionalHold;
import com.fentetra.intf.EntityType;
import com.fentetra.intf.Resource;
import com.fentetra.intf.ResourceUsage;
import com.fentetra.intf.TimeUnit;
import com.fentetra.sp.SPUtilities;
import com.fentetra.sp.dom.SPDOM;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

// Implementations of API interfaces are package default.
final class AssembleImpl extends ActivityImpl implements Assemble {

    // Constructor to represent existing XML node
    AssembleImpl(Element element) {
        super(element);
    }

    // Constructor for Activity creation
    AssembleImpl(String name, String externalId, ActivityType type, Element processElement,
            boolean collectActStats, boolean collectActEntStats) {
        // Reached by reflection from ActivityImpl.createActivity, so this parameter list must
        // match the one that factory looks up.
        super(name, externalId, type, processElement, collectActStats, collectActEntStats);
    }

    public ActivityType getActivityType() {
        return Activity.ActivityType.ASSEMBLE;
    }

    public void setAssembleProperties(EntityType entity,
            boolean batchComponents, boolean holdComponents) {
        // A null entity throws before any write; both flags are stored as the text true or false.
        if (entity == null) {
            throw new IllegalArgumentException("Entity parameter must be provided.");
        }
        ImplUtilities.setChildAttributeValue(element, "assembledEntity", "idref", entity.getId());
        ImplUtilities.setChildAttributeValue(element, "componentEntities/batchComponents", "value",
                String.valueOf(batchComponents));
        ImplUtilities.setChildAttributeValue(element, "componentEntities/hold", "value",
                String.valueOf(holdComponents));
    }

    public void addComponentEntity(EntityType entity, String quantity) {
        if (entity == null || quantity == null) {
            throw new IllegalArgumentException("Both parameters must be provided.");
        }
        // Check if Component Entity of same type exists
        Element parentElem = (Element) SPDOM.selectSingleNode(
                element,
                "componentEntities/entities/componentEntity/entity[@idref='" + entity.getId() + "']"
        );

        // Update quantity if exists
        if (parentElem != null) {
            parentElem = (Element) parentElem.getParentNode();
            // A repeat call for the same entity replaces the quantity: adding with 2 and then with
            // 3 leaves one entry with quantity 3.
            ImplUtilities.setChildAttributeValue(parentElem, "quantity", "distribution", quantity);
        } // Insert otherwise
        else {
            Document doc = element.getOwnerDocument();
            // A deep import copies the template and its children into this document; a node owned
            // by another document cannot be appended directly.
            Element componentElem = (Element) doc.importNode(
                    SPUtilities.loadXMLDocument(
                    "/com/fentetra/sp/xml/ComponentEntity.xml").getDocumentElement(),
                    true
            );
            ImplUtilities.setChildAttributeValue(componentElem, "entity", "idref", entity.getId());
            ImplUtilities.setChildAttributeValue(componentElem, "quantity", "distribution", quantity);

            parentElem = (Element) SPDOM.selectSingleNode(
                    element,
                    "componentEntities/entities"
            );
            // Relies on this activity's template already containing componentEntities/entities.
            parentElem.appendChild(componentElem);
        }
    }

    public void addExpression(ActivityExpression.ExpressionType type, String expression) {
        // Passes the ASSEMBLE type so the shared helper knows which kind of activity node it is
        // editing.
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

    public void setRankMethod(ConditionalHold.RankMethod method, Attribute attribute) {
        ImplUtilities.setRankMethod(element, method, attribute);
    }

    public void addResourceRequest(Resource resource, String quantity) {
        ImplUtilities.addResourceRequest(resource, quantity, element, getActivityType());
    }

    public void setResourcePolicy(ResourceUsage.ResourcePolicy policy, String percentage) {
        ImplUtilities.setResourcePolicy(policy, percentage, element);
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
        // The new attribute is attached under this activity's element, and the initial value is
        // handed to the shared helper unchanged.
        return ImplUtilities.createAttribute(name, description, type, mode,
                getActivityType(), element, initialValue);
    }

    public Attribute getAttribute(String name) {
        return ImplUtilities.getAttribute(name, element);
    }
}
