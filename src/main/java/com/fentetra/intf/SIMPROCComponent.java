package com.fentetra.intf;

/**
 * <p>Defines common attributes for Fentetra components.</p>
 */
public interface SIMPROCComponent {

    /**
     * Gets the name of the component.
     *
     * @return String containing the name of the component.
     */
    String getName();

    /**
     * Sets the name of the component.
     *
     * @param name String setting the name of the component: Must be of valid identifier format.
     * @throws IllegalArgumentException if name:
     *                                  <ul><li>Is null or empty.</li>
     *                                  <li>Is already in use by another Component.</li>
     *                                  <li>Is not a valid identifier format.</li>
     *                                  </ul>
     */
    void setName(String name);

    /**
     * Gets the external identifier used for the component when importing and exporting to external systems.  Names may
     * be changed and duplicated across different systems, so the external ID is intended to be unique and preserved
     * across systems.
     *
     * @return String containing the external identifier of the component.
     */
    String getExternalId();

    /**
     * Sets the external identifier used for the component when importing and exporting to external systems.  Names may
     * be changed and duplicated across different systems, so the external ID is intended to be unique and preserved
     * across systems.
     *
     * @param externalID String containing the external identifier of the model.
     * @throws IllegalArgumentException if externalID:
     *                                  <ul><li>Is null or empty.</li>
     *                                  <li>Is already in use by a Component.</li>
     *                                  <li>Is a reserved word.</li>
     *                                  <li>Is not a valid identifier format.</li>
     *                                  </ul>
     */
    void setExternalId(String externalID);

    /**
     * Gets the internal identifier used for the component within this model.  Unlike Name, this identifier is guaranteed
     * to be unique within the model, and is immutable.  It is used internally by SIMPROC and can be used whenever a
     * particular component needs to be referenced.
     *
     * @return String containing the internal identifier of the component.
     */
    String getId();
}
