package com.fentetra.intf;

/**
 * <p>Type of resource statistic maintained by SIMPROC.</p>
 */
public enum ResourceStat {
    /**
     * The values are statistic keys, not readable text. Unlike EntityTypeStat and ProcessStat,
     * this enum has no time-weighted flag.
     */
    CAPACITY("resrccap"),
    UNITS_IDLE("resrcidle"),
    UNITS_BUSY("resrcbusy"),
    UNITS_PLANNED_DOWN("resrcdown"),
    UNITS_UNPLANNED_DOWN("resrcmaintenance"),
    UNITS_RESERVED("resrcreserved");

    private final String stat;

    ResourceStat(String resourceStat) {
        this.stat = resourceStat;
    }

    /**
     * <p>Gets a readable String for this enum type.</p>
     *
     * @return Human readable String representation of this enum type.
     */
    public String getDisplayValue() {
        return stat;
    }
}
