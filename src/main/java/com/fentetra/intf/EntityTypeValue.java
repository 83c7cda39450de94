package com.fentetra.intf;

/**
 * <p>Values that reference an EntityType.</p>
 */
public enum EntityTypeValue {

    /**
     * Readable labels. The constant names match EntityTypeStat, except that EntityTypeStat also
     * has NUMBER_REMAINING, which has no entry here. The declaration order also differs.
     */
    NUMBER_CREATED("Number Created"),
    NUMBER_DISPOSED("Number Disposed"),
    NUMBER_IN_SYSTEM("Number In System"),
    NUMBER_PROCESSING("Number Processing"),
    NUMBER_WAITING("Number Waiting"),
    NUMBER_ON_HOLD("Number On Hold"),
    NUMBER_TRAVELING("Number Traveling"),
    CYCLE_TIME("Cycle Time"),
    WAIT_TIME("Wait Time"),
    ON_HOLD_TIME("On Hold Time"),
    PROCESSING_TIME("Processing Time"),
    TRAVEL_TIME("Travel Time");

    private final String value;

    EntityTypeValue(String value) {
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
