package com.fentetra.intf;

/**
 * <p>Values that reference a Resource.</p>
 */
public enum ResourceValue {

    CAPACITY("Capacity"),
    UNITS_IDLE("Units Idle"),
    UNITS_BUSY("Units Busy"),
    /**
     * UNITS_DOWN has no ResourceStat counterpart, because ResourceStat has only the planned and
     * unplanned down counts.
     */
    UNITS_DOWN("Units Down"),
    UNITS_PLANNED_DOWN("Units Planned Down"),
    UNITS_UNPLANNED_DOWN("Units Unplanned Down"),
    UNITS_RESERVED("Units Reserved");

    private final String value;

    ResourceValue(String value) {
        this.value = value;
    }

    /**
     * <p>Gets a readable String for this enum type.</p>
     *
     * @return Human readable String representation of this enum type.
     */
    public String getDisplayValue() {
        return value;
    }
}
