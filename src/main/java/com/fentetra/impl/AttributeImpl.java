/*
 * Wraps one attribute element in a model document and reads or writes its settings as child
 * elements and XML attributes. One constructor builds a new element from the "attribute" template,
 * fills it and appends it under a parent. The other wraps an existing element and derives type,
 * scope and stat type from its parent tag and children. Type, mode, scope and stat type are cached
 * in fields, but name, id, external id, value and the stat, reset and parameter flags are read
 * from or written to the element on each call, so the DOM is the state shared with other code
 * editing the same document.
 */
package com.fentetra.impl;

import com.fentetra.intf.Attribute;
import com.fentetra.sp.SPTemplateManager;
import com.fentetra.sp.dom.SPDOM;
import com.fentetra.sp.model.SPModel;

import org.w3c.dom.Element;

/**
 * The actual implementation of Attribute.
 */
final class AttributeImpl implements Attribute {

    /**
     * Indicates whether an Attribute is local or global.
     */
    enum AttributeScope {
        /**
         * The flag is read only by the creating constructor, to decide whether to strip the
         * modelParameter and lastValue children.
         */
        GLOBAL(false),
        LOCAL(true);
        
        private final boolean localAttribute;
        
        private AttributeScope(boolean localAttribute) {
            this.localAttribute = localAttribute;
        }
        
        public boolean isLocalAttribute() {
            return this.localAttribute;
        }
    }
    
    /**
     * Backing DOM element; every property not cached in the fields below is read from or written
     * to it directly on each call.
     */
    private Element element;
    /**
     * Type, mode and scope are assigned only in the constructors, so they reflect the element as
     * it was when wrapped or created.
     */
    private AttributeType type;
    private AttributeMode mode;
    private AttributeScope scope;
    /**
     * Stays null unless the wrapped element is a non-ENTITY INTEGER or REAL attribute, or
     * setStatType is called; the creating constructor never sets it.
     */
    private StatType statType;
    
    AttributeImpl(final String name, final String externalId, final AttributeType type, final AttributeMode mode,
                  final AttributeScope scope, final Element parent, final String value) {
        // The parent's owner document must be an SPModel; the template is imported into that
        // document so the copy can later be appended under parent.
        final SPModel model = (SPModel) parent.getOwnerDocument();
        // import the attribute template
        this.element = (Element) model.importNode(SPTemplateManager.getTemplate("attribute", null), true);
        // ensure name is unique
        final Element temp = (Element) SPDOM.selectSingleNode(parent, "attribute[@name=" + GenerateImpl.xPathLiteral(name) + "]");
        // The duplicate check looks only at direct attribute children of parent, with the name
        // passed through GenerateImpl.xPathLiteral; on a clash nothing has been appended yet.
        if (temp != null) {
            throw new IllegalArgumentException("Name not unique for Attribute.");
        }
        // The fields are assigned before setValue because setValue branches on this.mode.
        this.type = type;
        this.mode = mode;
        this.scope = scope;
        // set value
        if (mode != AttributeMode.OBJECT) {
            // useDefault true lets a null value fall back to "0" for INTEGER or "0.0" for REAL;
            // OBJECT attributes keep the template's value untouched.
            setValue(value, true);
        }
        // For local scope, modelParameter and lastValue are removed after setValue has written
        // them, which is why isModelParameter returns false early for LOCAL and the private
        // setValue skips a missing lastValue.
        if (scope.isLocalAttribute()) {
            // remove modelParameter node
            final Element modelParameter = (Element) SPDOM.selectSingleNode(this.element, "modelParameter");
            this.element.removeChild(modelParameter);
            // remove lastValue node
            final Element lastValue = (Element) SPDOM.selectSingleNode(this.element, "lastValue");
            this.element.removeChild(lastValue);
        }
        // A null externalId leaves _externalId absent rather than writing an empty value.
        if (externalId != null) {
            this.element.setAttribute("_externalId", externalId);
        }
        // set name
        this.element.setAttribute("name", name);
        // set mode
        ImplUtilities.setChildAttributeValue(this.element, "mode", "value", mode.getDisplayValue());
        // set id
        model.idElement(this.element);
        // append to parent
        parent.appendChild(this.element);
    }
    
    AttributeImpl(final Element element) {
        // Nothing is written here; type and scope come from the parent's tag name, e.g. a parent
        // tagged localResourceAttributes gives RESOURCE and LOCAL.
        this.element = element;
        // get attribute type
        final String nodeName = ((Element) element.getParentNode()).getTagName();
        // EntityTypeAttributes does not end with EntityAttributes, so the order of these suffix
        // tests does not change which branch matches.
        if (nodeName.endsWith("EntityAttributes")) {
            this.type = AttributeType.ENTITY;
        } else if (nodeName.endsWith("EntityTypeAttributes")) {
            this.type = AttributeType.ENTITY_TYPE;
        } else if (nodeName.endsWith("ResourceAttributes")) {
            this.type = AttributeType.RESOURCE;
        } else if (nodeName.endsWith("ProcessAttributes")) {
            this.type = AttributeType.ACTIVITY;
        } else if (nodeName.endsWith("ModelAttributes")) {
            this.type = AttributeType.MODEL;
        }
        // get attribute mode
        final Element modeElement = (Element) SPDOM.selectSingleNode(element, "mode");
        // The stored mode text is upper-cased to find the enum constant, so integer maps to
        // INTEGER; text matching no constant makes valueOf throw IllegalArgumentException.
        this.mode = AttributeMode.valueOf(modeElement.getAttribute("value").toUpperCase());
        // get attribute scope
        if (nodeName.startsWith("local")) {
            this.scope = AttributeScope.LOCAL;
        } else if (nodeName.startsWith("global")) {
            this.scope = AttributeScope.GLOBAL;
        }
        // get stat type
        if (this.type != AttributeType.ENTITY && (this.mode == AttributeMode.INTEGER
                || this.mode == AttributeMode.REAL)) {
            final Element statTypeElement = (Element) SPDOM.selectSingleNode(element, "statTypes/observation");
            this.statType = statTypeElement.getAttribute("value").equals("true")
                    ? StatType.OBSERVATION : StatType.TIME_WEIGHTED;
        }
    }
    
    /* (non-javadoc)
     * 
     * Returns the DOM Element of this Attribute.
     */
    Element getElement() {
        return this.element;
    }
    
    /* (non-javadoc)
     * 
     * Returns this Attribute's type.
     */
    AttributeType getAttributeType() {
        return this.type;
    }
    
    /* (non-javadoc)
     * 
     * Returns this Attribute's mode.
     */
    AttributeMode getAttributeMode() {
        return this.mode;
    }
    
    /* (non-javadoc)
     * 
     * Returns this Attribute's scope.
     */
    AttributeScope getAttributeScope() {
        return this.scope;
    }
    
    /* (non-Javadoc)
     * 
     * @see com.fentetra.intf.Attribute#getArraySize()
     */
    public int getArraySize() {
        // Integer.parseInt throws NumberFormatException if the arraySize text is not a whole
        // number.
        final Element arraySize = (Element) SPDOM.selectSingleNode(this.element, "arraySize");
        return Integer.parseInt(arraySize.getAttribute("value"));
    }
    
    /* (non-Javadoc)
     * 
     * @see com.fentetra.intf.Attribute#getStatType()
     */
    public StatType getStatType() {
        return this.statType;
    }
    
    /* (non-Javadoc)
     * 
     * @see com.fentetra.intf.Attribute#isCollectStats()
     */
    public boolean isCollectStats() {
        final Element collectStats = (Element) SPDOM.selectSingleNode(this.element, "reports/report");
        // Compared with lowercase "true", which is the form String.valueOf writes in
        // setCollectStats.
        return collectStats.getAttribute("value").equals("true");
    }
    
    /* (non-Javadoc)
     * 
     * @see com.fentetra.intf.Attribute#isDoNotReset()
     */
    public boolean isDoNotReset() {
        // Local attributes answer false without touching the element; for global ones a missing
        // reset checkbox also reads as false.
        if (this.scope == AttributeScope.LOCAL) {
            return false;
        }
        final Element doNotReset = (Element) SPDOM.selectSingleNode(this.element, "checkBox[@type='reset']");
        if (doNotReset != null) {
            return doNotReset.getAttribute("value").equals("true");
        } else {
            return false;
        }
    }
    
    /* (non-javadoc)
     * 
     * @see com.fentetra.intf.Attribute#isModelParameter()
     */
    public boolean isModelParameter() {
        // Local attributes have no modelParameter child after construction, so they answer false
        // before any lookup.
        if (this.scope == AttributeScope.LOCAL) {
            return false;
        }
        final Element modelParameter = (Element) SPDOM.selectSingleNode(this.element, "modelParameter");
        return modelParameter.getAttribute("value").equals("true");
    }
    
    /* (non-Javadoc)
     * 
     * @see com.fentetra.intf.Attribute#setArraySize(int)
     */
    public void setArraySize(final int arraySize) {
        // Zero is accepted; only negative sizes are rejected, before the element is touched.
        if (arraySize < 0) {
            throw new IllegalArgumentException("Attribute array size must be greater than or equal to zero.");
        }
        ImplUtilities.setChildAttributeValue(this.element, "arraySize", "value", String.valueOf(arraySize));
    }
    
    /* (non-Javadoc)
     * 
     * @see com.fentetra.intf.Attribute#setCollectStats(boolean)
     */
    public void setCollectStats(final boolean collectStats) {
        // Statistics need a non-ENTITY type and INTEGER or REAL mode, the same rule setStatType
        // checks, and both checks run before anything is written.
        if (this.type == AttributeType.ENTITY) {
            throw new UnsupportedOperationException("Statistics cannot be collected on ENTITY Attributes.");
        } else if (this.mode != AttributeMode.INTEGER && this.mode != AttributeMode.REAL) {
            throw new UnsupportedOperationException(
                    "Statistics cannot be collected on " + this.mode + " Attributes.");
        }
        ImplUtilities.setChildAttributeValue(this.element, "reports/report", "value", String.valueOf(collectStats));
    }
    
    /* (non-Javadoc)
     * 
     * @see com.fentetra.intf.Attribute#setDoNotReset(boolean)
     */
    public void setDoNotReset(final boolean doNotReset) {
        if (this.scope == AttributeScope.LOCAL) {
            throw new UnsupportedOperationException("Cannot set Do Not Reset on local Attributes.");
        }
        final Element resetCheckbox = (Element) SPDOM.selectSingleNode(this.element, "checkBox[@type='reset']");
        // When the element has no reset checkbox the call does nothing and raises no error.
        if (resetCheckbox != null) {
            resetCheckbox.setAttribute("value", String.valueOf(doNotReset));
        }
    }
    
    /* (non-javadoc)
     * 
     * @see com.fentetra.intf.Attribute#setModelParameter(boolean)
     */
    public void setModelParameter(boolean modelParameter) {
        if (this.scope == AttributeScope.LOCAL) {
            throw new UnsupportedOperationException("Local Attributes cannot be designated as Model Parameters.");
        }
        ImplUtilities.setChildAttributeValue(this.element, "modelParameter", "value",
                String.valueOf(modelParameter));
    }
    
    /* (non-Javadoc)
     * 
     * @see com.fentetra.intf.Attribute#setStatType(com.fentetra.intf.Attribute.StatType)
     */
    public void setStatType(final StatType statType) {
        if (this.type == AttributeType.ENTITY) {
            throw new UnsupportedOperationException("Statistics cannot be collected on ENTITY Attributes.");
        } else if (this.mode != AttributeMode.INTEGER && this.mode != AttributeMode.REAL) {
            throw new UnsupportedOperationException(
                    "Statistics cannot be collected on " + this.mode + " Attributes.");
        }
        // Both flags are written so that exactly one is "true" for OBSERVATION or TIME_WEIGHTED; a
        // null statType writes "false" to both and caches null.
        this.statType = statType;
        ImplUtilities.setChildAttributeValue(this.element,
                "statTypes/observation", "value",
                String.valueOf(statType == StatType.OBSERVATION));
        ImplUtilities.setChildAttributeValue(this.element,
                "statTypes/timeweighted",
                "value", String.valueOf(statType == StatType.TIME_WEIGHTED));
    }
    
    /* (non-javadoc)
     * 
     * @see com.fentetra.intf.Attribute#getExternalId()
     */
    public String getExternalId() {
        // Per DOM, getAttribute yields an empty string, not null, when _externalId is absent.
        return this.element.getAttribute("_externalId");
    }
    
    /* (non-javadoc)
     * 
     * @see com.fentetra.intf.Attribute#setExternalId(java.lang.String)
     */
    public void setExternalId(final String externalId) {
        // Passing null clears the external id instead of storing an empty value.
        if (externalId == null) {
            this.element.removeAttribute("_externalId");
        } else {
            this.element.setAttribute("_externalId", externalId);
        }
    }
    
    /* (non-javadoc)
     * 
     * @see com.fentetra.intf.Attribute#getId()
     */
    public String getId() {
        return this.element.getAttribute("id");
    }
    
    /* (non-Javadoc)
     * 
     * @see com.fentetra.intf.Attribute#getName()
     */
    public String getName() {
        return this.element.getAttribute("name");
    }
    
    /* (non-Javadoc)
     * 
     * @see com.fentetra.intf.Attribute#setName(java.lang.String)
     */
    public void setName(final String name) {
        // System attributes and an unchanged name return silently; the unchanged-name exit also
        // stops the sibling lookup below from finding this element itself and throwing.
        if (this.type.isSystemAttribute() || name.equals(this.getName())) {
            return;
        }
        final Element parent = (Element) this.element.getParentNode();
        // MODEL attributes skip the sibling-name check and rely only on the global lookup that
        // follows.
        if (this.type != AttributeType.MODEL
                && SPDOM.selectSingleNode(parent, "attribute[@name=" + GenerateImpl.xPathLiteral(name) + "]") != null) {
            throw new IllegalArgumentException("Attribute of type " + this.type.toString() + " with name " +
                    name + " already exists.");
        }
        // The global list manager for this type and owning SPModel is consulted on every
        // non-system rename, so a name used globally is refused even if no sibling has it.
        if (ImplUtilities.getGlobalAttributeListManager(this.type,
                (SPModel) this.element.getOwnerDocument()).findGlobalName(name)) {
            throw new IllegalArgumentException("Global Attribute of type " + this.type.toString() +
                    " with name " + name + " already exists.");
        }
        this.element.setAttribute("name", name);
    }
    
    /* (non-Javadoc)
     * 
     * @see com.fentetra.intf.Attribute#setValue(java.lang.String)
     */
    public void setValue(final String value) {
        // The public entry always passes useDefault false, so null is refused here, unlike in the
        // creating constructor.
        if (this.type.isSystemAttribute()) {
            throw new UnsupportedOperationException("Value cannot be set on System Attributes.");
        } else if (this.mode == AttributeMode.OBJECT) {
            throw new UnsupportedOperationException("Value cannot be set on OBJECT Attributes.");
        }
        setValue(value, false);
    }
    
    /**
     * Sets the Attribute value. A null value is replaced by the default value if the useDefault parameter is true.
     * 
     * @param value        Value to set on the Attribute.
     * @param useDefault   Indicates if the default value should be used.
     */
    private void setValue(String value, final boolean useDefault) {
        // Validates the text by mode, then writes the same text to attributeValue and, when
        // present, lastValue.
        if (!useDefault && value == null) {
            throw new IllegalArgumentException("Parameter cannot be null.");
        }
        if (this.mode == AttributeMode.INTEGER) {
            if (value != null) {
                try {
                    // Parsed only to validate; the original string is stored, so "007" is kept as
                    // written rather than as 7.
                    Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("Parameter is not a valid Integer.");
                }
            } else if (useDefault) {
                value = "0";
            }
        } else if (this.mode == AttributeMode.REAL) {
            if (value != null) {
                try {
                    Double.parseDouble(value);
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("Parameter is not a valid Double.");
                }
            } else if (useDefault) {
                value = "0.0";
            }
        } else if (this.mode == AttributeMode.BOOLEAN) {
            // BOOLEAN values are normalized: "true" in any letter case becomes "TRUE", while null
            // or any other text, such as "yes", becomes "FALSE".
            value = String.valueOf(Boolean.parseBoolean(value)).toUpperCase();
        }
        // set attribute value
        final Element attributeValue = (Element) SPDOM.selectSingleNode(this.element, "attributeValue");
        // Modes other than INTEGER, REAL and BOOLEAN store the given text unchanged.
        attributeValue.setAttribute("value", value);
        // set last value
        final Element lastValue = (Element) SPDOM.selectSingleNode(this.element, "lastValue");
        // lastValue is removed from local attributes, so it is updated only when found.
        if (lastValue != null) {
            lastValue.setAttribute("value", value);
        }
    }
}
