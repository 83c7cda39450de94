package com.fentetra.intf;

/**
 * <p>Represents a schedule for a downtime.</p>
 *
 */
public interface DowntimeSchedule extends SIMPROCComponent {

    /**
     * <p>Returns the active type of schedule.</p>
     *
     * @return ScheduleType defining the active schedule.
     */
    ScheduleType getScheduleType();

    /**
     * <p>Returns the usage type of usage schedule.</p>
     *
     * @return UsageType defining the type of usage schedule.
     */
    UsageType getUsageType();

    /**
     * <p>Returns the downtime option active.</p>
     *
     * @return DowntimeOption defining the option active.
     */
    DowntimeOption getDowntimeOption();

    /**
     * <p>Returns the type of calendar.</p>
     *
     * @return CalendarType defining the type of calendar.
     */
    CalendarType getCalendarType();

    /**
     * <p>Sets the downtime options.  If a downtime option was previously active, then eligible additional downtime
     * options are applied; otherwise, eligibility for applying additional downtime options is re-evaluated.</p>
     *
     * @param downtimeOption DowntimeOption value.
     * @param active boolean value indicating whether the downtime option is active.
     * @throws IllegalStateException if the downtime option is not currently eligible.
     */
    void setDowntimeOption(DowntimeOption downtimeOption, boolean active);

    /**
     * <p>Sets the usage type of usage schedule.</p>
     *
     * @param usageType UsageType value defining the type of usage schedule.
     * @throws IllegalArgumentException if UsageType is null but was previously not null.
     */
    void setUsageType(UsageType usageType);

    /**
     * <p>Gets the value of the downtime option, "Start when queue empty."</p>
     *
     * @return boolean value of the downtime option, "Start when queue empty."
     */
    boolean isReleaseAllResources();

    /**
     * <p>Sets whether downtime is planned or unplanned.</p>
     *
     * @param plannedDowntime boolean value indicating whether downtime is planned or unplanned.
     */
    void setPlanned(boolean plannedDowntime);

    /**
     * <p>Gets whether downtime is planned or not.</p>
     *
     * @return boolean value indicating whether downtime is planned.
     */
    boolean isPlanned();

    /**
     * <p>Gets the number of units of the Resource that are down.</p>
     *
     * @return String containing the number of units of the Resource that are down.
     */
    String getUnitsDown();

    /**
     * <p>Sets the number of units of the Resource that are down.</p>
     *
     * @param unitsDown String containing the number of units of the Resource that are down.
     * @throws IllegalArgumentException if unitsDown is null, empty, not a positive number, or greater than the Resource
     * units.
     */
    void setUnitsDown(String unitsDown);

    /**
     * <p>Sets periodic schedule properties.</p>
     *
     * @param downtimeDuration String containing the downtime duration.
     * @param durationTimeUnit TimeUnit for the downtime duration.
     * @param interval String containing the interval between successive occurrences of the downtime.
     * @param intervalTimeUnit TimeUnit for the interval between successive occurrences of the downtime.
     * @throws IllegalArgumentException if any of the parameters:
     * <ul>
     * <li>{@literal Are} null.</li>
     * <li>{@literal Are} empty.</li>
     * <li>{@literal Are} not a positive number.</li>
     * <li>The values are invalid for the Periodic schedule.</li>
     * </ul>.
     */
    void setPeriodicProperties(String downtimeDuration, TimeUnit durationTimeUnit, String interval, TimeUnit intervalTimeUnit);

    /**
     * <p>Sets usage schedule properties.</p>
     *
     * @param usageType the UsageType (time-based or unit-based).
     * @param offset String containing the number of usage-time- or usage-unit-hours after which the first
     * period of downtime starts.
     * @param offsetUnit TimeUnit of Offset.
     * @param duration String containing the period of downtime.
     * @param durationUnit TimeUnit of the duration.
     * @throws IllegalArgumentException if any of the parameters:
     * <ul>
     * <li>{@literal Are} null.</li>
     * <li>{@literal Are} empty.</li>
     * <li>Are not a positive number</li>
     * </ul>
     * The value for offset is invalid for the usage type.
     */
    void setUsageProperties(UsageType usageType, String offset, TimeUnit offsetUnit, String duration, TimeUnit durationUnit);

    /**
     * <p>Sets the calendar properties for the schedule.</p>
     *
     * @param calendarType CalendarType defining the type of calendar.
     * @param startDate String containing the start date of the first occurrence of downtime.
     * @param startTime String containing the time of day to begin downtime.
     * @param endDate String containing the end date of the last occurrence of downtime.
     * @param endTime String containing the time of day to end downtime.
     * @param downtimeDuration String containing the downtime duration.
     * @param duration String containing the period of downtime.
     * @param occurrence String containing the number of occurrences of downtime.
     * @param interval String containing the interval between successive occurrences of the downtime.
     * @param offset String containing the number of whole days (normal/weekly) or whole weeks (anniversary) to delay the
     * first occurrence of downtime.
     * @param dayOfWeek DayOfWeek defining the day of week on which downtime occurs.
     * @param weekOfMonth String containing week of month.
     * @param timeUnit TimeUnit of the downtime duration, interval, and offset.
     * @throws IllegalArgumentException if any of the parameters:
     * <ul>
     * <li>Are null.</li>
     * <li>Are empty.</li>
     * <li>{@literal Are} not positive numbers.</li>
     * <li>Are otherwise invalid.</li>
     * </ul>
     */
    void setCalendarProperties(CalendarType calendarType, String startDate, String startTime, String endDate, String endTime, String downtimeDuration, String duration, String occurrence, String interval, String offset, DayOfWeek dayOfWeek, String weekOfMonth, TimeUnit timeUnit);

    /**
     * <p>Sets weekly schedule properties.</p>
     *
     * @param downtimeDay DayOfWeek defining the day of week on which downtime occurs.
     * @param startTime String containing the time of day to begin downtime.
     * @param endTime String containing the time of day to end downtime.
     * @throws IllegalArgumentException if any of the parameters:
     * <ul>
     * <li>{@literal Are} null.</li>
     * <li>{@literal Are} empty.</li>
     * <li>Are invalid.</li>
     * </ul>
     * @throws IllegalStateException if downtimeDay already exists.
     */
    void setWeeklyProperties(DayOfWeek downtimeDay, String startTime, String endTime);

    /**
     * <p>Type of downtime schedules supported by SIMPROC.</p>
     */
    enum ScheduleType {
        /**
         * Constants are in alphabetical order of their display text. The order fixes ordinal() and
         * values(), so adding a schedule type in the middle shifts the ordinal of every later one.
         */
        CALENDAR("Calendar"),
        PERIODIC("Periodic"),
        USAGE("Usage"),
        WEEKLY("Weekly");

        /**
         * Final and set once per constant. getDisplayValue hands back this exact string, for
         * example "Periodic" for PERIODIC.
         */
        private final String scheduleType;

        /**
         * Each constant supplies its own display text here. A null argument would be stored and
         * later returned by getDisplayValue.
         */
        ScheduleType(String scheduleType) {
            this.scheduleType = scheduleType;
        }

        /**
         * <p>Gets a readable String for this enum type.</p>
         *
         * @return Human readable String representation of this enum type.
         */
        public String getDisplayValue() {
            // The result matches the constant name only in letters, not in case: WEEKLY returns
            // "Weekly". Compare against this value, not name(), when matching display text.
            return scheduleType;
        }

    }

    /**
     * <p>Usage schedule type.</p>
     */
    enum UsageType {
        /**
         * The display text contains a space: TIME_BASED reads "Time Based". valueOf cannot parse
         * what getDisplayValue returns, so any reverse lookup has to scan values() and compare
         * display text.
         */
        TIME_BASED("Time Based"),
        UNIT_BASED("Unit Based");

        /**
         * Final and assigned once in the constructor. This is the only state a UsageType carries.
         */
        private final String usageType;

        UsageType(String usageType) {
            this.usageType = usageType;
        }

        /**
         * <p>Gets a readable String for this enum type.</p>
         *
         * @return Human readable String representation of this enum type.
         */
        public String getDisplayValue() {
            // Returns the readable text, for example "Unit Based" for UNIT_BASED, not the constant
            // name.
            return usageType;
        }
    }

    /**
     * <p>Downtime options.</p>
     */
    enum DowntimeOption {
        /**
         * Unlike the other enums in this file, these constants carry no display text, so name(),
         * such as "START_WHEN_IDLE", is their only string form. setDowntimeOption takes one of
         * them at a time with its own active flag.
         */
        START_WHEN_IDLE,
        INTERRUPT_ACTIVITIES,
        /**
         * The last constant ends with neither a comma nor a semicolon. Adding a field, constructor
         * or method to this enum first needs a semicolon after it.
         */
        START_WHEN_QUEUE_EMPTY
    }
}
