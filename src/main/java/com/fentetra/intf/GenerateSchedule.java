package com.fentetra.intf;

/**
 * <p>Represents a schedule for a GenerateSchedule type.</p>
 */
public interface GenerateSchedule extends SIMPROCComponent {

    /**
     * <p>Sets the start and end dates and times of the generation schedule relative to the start of the run.
     * Generation does not start until at least one day after the Run.</p>
     *
     * @param startDay String containing the day to begin generation relative to the beginning of the run.
     * @param startTime String containing the time to begin generation relative to the beginning of the day.
     * @param endDay String containing the day to end generation relative to the beginning of the run.
     * @param endTime String containing the time to end generation relative to the beginning of the day.
     * @param interval String containing the generation interval.
     * @param cyclical boolean value indicating whether the schedule is cyclical.
     * @throws IllegalArgumentException if any of the parameters:
     * <ul>
     * <li>{@literal Are} null.</li>
     * <li>{@literal Are} empty.</li>
     * <li>Are invalid.</li>
     * </ul>
     */
    void setScheduleStartEnd(String startDay, String startTime, String endDay, String endTime, String interval, boolean cyclical);

    /**
     * <p>Sets the calendar properties for the schedule.</p>
     *
     * @param calendarType CalendarType defining the type of calendar.
     * @param startDate String containing the start date of the first occurrence of generation.
     * @param startTime String containing the time of day to begin generation.
     * @param endDate String containing the end date of the last occurrence of generation.
     * @param endTime String containing the time of day to end generation.
     * @param intervalType String indicating how the interval is specified
     * in the orientation.
     * @param interval String containing the interval between successive occurrences of
     * generation. Valid only if the interval type is SIMPLE.
     * @param occurrence String containing the number of generation occurrences. Valid
     * only if the interval type is SIMPLE.
     * @param offset String containing the offset in the orientation used to assign an
     * absolute date in the orientation category.
     * @param occurenceOrientation String indicating the orientation
     * of a category of occurrences used to determine the day of month for a schedule
     * to recur. Valid only if IntervalType is ORIENTATION.
     * @param weekdayOrientation A DayOfWeek defining the day of week on which generation occurs.
     * @throws IllegalArgumentException if an of the parameters:
     * <ul>
     * <li>{@literal Are} null.</li>
     * <li>{@literal Are} empty.</li>
     * <li>{@literal Are} invalid.</li>
     * </ul>
     */
    void setCalendarProperties(CalendarType calendarType, String startDate, String startTime, String endDate, String endTime, String intervalType, String interval, String occurrence, String offset, String occurenceOrientation, DayOfWeek weekdayOrientation);

    /**
     * <p>Sets the file properties for the schedule.</p>
     *
     * @param fileName String containing the name of the File containing the generation schedule.
     * @throws IllegalArgumentException if fileName is null or empty.
     * @throws IllegalStateException if the fileName does not exist.
     */
    void setFileProperties(String fileName);

    /**
     * <p>Specifies the name of the SIMPROC Spreadsheet that contains the generation schedule.</p>
     *
     * @param fileName String containing the name of the spreadsheet file containing the
     *     generation schedule.
     * @throws IllegalArgumentException if fileName is null or empty.
     * @throws IllegalStateException if the property cannot be set.
     */
    void setSpreadsheetProperties(String fileName);

    /**
     * <p>Specifies the whether to obtain the EntityType values for generation from a Spreadsheet.</p>
     *
     * @param useSpreadsheetEntity boolean value indicating whether to obtain the EntityType values for generation from a Spreadsheet.
     * @throws IllegalStateException if the property is not set.
     */
    void setUseSpreadsheetEntity(boolean useSpreadsheetEntity);

    /**
     * <p>Sets the spreadsheet entity properties.</p>
     *
     * @param column the 0-based column index as a 0-based position (for example, 1 is interpreted as B), or as a String
     * alphabetic reference, indicating the column in the spreadsheet that contains the EntityType.
     * @param row The 0-based row index indicating the row in the spreadsheet that contains the EntityType.
     * @param sheet String containing the name or number of the sheet in the spreadsheet that
     * contains the EntityType.
     * @throws IllegalArgumentException if any of the parameters:
     * <ul>
     * <li>Are null.</li>
     * <li>Are empty.</li>
     * <li>{@literal Are} invalid.</li>
     * </ul>
     * @throws IllegalStateException if the fileName does not exist.
     */
    void setSpreadsheetEntityProperties(String column, String row, String sheet);

    /**
     * <p>Specifies whether to obtain the Entity generation quantity from a spreadsheet.</p>
     *
     * @param useSpreadsheetQuantity boolean value indicating whether to obtain the Entity generation quantity
     * from a spreadsheet.
     * @throws IllegalStateException if no GenerateSchedule exists.
     */
    void setUseSpreadsheetQuantity(boolean useSpreadsheetQuantity);

    /**
     * <p>Sets the spreadsheet quantity properties.</p>
     *
     * @param column the 0-based column index as a 0-based position (for example, 1 is interpreted as B), or as a String
     * alphabetic reference, indicating the column in the spreadsheet that begins quantity specifications.
     * @param row The 0-based row index indicating the row in the spreadsheet that begins quantity specifications.
     * @param sheet containing the name or number of the sheet in the spreadsheet that
     * contains Entity generation quantity specifications.
     * @throws IllegalArgumentException if any of the parameters:
     * <ul>
     * <li>Are null.</li>
     * <li>Are empty.</li>
     * <li>{@literal Are} invalid.</li>
     * </ul>
     * @throws IllegalStateException if no GenerateSchedule exists or the UseSpreadsheetEntity property is false.
     */
    void setSpreadsheetQuantityProperties(String column, String row, String sheet);

    /**
     * <p>Specifies whether to obtain the interval used for generation from a spreadsheet.</p>
     *
     * @param useSpreadsheetInterval boolean value indicating whether to obtain the interval used for generation from a spreadsheet.
     * @throws IllegalStateException if no GenerateSchedule exists.
     */
    void setUseSpreadsheetInterval(boolean useSpreadsheetInterval);

    /**
     * <p>Sets the spreadsheet interval properties.</p>
     *
     * @param column the 0-based column index as a 0-based position (for example, 1 is interpreted as B), or as a String
     * alphabetic reference, indicating the column in the spreadsheet that begins interval specifications.
     * @param row The 0-based row index indicating the row in the spreadsheet that begins interval specifications.
     * @param sheet String containing the name or number of the sheet in the spreadsheet that
     * contains interval specifications.
     * @param intervalEnd boolean value indicating whether the time values on the spreadsheet represent an each interval
     * begins (false) or each interval ends (true).
     * @throws IllegalStateException if
     * <ul>
     * <li>No GenerateSchedule exists.</li>
     * <li>The UseSpreadsheetQuantity property is false.</li>
     * </ul>
     */
    void setSpreadsheetIntervalProperties(String column, String row, String sheet, boolean intervalEnd);

    /**
     * <p>Sets properties for a cyclical schedule based on schedule repetition.</p>
     *
     * @param cycles String containing the number of times the schedule is to repeat within
     * one cycle. The only leap year adjustment is if a schedule repeating infinitely spans
     * the February 29 boundary.
     * @param infinite boolean value indicating whether the schedule repeats indefinitely.
     * If false, the schedule repeats only for given number of cycles.
     * @throws IllegalArgumentException if:
     * <ul>
     * <li>cycles is null, empty, or zero.</li>
     * <li>One cycle exceeds a year.</li>
     * <li>Cycles extend the schedule repetition beyond the simulation end.</li>
     * <li>The schedule gets too long to schedule.</li>
     * </ul>
     */
    void setCyclicalRepeatProperties(String cycles, boolean infinite);

    /**
     * <p>Sets properties for a cyclical schedule based on calendar duration.</p>
     *
     * @param duration String containing the number of times the schedule is to repeat within
     * one cycle. The only leap year adjustment is if a schedule repeating infinitely spans
     * the February 29 boundary.
     * @param durationTimeUnit An TimeUnit in which the duration is to be expressed. If
     * specified, must be Month, BYear, or FYear.
     * @param repetition String containing how many times the schedule is to repeat within
     * a cycle. Entering "0" specifies an indefinitely cyclical schedule.
     * @param infinite boolean value indicating whether the schedule repeats indefinitely.
     * If false, the schedule repeats only for given number of cycles.
     * @throws IllegalArgumentException if:
     * <ul>
     * <li>One cycle exceeds a year.</li>
     * <li>Cycles extend the schedule repetition beyond the simulation end.</li>
     * <li>The schedule gets too long to schedule.</li>
     * <li>Cycles is specified with a unit smaller than one day.</li>
     * </ul>
     */
    void setCyclicalDuration(String duration, TimeUnit durationTimeUnit, String repetition, boolean infinite);

    /**
     * <p>Clears a cyclical schedule's cycle properties.</p>
     *
     * @throws IllegalStateException if the cycle properties and repetition are already cleared.
     */
    void clearCyclicalSchedule();

    /**
     * <p>Sets weekly schedule day properties defining the successive days which have different schedules.</p>
     *
     * @param scheduleStartDay DayOfWeek defining the day the generation period begins and the all subsequent
     * DayOfWeek with this schedule.
     * @param startTime String containing the time of day the generation period begins.
     * @param endTime String containing the time of day the generation period ends.
     * @throws IllegalArgumentException if any of the parameters:
     * <ul>
     * <li>{@literal Are} null.</li>
     * <li>{@literal Are} empty.</li>
     * <li>Are invalid.</li>
     * </ul>
     * @throws IllegalStateException if scheduleStartDay already exists.
     */
    void setWeeklyDayProperties(DayOfWeek scheduleStartDay, String startTime, String endTime);

    /**
     * <p>Sets the GenerateSchedule's default EntityType and quantity.  If the EntityTypes to be used or the quantities are set
     * using a spreadsheet, then every EntityType must be of the same type regardless of the value specified for the
     * parameter entityType.</p>
     *
     * @param entityType EntityType of the tokens the generator creates.
     * @param quantity String containing the number of tokens generated.
     * @throws IllegalArgumentException if any of the parameters:
     * <ul>
     * <li>{@literal Are} null.</li>
     * <li>{@literal Are} empty.</li>
     * <li>{@literal Are} invalid.</li>
     * </ul>
     */
    void setEntityAndQuantity(EntityType entityType, String quantity);

    /**
     * <p>Sets the generation interval time and time unit.</p>
     *
     * @param intervalTimeExpression String containing the interval used for particular generation schedule.
     * @param intervalTimeUnit TimeUnit of the interval.
     * @throws IllegalArgumentException if interval contains a value outside of the valid domain for the interval or
     * is an invalid expression.
     */
    void setInterval(String intervalTimeExpression, TimeUnit intervalTimeUnit);

    /**
     * <p>Sets whether entities are generated at the start of the first interval.</p>
     *
     * @param generateAtStartOfFirstInterval boolean value indicating whether entities are generated at the start of the first interval.
     */
    void setGenerateAtStartOfFirstInterval(boolean generateAtStartOfFirstInterval);

    /**
     * <p>Returns the ScheduleType.</p>
     *
     * @return ScheduleType defining the type of GenerateSchedule.
     */
    ScheduleType getScheduleType();

    /**
     * <p>Returns the type of calendar.</p>
     *
     * @return CalendarType defining the type of calendar for the schedule.
     */
    CalendarType getCalendarType();

    /**
     * <p>Returns the parent schedule of the schedule.</p>
     *
     * @return GenerateSchedule that of which the GenerateSchedule is a sub-schedule.
     */
    GenerateSchedule getParentSchedule();

    /**
     * <p>Returns the SubSchedule's GenerateSchedule.</p>
     *
     * @param subScheduleName String containing the name of the SubSchedule's GenerateSchedule.
     * @return GenerateSchedule of the SubSchedule, or null if GenerateSchedule name was unknown.
     */
    GenerateSchedule getGenerateSchedule(String subScheduleName);

    /**
     * <p>A GenerateSchedule supported by SIMPROC.</p>
     */
    enum ScheduleType {

        /**
         * The arguments are canBeTopLevelSchedule, canBeSubSchedule and the display text, in that
         * order. Every constant has at least one flag true, so each type is allowed at one level
         * or more. CALENDAR, CYCLICAL and PERIODIC are the types allowed at both levels. Constants
         * are in alphabetical order, and values() and ordinal() follow it, so inserting a type in
         * the middle shifts every later ordinal.
         */
        CALENDAR(true, true, "Calendar"),
        CYCLICAL(true, true, "Cyclical"),
        /**
         * EXTERNAL, FILE, SPREADSHEET and WEEKLY have canBeSubSchedule false. They are meant only
         * as top-level schedules, whose parentSchedule is null.
         */
        EXTERNAL(true, false, "External"),
        FILE(true, false, "File"),
        /**
         * NO_EVENT and SINGLE_EVENT have canBeTopLevelSchedule false. They are meant only as
         * sub-schedules under a parent schedule. Their display texts, "No Event" and "Single
         * Event", contain a space.
         */
        NO_EVENT(false, true, "No Event"),
        PERIODIC(true, true, "Periodic"),
        SINGLE_EVENT(false, true, "Single Event"),
        SPREADSHEET(true, false, "Spreadsheet"),
        /**
         * WEEKLY is top level only, like SPREADSHEET. The semicolon ending the constant list must
         * stay before the fields that follow.
         */
        WEEKLY(true, false, "Weekly");

        /**
         * There are two independent flags rather than a single level value, because three types
         * allow both levels. Both are final and fixed per constant.
         */
        private final boolean canBeTopLevelSchedule;
        private final boolean canBeSubSchedule;
        /**
         * Display text only. For NO_EVENT it is "No Event", which valueOf cannot resolve, so a
         * reverse lookup has to compare getDisplayValue across values().
         */
        private final String scheduleType;

        /**
         * The parameter order must match the constant argument order. Both flags are boolean, so
         * swapping them would compile without complaint and would silently reverse every placement
         * rule, for example making NO_EVENT top level only.
         */
        ScheduleType(boolean canBeTopLevelSchedule, boolean canBeSubSchedule, String scheduleType) {
            this.canBeTopLevelSchedule = canBeTopLevelSchedule;
            this.canBeSubSchedule = canBeSubSchedule;
            this.scheduleType = scheduleType;
        }

        /**
         * Returns whether a schedule of this type can be a top-level schedule.
         *
         * @return boolean indication of whether a schedule of this type can be a top-level schedule.
         */
        public boolean canBeTopLevelSchedule() {
            // For example, CALENDAR and WEEKLY return true here, and NO_EVENT and SINGLE_EVENT
            // return false.
            return canBeTopLevelSchedule;
        }

        /**
         * Returns whether a schedule of this type can be a sub-schedule.
         *
         * @return boolean indication of whether a schedule of this type can be a sub-schedule.
         */
        public boolean canBeSubSchedule() {
            // For example, CALENDAR, NO_EVENT and SINGLE_EVENT return true here, and EXTERNAL,
            // FILE, SPREADSHEET and WEEKLY return false.
            return canBeSubSchedule;
        }

        /**
         * Gets a readable String for this enum type.
         *
         * @return Human readable String representation of this enum type.
         */
        public String getDisplayValue() {
            // Readable text such as "Single Event". It differs from name(), "SINGLE_EVENT", so it
            // is not a key for valueOf.
            return scheduleType;
        }
    }
}
