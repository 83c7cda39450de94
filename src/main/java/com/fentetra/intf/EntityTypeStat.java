package com.fentetra.intf;

/**
 * <p>Type of entity type statistic supported by SIMPROC.</p>
 */
public enum EntityTypeStat {

    /**
     * The first argument is a statistic key, not readable text, even though getDisplayValue
     * returns it. The second argument is the time-weighted flag reported by isTimeWeighted.
     */
    CYCLE_TIME("tokendelay", false),
    WAIT_TIME("tokenwaitdelay", false),
    ON_HOLD_TIME("tokenholddelay", false),
    PROCESSING_TIME("tokenprocessdelay", false),
    TRAVEL_TIME("tokentraveldelay", false),
    /**
     * Only the five keys ending in "level", NUMBER_IN_SYSTEM through NUMBER_TRAVELING, are time
     * weighted. The delays and the three totals are not.
     */
    NUMBER_IN_SYSTEM("tokenlevel", true),
    NUMBER_WAITING("tokenwaitlevel", true),
    NUMBER_ON_HOLD("tokenholdlevel", true),
    NUMBER_PROCESSING("tokenprocesslevel", true),
    NUMBER_TRAVELING("tokentravellevel", true),
    NUMBER_CREATED("tokentotalborn", false),
    NUMBER_DISPOSED("tokentotalkilled", false),
    NUMBER_REMAINING("tokentotalalive", false);

    private final String stat;
    private final boolean timeWeighted;

    EntityTypeStat(String entityTypeStat, boolean timeWeighted) {
        stat = entityTypeStat;
        this.timeWeighted = timeWeighted;
    }

    /**
     * <p>Gets a readable String for this enum type.</p>
     *
     * @return Human readable String representation of this enum type.
     */
    public String getDisplayValue() {
        return stat;
    }

    /**
     * <p>Gets whether the statistic is time weighted.</p>
     *
     * @return boolean value indicating whether the statistic is time weighted.
     */
    public boolean isTimeWeighted() {
        return timeWeighted;
    }
}
