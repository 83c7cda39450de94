package com.fentetra.intf;

/**
 * <p>Represents an ModelObject capable of managing its local attributes.</p>
 */
public interface LocalAttributeManager {

    /**
     * <p>Creates a new Attribute and adds it to the local Attribute collection.</p>
     *
     * @param attributeName String containing the name of the new Attribute.
     * @param attributeIdentifier String containing the identifier of the new Attribute.
     * @param attributeType The AttributeType of the new Attribute.
     * @param attributeMode The AttributeMode of the new Attribute.
     * @param initialValue String containing the initial value of the new Attribute.
     * @throws IllegalArgumentException if:
     * <ul>
     * <li>The attributeName of attributeIdentifier is null or empty.</li>
     * <li>The attributeType is AttributeType.TEXT and the attributeMode is AttributeMode.TIME_WEIGHTED.</li>
     * </ul>
     * @throws IllegalStateException if the Attribute already exists in the local Attribute collection of the
     * ModelObject.
     */
    Attribute createAttribute(String attributeName, String attributeIdentifier, Attribute.AttributeType attributeType,
                              Attribute.AttributeMode attributeMode, String initialValue);

    /**
     * <p>Returns the local Attribute with the name attributeName if it exists.</p>
     *
     * @param attributeName String containing the name of the Attribute to return.
     * @return Attribute with the name attributeName if it exists; null if the Attribute does not exist.
     * @throws IllegalArgumentException if attributeName is null or empty.
     */
    Attribute getAttribute(String attributeName);
}
