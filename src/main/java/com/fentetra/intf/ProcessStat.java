package com.fentetra.intf;

/**
 * Type of Process statistic maintained by Simulator.
 */
public enum ProcessStat {

    /**
     * The first argument is the statistic key returned by getDisplayValue. Only NUMBER_IN, a
     * level, is time weighted. The keys tokenlevel and tokendelay also appear in EntityTypeStat.
     */
    NUMBER_IN("tokenlevel", true),
    NUMBER_ACCEPTED("tokentotalin", false),
    NUMBER_RELEASED("tokentotalout", false),
    NUMBER_REMAINING("tokentotalhere", false),
    CYCLE_TIME("tokendelay", false);

    private final String stat;
    private final boolean timeWeighted;

    ProcessStat(String stat, boolean timeWeighted) {
        this.stat = stat;
        this.timeWeighted = timeWeighted;
    }

    /**
     * Gets a readable String for this enum type.
     *
     * @return Human readable String representation of this enum type.
     */
    public String getDisplayValue() {
        return stat;
    }

    /**
     * Gets whether the statistic is time weighted.
     *
     * @return boolean value indicating whether the statistic is time weighted.
     */
    public boolean isTimeWeighted() {
        return timeWeighted;
    }
}
