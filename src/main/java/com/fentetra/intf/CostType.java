package com.fentetra.intf;

/**
 * <p>Type of cost.</p>
 */
public enum CostType {
    CAPACITY("Capacity"),
    ABSORPTION("Absorption");

    /**
     * Assigned only in the constructor. getDisplayValue returns it as is, for example "Capacity"
     * for CAPACITY.
     */
    private String costType;

    CostType(String costType) {
        this.costType = costType;
    }

    /**
     * <p>Returns the cost type.</p>
     *
     * @return String containing the cost type.
     */
    public String getDisplayValue() {
        return costType;
    }
}
