package com.fentetra.intf;

/**
 * Values that reference a Process.
 */
public enum ProcessValue {

    /**
     * Readable labels. Only two of the five ProcessStat statistics have a counterpart here.
     */
    NUMBER_IN("Number Entities In Process"),
    CYCLE_TIME("Entity Cycle Time");

    private final String value;

    ProcessValue(String value) {
        this.value = value;
    }

    /**
     * Gets a readable String for this enum type.
     *
     * @return Human readable String representation of this enum type.
     */
    public String getDisplayValue() {
        return value;
    }
}
